// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EndCrystalRenderer: the crystal spins
// and bobs with its render-state age.
package net.minecraft.client.renderer.entity;

import java.util.Locale;

import net.minecraft.client.renderer.entity.state.EndCrystalRenderState;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

public class EndCrystalRenderer extends EntityRenderer<EndCrystal, EndCrystalRenderState> {
    @Override
    public EndCrystalRenderState createRenderState() {
        return new EndCrystalRenderState();
    }

    @Override
    public void extractRenderState(EndCrystal crystal, EndCrystalRenderState state, float partialTick) {
        super.extractRenderState(crystal, state, partialTick);
        state.ageInTicks = crystal.time + partialTick;
    }

    @Override
    public String submit(EndCrystalRenderState state) {
        // Uses Math.sin, whereas vanilla uses the Mth.sin lookup table, so bob values can differ
        // slightly.
        float bob = (float) Math.sin(state.ageInTicks * 0.2F) / 2.0F + 0.5F;
        return String.format(Locale.ROOT, "age=%.2f spin=%.1f bob=%.3f", state.ageInTicks, state.ageInTicks * 3.0F,
                (bob * bob + bob) * 0.4F - 1.4F);
    }
}
