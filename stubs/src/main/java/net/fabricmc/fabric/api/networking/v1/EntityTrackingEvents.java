// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntityTrackingEvents {
    public static final Event<StartTracking> START_TRACKING = new Event<>(listeners -> (entity, player) ->
            listeners.forEach(listener -> listener.onStartTracking(entity, player)));
    public static final Event<StopTracking> STOP_TRACKING = new Event<>(listeners -> (entity, player) ->
            listeners.forEach(listener -> listener.onStopTracking(entity, player)));

    private EntityTrackingEvents() {
    }

    public interface StartTracking {
        void onStartTracking(Entity trackedEntity, ServerPlayer player);
    }

    public interface StopTracking {
        void onStopTracking(Entity trackedEntity, ServerPlayer player);
    }
}
