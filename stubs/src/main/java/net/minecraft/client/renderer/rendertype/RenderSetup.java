// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderSetup: a pipeline with its bound textures.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public record RenderSetup(RenderPipeline pipeline, Map<String, Texture> textures, boolean sortOnUpload,
        int bufferSize) {
    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    /** A texture bound to one of the pipeline's samplers. */
    public record Texture(Identifier location, Supplier<GpuSampler> sampler) {
    }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private final Map<String, Texture> textures = new LinkedHashMap<>();
        private boolean sortOnUpload;
        private int bufferSize = 1536;

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder withTexture(String sampler, Identifier texture, Supplier<GpuSampler> samplerSupplier) {
            if (!pipeline.samplers().contains(sampler)) {
                throw new IllegalArgumentException(pipeline + " declares no sampler " + sampler);
            }
            textures.put(sampler, new Texture(texture, samplerSupplier));
            return this;
        }

        public Builder sortOnUpload() {
            sortOnUpload = true;
            return this;
        }

        public Builder bufferSize(int size) {
            bufferSize = size;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline, Map.copyOf(textures), sortOnUpload, bufferSize);
        }
    }
}
