// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.TextureTarget: a render target made at a size (no depth buffer).
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, boolean useDepth) {
        super(label);
        createBuffers(width, height);
    }
}
