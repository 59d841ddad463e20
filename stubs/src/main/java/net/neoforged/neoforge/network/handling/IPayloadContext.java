// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the work on the main thread of the receiving side; payloads are handled there already. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    Player player();
}
