/*
 * Runs client setup in a fixed order: client config, the temporal rate lookup, payload receivers
 * and the air-effects render pipeline, then key bindings, per-tick hooks, a HUD layer and a
 * level-render hook for the air effects. The tick hooks call SpeedNeoForgeClient before and after
 * each client tick, with key polling right after the pre-tick step.
 */
package net.beldavel.speed.fabric.client;

import com.mojang.logging.LogUtils;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.beldavel.speed.fabric.mixin.client.RenderPipelinesAccessor;
import net.beldavel.speed.neoforge.bridge.temporal.EntityTemporalBridge;
import net.beldavel.speed.neoforge.client.SpeedNeoForgeClient;
import net.beldavel.speed.neoforge.client.config.SpeedClientConfig;
import net.beldavel.speed.neoforge.client.input.SpeedKeyBindings;
import net.beldavel.speed.neoforge.client.render.air.AirVisualEffects;
import net.beldavel.speed.neoforge.client.temporal.ClientEntityTemporalRates;
import net.beldavel.speed.neoforge.client.ui.SpeedHud;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Fabric client entrypoint, wiring the shared client-side consumers ({@link SpeedNeoForgeClient},
 * {@link SpeedKeyBindings}) to Fabric's client API.
 */
public final class SpeedFabricClientMod implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        SpeedClientConfig.initialize(FabricLoader.getInstance().getConfigDir(),
                message -> LogUtils.getLogger().warn(message));
        // Gives the shared bridge a client-side source of per-entity temporal rates, read through
        // ClientEntityTemporalRates.get.
        EntityTemporalBridge.configureClientRateLookup(ClientEntityTemporalRates::get);
        SpeedClientNetworkRegistrar.register();
        // Registers the render pipeline used by the air effects.
        RenderPipelinesAccessor.speed$register(AirVisualEffects.pipeline());
        // The packet sender is set before the key mappings are registered, so key handling has a
        // way to reach the server from its first tick.
        SpeedKeyBindings.configurePacketSender(ClientPlayNetworking::send);
        SpeedKeyBindings.register(KeyMappingHelper::registerKeyMapping);
        // Within the start-of-tick handler the pre-tick update runs first, and only then are the
        // key bindings polled.
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            SpeedNeoForgeClient.onClientTickPre();
            SpeedKeyBindings.onClientTick();
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> SpeedNeoForgeClient.onClientTickPost());
        // Attached before the vanilla chat element, so the speed HUD is drawn underneath the chat.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath("speed", "speed_hud"),
                (graphics, deltaTracker) -> SpeedHud.render(graphics));
        // Air visual effects, drawn after the translucent features.
        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.register(context -> {
            var cameraState = context.levelState().cameraRenderState;
            // Either the camera state or its position can be null; that frame then draws no air
            // effects instead of failing.
            if (cameraState != null && cameraState.pos != null) {
                AirVisualEffects.render(context.poseStack(), cameraState.pos,
                        Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false));
            }
        });
    }
}
