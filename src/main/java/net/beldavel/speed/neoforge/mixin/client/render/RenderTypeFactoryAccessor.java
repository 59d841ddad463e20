/*
 * Exposes RenderType's static create factory, which builds a render type from a name and a
 * RenderSetup, as a Mixin invoker callable from outside the class.
 */
package net.beldavel.speed.neoforge.mixin.client.render;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(RenderType.class)
public interface RenderTypeFactoryAccessor {
    @Invoker("create")
    static RenderType speed$create(String name, RenderSetup renderSetup) {
        // This body runs only if Mixin did not replace it with a call to create.
        throw new AssertionError("mixin invoker was not transformed");
    }
}
