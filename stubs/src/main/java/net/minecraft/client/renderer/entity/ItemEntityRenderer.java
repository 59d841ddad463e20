// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemEntityRenderer: a dropped item bobs
// with the sine of its bob phase (ageInTicks / 10 + bobOffset) and spins by ageInTicks / 20 + bobOffset.
package net.minecraft.client.renderer.entity;

import java.util.Locale;

import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.world.entity.item.ItemEntity;

public class ItemEntityRenderer extends EntityRenderer<ItemEntity, ItemEntityRenderState> {
    @Override
    public ItemEntityRenderState createRenderState() {
        return new ItemEntityRenderState();
    }

    @Override
    public void extractRenderState(ItemEntity item, ItemEntityRenderState state, float partialTick) {
        super.extractRenderState(item, state, partialTick);
        state.ageInTicks = item.getAge() + partialTick;
        state.bobOffset = item.bobOffs;
    }

    @Override
    public String submit(ItemEntityRenderState state) {
        float bobPhase = state.ageInTicks / 10.0F + state.bobOffset;
        float spin = state.ageInTicks / 20.0F + state.bobOffset;
        // Math.sin here, whereas vanilla uses the Mth.sin lookup table, so the bob can differ
        // slightly.
        return String.format(Locale.ROOT, "age=%.2f bobPhase=%.3f bob=%.3f spin=%.3f", state.ageInTicks, bobPhase,
                Math.sin(bobPhase) * 0.1 + 0.1, spin);
    }
}
