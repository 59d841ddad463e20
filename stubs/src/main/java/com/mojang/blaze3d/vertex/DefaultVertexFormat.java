// Stand-in for Minecraft's com.mojang.blaze3d.vertex.DefaultVertexFormat: the vertex formats the mod uses.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("Position", "UV0", "Color");

    private DefaultVertexFormat() {
    }
}
