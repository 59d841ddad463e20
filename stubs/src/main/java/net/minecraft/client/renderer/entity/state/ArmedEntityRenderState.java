// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.ArmedEntityRenderState.
package net.minecraft.client.renderer.entity.state;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public float attackTime;
}
