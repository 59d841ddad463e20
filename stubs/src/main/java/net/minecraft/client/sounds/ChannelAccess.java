// Stand-in for Minecraft's net.minecraft.client.sounds.ChannelAccess: hands out channel handles; commands run at once (no sound thread).
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;
import com.mojang.blaze3d.audio.Library;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public class ChannelAccess {
    private final Set<ChannelHandle> channels = new LinkedHashSet<>();
    private final Library library;

    public ChannelAccess(Library library) {
        this.library = library;
    }

    /** Completes with a handle, or with null when the pool has no free channel. */
    public CompletableFuture<ChannelHandle> createHandle(Library.Pool pool) {
        Channel channel = library.acquireChannel(pool);
        if (channel == null) {
            return CompletableFuture.completedFuture(null);
        }
        ChannelHandle handle = new ChannelHandle(channel);
        channels.add(handle);
        return CompletableFuture.completedFuture(handle);
    }

    public void clear() {
        new ArrayList<>(channels).forEach(ChannelHandle::release);
    }

    public class ChannelHandle {
        private final Channel channel;
        private boolean stopped;

        ChannelHandle(Channel channel) {
            this.channel = channel;
        }

        public void execute(Consumer<Channel> action) {
            if (!stopped) {
                action.accept(channel);
            }
        }

        public void release() {
            if (!stopped) {
                stopped = true;
                library.releaseChannel(channel);
                channels.remove(this);
            }
        }

        /** The channel, kept after release so what it played can still be reported. */
        public Channel channel() {
            return channel;
        }
    }
}
