// Stand-in for Minecraft's net.minecraft.network.Connection between the integrated client and server.
// Payloads cross as bytes: each is encoded with the codec registered for its type and decoded on the
// other side, then handed to the handler registered for that side (by NeoForge's or Fabric's stand-in).
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

/**
 * Unlike vanilla, codecs and handlers live in static maps shared by every connection instead of in
 * a protocol set up for each channel.
 */
public class Connection {
    private static final Map<Identifier, StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>> TO_CLIENT_CODECS = new HashMap<>();
    private static final Map<Identifier, StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>> TO_SERVER_CODECS = new HashMap<>();
    private static final Map<Identifier, BiConsumer<CustomPacketPayload, Player>> CLIENT_HANDLERS = new HashMap<>();
    private static final Map<Identifier, BiConsumer<CustomPacketPayload, Player>> SERVER_HANDLERS = new HashMap<>();

    /**
     * Sent payloads wait here as encoded bytes until deliverToClient or deliverToServer drains
     * them on the caller's thread, rather than going out over a Netty channel as in vanilla.
     */
    private final Deque<byte[]> toClient = new ArrayDeque<>();
    private final Deque<byte[]> toServer = new ArrayDeque<>();

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerCodec(boolean toClient, CustomPacketPayload.Type<T> type,
                                                                    StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        (toClient ? TO_CLIENT_CODECS : TO_SERVER_CODECS).put(type.id(),
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) (StreamCodec<?, ?>) codec);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerHandler(boolean onClient, CustomPacketPayload.Type<T> type,
                                                                      BiConsumer<T, Player> handler) {
        (onClient ? CLIENT_HANDLERS : SERVER_HANDLERS).put(type.id(), (BiConsumer<CustomPacketPayload, Player>) handler);
    }

    public static byte[] encode(boolean toClient, CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (toClient ? TO_CLIENT_CODECS : TO_SERVER_CODECS).get(id);
        if (codec == null) {
            throw new IllegalStateException("Unregistered " + (toClient ? "clientbound" : "serverbound") + " payload " + id);
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        buffer.writeUtf(id.toString());
        codec.encode(buffer, payload);
        return buffer.toByteArray();
    }

    public static CustomPacketPayload decode(boolean toClient, byte[] bytes) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(bytes);
        Identifier id = Identifier.parse(buffer.readUtf());
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (toClient ? TO_CLIENT_CODECS : TO_SERVER_CODECS).get(id);
        if (codec == null) {
            throw new IllegalStateException("Unknown payload " + id);
        }
        CustomPacketPayload payload = codec.decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " has " + buffer.readableBytes() + " extra bytes");
        }
        return payload;
    }

    public void sendToClient(CustomPacketPayload payload) {
        toClient.add(encode(true, payload));
    }

    public void sendToServer(CustomPacketPayload payload) {
        toServer.add(encode(false, payload));
    }

    /** Decodes the queued clientbound payloads and hands them to the client's handlers. */
    public void deliverToClient(Player localPlayer) {
        deliver(toClient, true, CLIENT_HANDLERS, localPlayer);
    }

    /** Decodes the queued serverbound payloads and hands them to the server's handlers. */
    public void deliverToServer(Player sender) {
        deliver(toServer, false, SERVER_HANDLERS, sender);
    }

    /** Drops what was sent to a client that nobody plays (the other joined players). */
    public int discardToClient() {
        int count = toClient.size();
        toClient.clear();
        return count;
    }

    private static void deliver(Deque<byte[]> queue, boolean toClient,
                                Map<Identifier, BiConsumer<CustomPacketPayload, Player>> handlers, Player player) {
        while (!queue.isEmpty()) {
            CustomPacketPayload payload = decode(toClient, queue.poll());
            BiConsumer<CustomPacketPayload, Player> handler = handlers.get(payload.type().id());
            if (handler != null) {
                handler.accept(payload, player);
            }
        }
    }
}
