/*
 * Exposes the static register method of RenderPipelines through a Mixin invoker, letting other
 * code register its own render pipelines.
 */
package net.beldavel.speed.neoforge.mixin.client.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = RenderPipelines.class)
public interface RenderPipelinesAccessor {
    @Invoker("register")
    static RenderPipeline speed$register(RenderPipeline pipeline) {
        // This body runs only if Mixin did not apply the invoker, which otherwise forwards the
        // pipeline to register.
        throw new AssertionError("Mixin accessor was not applied");
    }
}
