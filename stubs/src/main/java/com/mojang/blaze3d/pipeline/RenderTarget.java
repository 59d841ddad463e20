// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderTarget: a sized colour texture to render into.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class RenderTarget {
    public int width;
    public int height;
    protected final String label;
    protected GpuTexture colorTexture;
    protected GpuTextureView colorTextureView;

    protected RenderTarget(String label) {
        this.label = label;
    }

    /**
     * Makes only a colour texture; the real target also makes a depth texture when it uses depth.
     */
    public void createBuffers(int width, int height) {
        destroyBuffers();
        this.width = width;
        this.height = height;
        colorTexture = new GpuTexture(label + " / Color", width, height);
        colorTextureView = new GpuTextureView(colorTexture);
    }

    public void destroyBuffers() {
        if (colorTexture != null) {
            colorTexture.close();
        }
        colorTexture = null;
        colorTextureView = null;
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }
}
