// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.EnderDragonRenderState.
package net.minecraft.client.renderer.entity.state;

public class EnderDragonRenderState extends EntityRenderState {
    public float flapTime;
}
