package net.beldavel.speed.neoforge.server.diagnostics;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

public final class SpeedRecipeDiagnostics
{
    public static final ResourceLocation CHARGED_LIGHTNING_ROD =
            new ResourceLocation("speed", "charged_lightning_rod");

    private SpeedRecipeDiagnostics()
    {
    }

    public static boolean chargedLightningRodLoaded(MinecraftServer server)
    {
        return server.m_129894_().m_44043_(CHARGED_LIGHTNING_ROD).isPresent();
    }
}
