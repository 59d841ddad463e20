// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.EndCrystalRenderState.
package net.minecraft.client.renderer.entity.state;

public class EndCrystalRenderState extends EntityRenderState {
}
