// Stand-in for Minecraft's com.mojang.blaze3d.platform.CompareOp: the depth test of a pipeline.
package com.mojang.blaze3d.platform;

public enum CompareOp {
    LESS_THAN_OR_EQUAL
}
