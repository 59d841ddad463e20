// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType: draws meshes by counting their quads.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class RenderType {
    private static final Map<String, Integer> DRAWN_QUADS = new ConcurrentHashMap<>();
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    private static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    public void draw(MeshData mesh) {
        RenderSystem.assertOnRenderThread();
        RenderPipeline pipeline = setup.pipeline();
        if (mesh.format() != pipeline.vertexFormat() || mesh.mode() != pipeline.vertexFormatMode()) {
            throw new IllegalStateException(name + ": mesh is " + mesh.format() + " " + mesh.mode() + ", "
                    + pipeline.getLocation() + " wants " + pipeline.vertexFormat() + " " + pipeline.vertexFormatMode());
        }
        setup.textures().forEach((sampler, texture) -> {
            if (texture.sampler().get() == null) {
                throw new IllegalStateException(name + ": no sampler for " + sampler + " (" + texture.location() + ")");
            }
        });
        // Only tallies quads per name, while Minecraft's draw uploads the mesh and runs a render
        // pass.
        DRAWN_QUADS.merge(name, mesh.quadCount(), Integer::sum);
    }

    /** Quads drawn per render type name since the last reset. */
    public static Map<String, Integer> drawnQuads() {
        return new TreeMap<>(DRAWN_QUADS);
    }

    public static void resetDrawCounts() {
        DRAWN_QUADS.clear();
    }
}
