// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.ItemEntityRenderState.
package net.minecraft.client.renderer.entity.state;

public class ItemEntityRenderState extends EntityRenderState {
    public float bobOffset;
}
