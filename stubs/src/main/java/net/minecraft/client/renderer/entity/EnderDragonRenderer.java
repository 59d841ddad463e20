// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EnderDragonRenderer.
package net.minecraft.client.renderer.entity;

import java.util.Locale;

import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonRenderer extends EntityRenderer<EnderDragon, EnderDragonRenderState> {
    @Override
    public EnderDragonRenderState createRenderState() {
        return new EnderDragonRenderState();
    }

    @Override
    public void extractRenderState(EnderDragon dragon, EnderDragonRenderState state, float partialTick) {
        super.extractRenderState(dragon, state, partialTick);
        state.flapTime = Mth.lerp(partialTick, dragon.oFlapTime, dragon.flapTime);
    }

    @Override
    public String submit(EnderDragonRenderState state) {
        return String.format(Locale.ROOT, "age=%.2f flap=%.3f", state.ageInTicks, state.flapTime);
    }
}
