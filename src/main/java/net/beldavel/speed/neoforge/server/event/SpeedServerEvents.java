/*
 * Forwards NeoForge server events to one shared temporal controller: the pre-tick event runs its
 * tick, the post-tick event runs afterServerTick, command registration passes it to the speed
 * commands, and logout, tracking start/stop and server stopping are relayed as they come. The
 * player events reach the controller only when the entity is a ServerPlayer; any other player is
 * dropped. These are instance handlers, so an instance must be registered on the event bus for any
 * of them to be called.
 */
package net.beldavel.speed.neoforge.server.event;

import net.beldavel.speed.neoforge.server.command.SpeedCommands;
import net.beldavel.speed.neoforge.server.temporal.NeoForgeTemporalController;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class SpeedServerEvents {
    private final NeoForgeTemporalController controller;

    public SpeedServerEvents(NeoForgeTemporalController controller) {
        this.controller = controller;
    }

    /**
     * Both tick handlers share one name, and the event parameter type, Pre or Post, decides which
     * one the bus invokes.
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Pre event) {
        controller.tick(event.getServer());
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        controller.afterServerTick(event.getServer());
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        SpeedCommands.register(event.getDispatcher(), controller);
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            controller.playerLoggedOut(player);
        }
    }

    @SubscribeEvent
    public void onPlayerStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The target is whatever entity the player starts tracking, not necessarily another
            // player.
            controller.playerStartedTracking(player, event.getTarget());
        }
    }

    @SubscribeEvent
    public void onPlayerStopTracking(PlayerEvent.StopTracking event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            controller.playerStoppedTracking(player, event.getTarget());
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        controller.serverStopped(event.getServer());
    }
}
