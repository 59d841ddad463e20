// Stand-in for Minecraft's com.mojang.blaze3d.vertex.MeshData: the finished vertices of a buffer.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record MeshData(VertexFormat format, VertexFormat.Mode mode, List<Vertex> vertices) {

    public int quadCount() {
        return mode == VertexFormat.Mode.QUADS ? vertices.size() / 4 : 0;
    }

    /** One vertex; colour is packed ARGB. */
    public record Vertex(float x, float y, float z, float u, float v, int color) {
    }
}
