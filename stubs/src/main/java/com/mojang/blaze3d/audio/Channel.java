// Stand-in for Minecraft's com.mojang.blaze3d.audio.Channel: one playback voice; records what it was told so it can be reported.
package com.mojang.blaze3d.audio;

import javax.sound.sampled.AudioFormat;
import net.minecraft.world.phys.Vec3;

public class Channel {
    private float pitch = 1.0F;
    private float volume = 1.0F;
    private boolean looping;
    private boolean relative;
    /** Linear attenuation distance in blocks, or 0 when attenuation is disabled. */
    private float attenuationDistance;
    private Vec3 position = Vec3.ZERO;
    private byte[] staticSamples;
    private AudioFormat staticFormat;
    private boolean playing;
    private boolean stopped;

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void linearAttenuation(float distance) {
        this.attenuationDistance = distance;
    }

    public void disableAttenuation() {
        this.attenuationDistance = 0.0F;
    }

    public void setSelfPosition(Vec3 position) {
        this.position = position;
    }

    public void setRelative(boolean relative) {
        this.relative = relative;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Keeps the buffer's samples (as a real voice keeps its uploaded buffer); a discarded buffer attaches nothing. */
    public void attachStaticBuffer(SoundBuffer buffer) {
        if (buffer.samples() == null) {
            return;
        }
        this.staticSamples = buffer.samples();
        this.staticFormat = buffer.format();
    }

    public void play() {
        if (!stopped) {
            playing = true;
        }
    }

    public void stop() {
        playing = false;
        stopped = true;
    }

    public boolean playing() {
        return playing;
    }

    public boolean stopped() {
        return stopped;
    }

    public float pitch() {
        return pitch;
    }

    public float volume() {
        return volume;
    }

    public boolean looping() {
        return looping;
    }

    public boolean relative() {
        return relative;
    }

    public float attenuationDistance() {
        return attenuationDistance;
    }

    public Vec3 position() {
        return position;
    }

    /** The samples of the attached static buffer, or null when none was attached. */
    public byte[] staticSamples() {
        return staticSamples;
    }

    public AudioFormat staticFormat() {
        return staticFormat;
    }
}
