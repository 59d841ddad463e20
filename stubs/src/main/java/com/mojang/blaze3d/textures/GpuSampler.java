// Stand-in for Minecraft's com.mojang.blaze3d.textures.GpuSampler: a sampler's address mode and filter.
package com.mojang.blaze3d.textures;

public record GpuSampler(String addressMode, FilterMode filter) {
}
