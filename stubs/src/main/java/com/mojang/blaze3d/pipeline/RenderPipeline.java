// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderPipeline: shaders, samplers and vertex format of a draw.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.resources.Identifier;

public record RenderPipeline(Identifier location, Identifier vertexShader, Identifier fragmentShader,
        List<String> samplers, VertexFormat vertexFormat, VertexFormat.Mode vertexFormatMode) {
    public static Builder builder() {
        return new Builder();
    }

    public Identifier getLocation() {
        return location;
    }

    public Identifier getVertexShader() {
        return vertexShader;
    }

    public Identifier getFragmentShader() {
        return fragmentShader;
    }

    /** Uniforms, colour, depth and cull states are accepted; the stand-in GPU does not use them. */
    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final List<String> samplers = new ArrayList<>();
        private VertexFormat vertexFormat;
        private VertexFormat.Mode vertexFormatMode;

        private Builder() {
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withUniform(String name, UniformType type) {
            return this;
        }

        public Builder withSampler(String name) {
            samplers.add(name);
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) {
            this.vertexFormat = format;
            this.vertexFormatMode = mode;
            return this;
        }

        public RenderPipeline build() {
            Objects.requireNonNull(location, "Render pipeline has no location");
            Objects.requireNonNull(vertexShader, () -> location + " has no vertex shader");
            Objects.requireNonNull(fragmentShader, () -> location + " has no fragment shader");
            Objects.requireNonNull(vertexFormat, () -> location + " has no vertex format");
            return new RenderPipeline(location, vertexShader, fragmentShader, List.copyOf(samplers), vertexFormat,
                    vertexFormatMode);
        }
    }
}
