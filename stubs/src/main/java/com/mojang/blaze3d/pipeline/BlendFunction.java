// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.BlendFunction: a named colour blend.
package com.mojang.blaze3d.pipeline;

public record BlendFunction(String name) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction("translucent");
}
