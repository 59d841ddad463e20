// Stand-in for Minecraft's com.mojang.blaze3d.textures.GpuTexture: a texture that knows its label and size (no pixels).
package com.mojang.blaze3d.textures;

public class GpuTexture implements AutoCloseable {
    private final String label;
    private final int width;
    private final int height;
    private boolean closed;

    public GpuTexture(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    public String getLabel() {
        return label;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Only sets the flag; the real texture also frees its GPU memory.
     */
    @Override
    public void close() {
        closed = true;
    }
}
