// Stand-in for Minecraft's net.minecraft.client.renderer.RenderPipelines: registers pipelines whose shaders exist.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    private static final Map<Identifier, RenderPipeline> PIPELINES = new LinkedHashMap<>();

    private RenderPipelines() {
    }

    private static synchronized RenderPipeline register(RenderPipeline pipeline) {
        RenderPipeline known = PIPELINES.get(pipeline.getLocation());
        if (known != null && known != pipeline) {
            throw new IllegalStateException("A render pipeline " + pipeline.getLocation() + " is already registered");
        }
        requireShader(pipeline, pipeline.getVertexShader(), ".vsh");
        requireShader(pipeline, pipeline.getFragmentShader(), ".fsh");
        PIPELINES.put(pipeline.getLocation(), pipeline);
        return pipeline;
    }

    /** What NeoForge's pipeline registration event calls. */
    public static RenderPipeline registerPipeline(RenderPipeline pipeline) {
        return register(pipeline);
    }

    public static synchronized List<RenderPipeline> getStaticPipelines() {
        return new ArrayList<>(PIPELINES.values());
    }

    private static void requireShader(RenderPipeline pipeline, Identifier shader, String extension) {
        String file = "assets/" + shader.getNamespace() + "/shaders/" + shader.getPath() + extension;
        // Minecraft finds shaders when it compiles a pipeline, not when it registers one; this
        // stub fails the registration as soon as a shader file is missing.
        if (RenderPipelines.class.getClassLoader().getResource(file) == null) {
            throw new IllegalStateException("Render pipeline " + pipeline.getLocation() + ": shader " + file
                    + " is not on the classpath");
        }
    }
}
