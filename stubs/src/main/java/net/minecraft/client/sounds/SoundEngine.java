// Stand-in for Minecraft's net.minecraft.client.sounds.SoundEngine: starts sounds on channels, ages them out, keeps a play history.
package net.minecraft.client.sounds;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.mojang.blaze3d.audio.Library;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public class SoundEngine {
    /** There are no sound files here, so a vanilla sound "lasts" one second. */
    private static final int VANILLA_SOUND_TICKS = 20;
    /**
     * Fixed at 16 blocks, while Minecraft scales each sound's own attenuation distance by its
     * volume when that is above 1.
     */
    private static final float LINEAR_ATTENUATION_BLOCKS = 16.0F;

    private final Library library = new Library();
    private final ChannelAccess channelAccess = new ChannelAccess(library);
    private final List<PlayedSound> history = new ArrayList<>();
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new RecordingChannelMap(history);
    private final Map<SoundInstance, Integer> soundDeleteTime = new HashMap<>();
    private final Multimap<SoundSource, SoundInstance> instanceBySource = HashMultimap.create();
    private int tickCount;
    private boolean loaded = true;

    public PlayResult play(SoundInstance sound) {
        if (!loaded) {
            history.add(new PlayedSound(sound, null, "sound engine not loaded"));
            return PlayResult.NOT_STARTED;
        }
        float volume = calculateVolume(sound);
        float pitch = calculatePitch(sound);
        if (volume <= 0.0F && !sound.canStartSilent()) {
            history.add(new PlayedSound(sound, null, "silent"));
            return PlayResult.NOT_STARTED;
        }
        // Always takes a static channel, while Minecraft takes a streaming one for sounds marked
        // to stream.
        ChannelAccess.ChannelHandle handle = channelAccess.createHandle(Library.Pool.STATIC).join();
        if (handle == null) {
            history.add(new PlayedSound(sound, null, "no free channel"));
            return PlayResult.NOT_STARTED;
        }
        handle.execute(channel -> {
            channel.setPitch(pitch);
            channel.setVolume(volume);
            if (sound.getAttenuation() == SoundInstance.Attenuation.LINEAR) {
                channel.linearAttenuation(LINEAR_ATTENUATION_BLOCKS);
            } else {
                channel.disableAttenuation();
            }
            channel.setSelfPosition(new Vec3(sound.getX(), sound.getY(), sound.getZ()));
            channel.setRelative(sound.isRelative());
            channel.setLooping(sound.isLooping());
            channel.play();
        });
        instanceToChannel.put(sound, handle);
        if (!sound.isLooping()) {
            soundDeleteTime.put(sound, tickCount + VANILLA_SOUND_TICKS);
        }
        instanceBySource.put(sound.getSource(), sound);
        return volume <= 0.0F ? PlayResult.STARTED_SILENTLY : PlayResult.STARTED;
    }

    private float calculatePitch(SoundInstance sound) {
        return Math.clamp(sound.getPitch(), 0.5F, 2.0F);
    }

    private float calculateVolume(SoundInstance sound) {
        return calculateVolume(sound.getVolume(), sound.getSource());
    }

    /** Every category volume is 1 here, so only the clamp remains. */
    private float calculateVolume(float volume, SoundSource source) {
        return Math.clamp(volume, 0.0F, 1.0F);
    }

    public void tick(boolean paused) {
        if (!paused) {
            tickInGameSound();
        }
    }

    private void tickInGameSound() {
        tickCount++;
        List<SoundInstance> finished = new ArrayList<>();
        for (SoundInstance sound : instanceToChannel.keySet()) {
            Integer deleteTime = soundDeleteTime.get(sound);
            // Ends a sound once its time is up, while Minecraft also waits for its channel to stop
            // playing.
            if (!sound.isLooping() && deleteTime != null && tickCount >= deleteTime) {
                finished.add(sound);
            }
        }
        finished.forEach(this::stop);
    }

    public void stop(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = instanceToChannel.remove(sound);
        if (handle != null) {
            handle.release();
        }
        soundDeleteTime.remove(sound);
        instanceBySource.remove(sound.getSource(), sound);
    }

    public boolean isActive(SoundInstance sound) {
        return instanceToChannel.containsKey(sound);
    }

    public void destroy() {
        new ArrayList<>(instanceToChannel.keySet()).forEach(this::stop);
        channelAccess.clear();
        library.cleanup();
        loaded = false;
    }

    /** Every sound asked to play or put on a channel, in play order. */
    public List<PlayedSound> history() {
        return Collections.unmodifiableList(history);
    }

    public void clearHistory() {
        history.clear();
    }

    public enum PlayResult {
        STARTED,
        STARTED_SILENTLY,
        NOT_STARTED
    }

    /** A history entry: the channel handle it got, or why it was not started. */
    public record PlayedSound(SoundInstance sound, ChannelAccess.ChannelHandle handle, String notStartedReason) {
    }

    /** Records every sound that gets a channel, also those the mod's mixin puts there itself. */
    private static final class RecordingChannelMap extends HashMap<SoundInstance, ChannelAccess.ChannelHandle> {
        private final List<PlayedSound> history;

        RecordingChannelMap(List<PlayedSound> history) {
            this.history = history;
        }

        @Override
        public ChannelAccess.ChannelHandle put(SoundInstance sound, ChannelAccess.ChannelHandle handle) {
            history.add(new PlayedSound(sound, handle, null));
            return super.put(sound, handle);
        }
    }
}
