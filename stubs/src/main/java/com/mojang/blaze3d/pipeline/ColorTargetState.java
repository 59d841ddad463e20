// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.ColorTargetState: how a pipeline writes colour.
package com.mojang.blaze3d.pipeline;

public record ColorTargetState(BlendFunction blendFunction) {
}
