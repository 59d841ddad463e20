/*
 * Sets up the client side once, on the mod event bus for the client distribution. Setup loads the
 * client config from the config directory and logs its warnings. It gives the key bindings a way
 * to send packets to the server and gives the temporal bridge a lookup for client entity rates. It
 * routes each server-to-client payload type to a SpeedNeoForgeClient handler and registers
 * game-event listeners on the main Forge bus. The key-mapping and shader events both call
 * initialize first, so whichever fires first does the setup. The shader handler also builds the
 * air distortion shader and hands it to AirVisualEffects once it loads.
 */
package net.beldavel.speed.neoforge.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;

import java.io.IOException;

import net.beldavel.speed.neoforge.bridge.temporal.EntityTemporalBridge;
import net.beldavel.speed.neoforge.client.config.SpeedClientConfig;
import net.beldavel.speed.neoforge.client.input.SpeedKeyBindings;
import net.beldavel.speed.neoforge.client.render.air.AirVisualEffects;
import net.beldavel.speed.neoforge.client.temporal.ClientEntityTemporalRates;
import net.beldavel.speed.neoforge.network.ClientPayloadBridge;
import net.beldavel.speed.neoforge.network.ClientPayloadConsumer;
import net.beldavel.speed.neoforge.network.SpeedNetworkSender;
import net.beldavel.speed.neoforge.network.payload.s2c.EntityTemporalRatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.PlayerSpeedStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SonicBoomPayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SpeedsterAirStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.TemporalFieldsPayload;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber(modid = "speed", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ForgeClientBootstrap
{
    /**
     * Guards initialize so the setup runs at most once per class load.
     */
    private static boolean initialized;

    private ForgeClientBootstrap()
    {
    }

    private static void initialize()
    {
        if (initialized)
        {
            return;
        }

        // Set before any step below, so if a step throws, the flag stays true and later events do
        // not retry the setup.
        initialized = true;
        SpeedClientConfig.initialize(
                FMLPaths.CONFIGDIR.get(),
                message -> LogUtils.getLogger().warn(message)
        );
        SpeedKeyBindings.configurePacketSender(SpeedNetworkSender::sendToServer);
        EntityTemporalBridge.configureClientRateLookup(ClientEntityTemporalRates::get);
        // One accept overload per payload type, each forwarding unchanged to the matching
        // SpeedNeoForgeClient method; the bridge picks the overload by the payload's static type.
        ClientPayloadBridge.configure(new ClientPayloadConsumer()
        {
            @Override
            public void accept(final EntityTemporalRatePayload payload)
            {
                SpeedNeoForgeClient.applyEntityTemporalRate(payload);
            }

            @Override
            public void accept(final TemporalFieldsPayload payload)
            {
                SpeedNeoForgeClient.applyTemporalFields(payload);
            }

            @Override
            public void accept(final PlayerSpeedStatePayload payload)
            {
                SpeedNeoForgeClient.applyPlayerSpeedState(payload);
            }

            @Override
            public void accept(final SpeedsterAirStatePayload payload)
            {
                SpeedNeoForgeClient.applySpeedsterAirState(payload);
            }

            @Override
            public void accept(final SonicBoomPayload payload)
            {
                SpeedNeoForgeClient.playSonicBoom(payload);
            }
        });
        // Done inside the guarded block so the game-event class is registered on the main bus only
        // once.
        MinecraftForge.EVENT_BUS.register(ForgeClientGameEvents.class);
    }

    @SubscribeEvent
    public static void keys(final RegisterKeyMappingsEvent event)
    {
        initialize();
        SpeedKeyBindings.register(event::register);
    }

    @SubscribeEvent
    public static void shaders(final RegisterShadersEvent event)
    {
        initialize();

        try
        {
            // The shader is built from the event's own resource provider, with the location passed
            // as a plain string.
            final ShaderInstance shader = new ShaderInstance(
                    event.getResourceProvider(),
                    AirVisualEffects.shaderLocation().toString(),
                    DefaultVertexFormat.f_85819_
            );

            // The callback receives the shader when it is loaded, so AirVisualEffects gets its
            // instance from here rather than building one.
            event.registerShader(shader, AirVisualEffects::acceptShader);
        }
        catch (IOException exception)
        {
            // Turning the checked IOException into an unchecked one makes a missing or broken
            // shader stop loading instead of leaving the effect without a shader.
            throw new IllegalStateException("Unable to load the air distortion shader", exception);
        }
    }
}
