// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat: the named attributes of a vertex, and draw modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record VertexFormat(List<String> elements) {
    public VertexFormat(String... elements) {
        this(List.of(elements));
    }

    public enum Mode {
        QUADS,
        TRIANGLES,
        LINES
    }
}
