// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.LevelRenderState: what a level frame renders.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public CameraRenderState cameraRenderState = new CameraRenderState();
}
