/*
 * Common entrypoint that loads server config, registers items and adds the charged lightning rod
 * to the vanilla tools and utilities creative tab, then registers the server payloads. It wires
 * one shared temporal controller singleton into Fabric's tick, command, disconnect,
 * entity-tracking and server-stopping events, so every callback reads and changes the same
 * controller state.
 */
package net.beldavel.speed.fabric;

import com.mojang.logging.LogUtils;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.beldavel.speed.neoforge.item.SpeedItems;
import net.beldavel.speed.neoforge.network.SpeedNetworkRegistrar;
import net.beldavel.speed.neoforge.network.SpeedNetworkSender;
import net.beldavel.speed.neoforge.server.command.SpeedCommands;
import net.beldavel.speed.neoforge.server.config.SpeedServerConfig;
import net.beldavel.speed.neoforge.server.temporal.NeoForgeTemporalController;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class SpeedFabricMod implements ModInitializer {
    @Override
    public void onInitialize() {
        // Settings are loaded from Fabric's config directory, and any warning message raised while
        // loading them goes to the game log.
        SpeedServerConfig.initialize(FabricLoader.getInstance().getConfigDir(),
                message -> LogUtils.getLogger().warn(message));
        SpeedItems.register();
        CreativeModeTabEvents.modifyOutputEvent(ResourceKey.create(
                        Registries.CREATIVE_MODE_TAB,
                        Identifier.withDefaultNamespace("tools_and_utilities")))
                .register((FabricCreativeModeTabOutput entries) ->
                        entries.accept(SpeedItems.CHARGED_LIGHTNING_ROD));
        SpeedNetworkRegistrar.registerServer();
        // The packet transport is attached before any event is hooked up, so the controller
        // already has a sender when the first tick or tracking callback fires.
        var controller = NeoForgeTemporalController.INSTANCE;
        controller.configurePacketTransport(SpeedNetworkSender.INSTANCE);
        // tick runs at the start of each server tick and afterServerTick at its end, so the two
        // bracket the vanilla world update.
        ServerTickEvents.START_SERVER_TICK.register(controller::tick);
        ServerTickEvents.END_SERVER_TICK.register(controller::afterServerTick);
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                SpeedCommands.register(dispatcher, controller));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                controller.playerLoggedOut(handler.getPlayer()));
        // Fabric passes (entity, player) but the controller takes (player, entity), so these
        // lambdas swap the argument order.
        EntityTrackingEvents.START_TRACKING.register((entity, player) ->
                controller.playerStartedTracking(player, entity));
        EntityTrackingEvents.STOP_TRACKING.register((entity, player) ->
                controller.playerStoppedTracking(player, entity));
        ServerLifecycleEvents.SERVER_STOPPING.register(controller::serverStopped);
    }
}
