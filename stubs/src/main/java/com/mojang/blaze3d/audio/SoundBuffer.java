// Stand-in for Minecraft's com.mojang.blaze3d.audio.SoundBuffer: PCM samples plus their format, "uploaded" as a byte copy.
package com.mojang.blaze3d.audio;

import java.nio.ByteBuffer;
import javax.sound.sampled.AudioFormat;

public class SoundBuffer {
    private final AudioFormat format;
    private byte[] samples;

    public SoundBuffer(ByteBuffer data, AudioFormat format) {
        ByteBuffer view = data.duplicate();
        this.samples = new byte[view.remaining()];
        view.get(this.samples);
        this.format = format;
    }

    public AudioFormat format() {
        return format;
    }

    /** The samples, or null once the buffer was discarded. */
    public byte[] samples() {
        return samples;
    }

    public void discardAlBuffer() {
        // Drops the copy; Minecraft frees an OpenAL buffer.
        samples = null;
    }
}
