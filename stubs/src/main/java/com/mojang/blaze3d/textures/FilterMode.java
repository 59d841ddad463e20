// Stand-in for Minecraft's com.mojang.blaze3d.textures.FilterMode: how a sampler filters texels.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    LINEAR
}
