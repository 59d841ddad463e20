// Stand-in for Minecraft's com.mojang.blaze3d.systems.CommandEncoder: texture copies are checked, not performed.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;

public class CommandEncoder {
    public void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mipLevel, int destX, int destY,
            int sourceX, int sourceY, int width, int height) {
        RenderSystem.assertOnRenderThread();
        checkRegion(source, mipLevel, sourceX, sourceY, width, height);
        checkRegion(destination, mipLevel, destX, destY, width, height);
    }

    private static void checkRegion(GpuTexture texture, int mipLevel, int x, int y, int width, int height) {
        if (texture == null || texture.isClosed()) {
            throw new IllegalStateException("Cannot copy with a missing or closed texture");
        }
        // Any mip level but 0 is refused; the real encoder accepts every level the texture has.
        if (mipLevel != 0 || x < 0 || y < 0 || width < 0 || height < 0
                || x + width > texture.getWidth() || y + height > texture.getHeight()) {
            throw new IllegalArgumentException("Copy region " + x + "," + y + " " + width + "x" + height
                    + " (mip " + mipLevel + ") is outside " + texture.getLabel() + " ("
                    + texture.getWidth() + "x" + texture.getHeight() + ")");
        }
    }
}
