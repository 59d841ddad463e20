/*
 * The client-only mod entry point, which wires up all client services in its constructor. It loads
 * the client config, lets the shared temporal bridge query per-entity rates kept on the client,
 * and routes each of the five server-to-client payload types into SpeedNeoForgeClient. It then
 * gives the key bindings a packet sender and registers the game-bus and mod-bus listeners.
 */
package net.beldavel.speed.neoforge.client;

import com.mojang.logging.LogUtils;

import net.beldavel.speed.neoforge.bridge.temporal.EntityTemporalBridge;
import net.beldavel.speed.neoforge.client.config.SpeedClientConfig;
import net.beldavel.speed.neoforge.client.input.SpeedKeyBindings;
import net.beldavel.speed.neoforge.client.render.air.AirVisualEffects;
import net.beldavel.speed.neoforge.client.temporal.ClientEntityTemporalRates;
import net.beldavel.speed.neoforge.network.ClientPayloadBridge;
import net.beldavel.speed.neoforge.network.ClientPayloadConsumer;
import net.beldavel.speed.neoforge.network.payload.s2c.EntityTemporalRatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.PlayerSpeedStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SonicBoomPayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SpeedsterAirStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.TemporalFieldsPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "speed", dist = Dist.CLIENT)
public final class SpeedNeoForgeClientMod {
    public SpeedNeoForgeClientMod(IEventBus modEventBus) {
        // Config loads first, before anything that may read it. Problems are reported as logger
        // warnings instead of failing startup.
        SpeedClientConfig.initialize(FMLPaths.CONFIGDIR.get(), message -> LogUtils.getLogger().warn(message));
        // Common code can now look up an entity's client-side rate through a method reference to
        // the client rate store.
        EntityTemporalBridge.configureClientRateLookup(ClientEntityTemporalRates::get);
        // Each overload sends one payload type to its facade method, so every incoming packet
        // passes through the level-change check before it touches state.
        ClientPayloadBridge.configure(new ClientPayloadConsumer() {
            @Override
            public void accept(EntityTemporalRatePayload payload) {
                SpeedNeoForgeClient.applyEntityTemporalRate(payload);
            }

            @Override
            public void accept(TemporalFieldsPayload payload) {
                SpeedNeoForgeClient.applyTemporalFields(payload);
            }

            @Override
            public void accept(PlayerSpeedStatePayload payload) {
                SpeedNeoForgeClient.applyPlayerSpeedState(payload);
            }

            @Override
            public void accept(SpeedsterAirStatePayload payload) {
                SpeedNeoForgeClient.applySpeedsterAirState(payload);
            }

            @Override
            public void accept(SonicBoomPayload payload) {
                SpeedNeoForgeClient.playSonicBoom(payload);
            }
        });
        // Key bindings send payloads through this callback. With no active connection, such as on
        // the title screen, the payload is silently dropped.
        SpeedKeyBindings.configurePacketSender(payload -> {
            ClientPacketListener connection = Minecraft.getInstance().getConnection();
            if (connection != null) {
                connection.send(payload);
            }
        });
        // Registering the class registers its static @SubscribeEvent methods on the game event
        // bus.
        NeoForge.EVENT_BUS.register(NeoForgeClientEvents.class);
        // Key mappings and render pipelines are registration events fired on the mod bus, not on
        // the game bus.
        modEventBus.addListener(SpeedNeoForgeClientMod::registerKeys);
        modEventBus.addListener(SpeedNeoForgeClientMod::registerRenderPipelines);
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        // SpeedKeyBindings receives the event's register method as a callback and adds each of its
        // mappings through it.
        SpeedKeyBindings.register(event::register);
    }

    private static void registerRenderPipelines(RegisterRenderPipelinesEvent event) {
        // The air effect pipeline is registered here so it is known before AirVisualEffects draws
        // with it during level rendering.
        event.registerPipeline(AirVisualEffects.pipeline());
    }
}
