// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder: collects vertices and checks each is complete.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<MeshData.Vertex> vertices = new ArrayList<>();
    private final Set<String> missing = new LinkedHashSet<>();
    private boolean building = true;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        checkLastVertex();
        vertices.add(new MeshData.Vertex(x, y, z, 0.0F, 0.0F, 0xFFFFFFFF));
        missing.addAll(format.elements());
        missing.remove("Position");
        return this;
    }

    /**
     * Unlike the real builder, which ignores a UV the format lacks or one already set, this stub
     * always overwrites the last vertex's UV.
     */
    @Override
    public VertexConsumer setUv(float u, float v) {
        MeshData.Vertex last = last("UV0");
        vertices.set(vertices.size() - 1, new MeshData.Vertex(last.x(), last.y(), last.z(), u, v, last.color()));
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        MeshData.Vertex last = last("Color");
        int argb = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
        vertices.set(vertices.size() - 1, new MeshData.Vertex(last.x(), last.y(), last.z(), last.u(), last.v(), argb));
        return this;
    }

    /** Returns the mesh, or null when no vertex was added. */
    public MeshData build() {
        checkLastVertex();
        building = false;
        if (vertices.isEmpty()) {
            return null;
        }
        if (mode == VertexFormat.Mode.QUADS && vertices.size() % 4 != 0) {
            throw new IllegalStateException(vertices.size() + " vertices do not make whole quads");
        }
        return new MeshData(format, mode, List.copyOf(vertices));
    }

    private MeshData.Vertex last(String element) {
        if (!building || vertices.isEmpty()) {
            throw new IllegalStateException("No vertex to set " + element + " on");
        }
        missing.remove(element);
        return vertices.getLast();
    }

    private void checkLastVertex() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing elements in vertex: " + missing);
        }
    }
}
