// Stand-in for Fabric API's net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static final Event<StartTick> START_SERVER_TICK =
            new Event<>(listeners -> server -> listeners.forEach(listener -> listener.onStartTick(server)));
    public static final Event<EndTick> END_SERVER_TICK =
            new Event<>(listeners -> server -> listeners.forEach(listener -> listener.onEndTick(server)));

    private ServerTickEvents() {
    }

    public interface StartTick {
        void onStartTick(MinecraftServer server);
    }

    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
