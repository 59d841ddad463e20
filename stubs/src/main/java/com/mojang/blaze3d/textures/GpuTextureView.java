// Stand-in for Minecraft's com.mojang.blaze3d.textures.GpuTextureView: a view of a whole texture.
package com.mojang.blaze3d.textures;

public record GpuTextureView(GpuTexture texture) {
}
