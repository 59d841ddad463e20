// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.DepthStencilState: a pipeline's depth test and depth write.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.CompareOp;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
}
