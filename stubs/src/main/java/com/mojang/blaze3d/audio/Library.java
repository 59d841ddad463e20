// Stand-in for Minecraft's com.mojang.blaze3d.audio.Library: the audio device; hands out a limited number of channels.
package com.mojang.blaze3d.audio;

import java.util.LinkedHashSet;
import java.util.Set;

public class Library {
    private static final int MAX_CHANNELS = 255;
    private final Set<Channel> channels = new LinkedHashSet<>();

    /** A fresh channel, or null when all channels are in use. */
    public Channel acquireChannel(Pool pool) {
        if (channels.size() >= MAX_CHANNELS) {
            return null;
        }
        Channel channel = new Channel();
        channels.add(channel);
        return channel;
    }

    public void releaseChannel(Channel channel) {
        channel.stop();
        channels.remove(channel);
    }

    public void cleanup() {
        channels.forEach(Channel::stop);
        channels.clear();
    }

    public enum Pool {
        STATIC,
        STREAMING
    }
}
