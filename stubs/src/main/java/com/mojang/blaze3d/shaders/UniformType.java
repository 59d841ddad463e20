// Stand-in for Minecraft's com.mojang.blaze3d.shaders.UniformType: the kind of a pipeline's uniform.
package com.mojang.blaze3d.shaders;

public enum UniformType {
    UNIFORM_BUFFER
}
