/*
 * Mixin invoker that gives the client entrypoint a way to call RenderPipelines.register for its
 * own pipeline.
 */
package net.beldavel.speed.fabric.mixin.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes {@code RenderPipelines.register}. */
@Mixin(RenderPipelines.class)
public interface RenderPipelinesAccessor {
    @Invoker("register")
    static RenderPipeline speed$register(final RenderPipeline pipeline) {
        // Mixin replaces this body; the throw only runs if the invoker was never applied.
        throw new AssertionError("mixin invoker was not transformed");
    }
}
