/*
 * Checks whether the server's recipe manager holds the charged lightning rod recipe, looked up by
 * a fixed key in the speed namespace.
 */
package net.beldavel.speed.neoforge.server.diagnostics;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.Recipe;

public final class SpeedRecipeDiagnostics
{
    public static final ResourceKey<Recipe<?>> CHARGED_LIGHTNING_ROD =
            ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("speed", "charged_lightning_rod"));

    private SpeedRecipeDiagnostics()
    {
    }

    public static boolean chargedLightningRodLoaded(MinecraftServer server)
    {
        // Only presence under the key is tested; a true result says nothing about the recipe's
        // ingredients or output.
        return server.getRecipeManager().byKey(CHARGED_LIGHTNING_ROD).isPresent();
    }
}
