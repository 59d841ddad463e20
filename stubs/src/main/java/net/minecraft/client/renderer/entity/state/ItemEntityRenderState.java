// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.ItemEntityRenderState: the
// dropped item's bob phase (the sine's argument) and spin (radians).
package net.minecraft.client.renderer.entity.state;

public class ItemEntityRenderState extends EntityRenderState {
    public float bobOffset;
    public float bobPhase;
    public float spin;
}
