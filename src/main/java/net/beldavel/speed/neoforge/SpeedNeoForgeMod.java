/*
 * Mod entry point that NeoForge constructs with the mod event bus. It loads the server config from
 * the loader's config directory, sending warnings to the game logger. It then registers items,
 * gives the temporal controller singleton the network sender, and registers server event handlers
 * on the global NeoForge bus.
 */
package net.beldavel.speed.neoforge;

import com.mojang.logging.LogUtils;

import net.beldavel.speed.common.network.SpeedProtocol;
import net.beldavel.speed.neoforge.item.SpeedItems;
import net.beldavel.speed.neoforge.network.SpeedNetworkRegistrar;
import net.beldavel.speed.neoforge.network.SpeedNetworkSender;
import net.beldavel.speed.neoforge.server.config.SpeedServerConfig;
import net.beldavel.speed.neoforge.server.event.SpeedServerEvents;
import net.beldavel.speed.neoforge.server.temporal.NeoForgeTemporalController;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;

@Mod(SpeedProtocol.MOD_ID)
public final class SpeedNeoForgeMod {

    public static final String MOD_ID = SpeedProtocol.MOD_ID;

    public SpeedNeoForgeMod(IEventBus modEventBus) {
        SpeedServerConfig.initialize(
                FMLPaths.CONFIGDIR.get(),
                message -> LogUtils.getLogger().warn(message)
        );
        SpeedItems.register(modEventBus);
        NeoForgeTemporalController.INSTANCE.configurePacketTransport(SpeedNetworkSender.INSTANCE);
        NeoForge.EVENT_BUS.register(new SpeedServerEvents(NeoForgeTemporalController.INSTANCE));
        // Only a listener is added here; payload registration runs later, when the mod bus fires
        // that event.
        modEventBus.addListener(SpeedNetworkRegistrar::register);
    }
}
