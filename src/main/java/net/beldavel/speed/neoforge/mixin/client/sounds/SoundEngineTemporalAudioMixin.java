/*
 * Lets the client sound engine play generated PCM sounds and slows audio when the temporal audio
 * rate drops below 1. The play hook intercepts each GeneratedSoundInstance. It uploads the
 * instance's PCM into its own buffer and registers the sound in the engine's tracking maps. The
 * tick hook then updates pitch and volume for every playing sound and frees a generated buffer
 * once its sound has left instanceToChannel. Muting is applied in the volume hooks and again in
 * the per-tick update. Buffers that remain when the engine is destroyed are freed then.
 */
package net.beldavel.speed.neoforge.mixin.client.sounds;

import com.google.common.collect.Multimap;
import com.mojang.blaze3d.audio.Library;
import com.mojang.blaze3d.audio.SoundBuffer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

import net.beldavel.speed.client.audio.GeneratedSoundInstance;
import net.beldavel.speed.common.audio.TemporalAudio;
import net.beldavel.speed.neoforge.client.SpeedNeoForgeClient;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SoundEngine.class)
public abstract class SoundEngineTemporalAudioMixin {
    /**
     * Owns the audio buffers created for generated sounds, keyed by instance, so they can be
     * discarded once playback ends or the engine shuts down.
     */
    @Unique
    private final Map<GeneratedSoundInstance, SoundBuffer> speed$generatedBuffers = new HashMap<>();

    /**
     * These are the engine's own maps and counters; the injections write into them so vanilla
     * bookkeeping and the tick update below see generated sounds like any other.
     */
    @Shadow @Final private ChannelAccess channelAccess;
    @Shadow @Final private Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel;
    @Shadow @Final private Map<SoundInstance, Integer> soundDeleteTime;
    @Shadow @Final private Multimap<SoundSource, SoundInstance> instanceBySource;
    @Shadow private int tickCount;
    @Shadow private boolean loaded;
    @Shadow private float calculatePitch(SoundInstance instance) { throw new AssertionError(); }
    @Shadow private float calculateVolume(SoundInstance instance) { throw new AssertionError(); }
    @Shadow private float calculateVolume(float volume, SoundSource source) { throw new AssertionError(); }

    @Inject(method = "play", at = @At("HEAD"), cancellable = true)
    private void speed$playGeneratedSound(
        SoundInstance sound,
        CallbackInfoReturnable<SoundEngine.PlayResult> cir
    ) {
        if (!(sound instanceof GeneratedSoundInstance generated)) {
            return;
        }

        // The result is set to NOT_STARTED first, which cancels vanilla play for every generated
        // sound, so each early return below reports that nothing started.
        cir.setReturnValue(SoundEngine.PlayResult.NOT_STARTED);
        // Generated sounds that bypass muting still play while other sounds are inaudible.
        if (!loaded || (!generated.bypassesSoundMute() && !SpeedNeoForgeClient.areSoundsAudible())) {
            return;
        }

        float volume = calculateVolume(sound.getVolume(), sound.getSource());
        // A zero volume only stops the sound if it cannot start silently; otherwise it plays and
        // is reported as STARTED_SILENTLY.
        if (volume <= 0.0F && !sound.canStartSilent()) {
            return;
        }

        // join blocks until the channel request completes; a null handle means no channel was
        // obtained, so the result stays NOT_STARTED.
        ChannelAccess.ChannelHandle handle = channelAccess.createHandle(Library.Pool.STATIC).join();
        if (handle == null) {
            return;
        }

        // The buffer is recorded before playback so the tick cleanup can discard it after the
        // sound stops.
        SoundBuffer soundBuffer = speed$createSoundBuffer(generated);
        speed$generatedBuffers.put(generated, soundBuffer);
        instanceToChannel.put(sound, handle);
        // The deletion time counts the generated sound's length stretched by the playback rate, so
        // a slowed sound is not dropped before it finishes.
        soundDeleteTime.put(sound, tickCount + speed$scaledDurationTicks(generated));
        instanceBySource.put(sound.getSource(), sound);
        // The lambda captures the already computed volume and buffer, and the channel applies them
        // through execute.
        handle.execute(channel -> {
            channel.setPitch(TemporalAudio.scalePitch(
                sound.getPitch(),
                speed$generatedAudioRate(generated)
            ));
            channel.setVolume(volume);
            // Linear falloff applies only to world-positioned sounds with a positive distance;
            // relative sounds and a distance of zero or less play without attenuation.
            if (!sound.isRelative() && generated.attenuationDistance() > 0) {
                channel.linearAttenuation(generated.attenuationDistance());
            } else {
                channel.disableAttenuation();
            }
            channel.setSelfPosition(new Vec3(sound.getX(), sound.getY(), sound.getZ()));
            channel.setRelative(sound.isRelative());
            channel.setLooping(sound.isLooping());
            channel.attachStaticBuffer(soundBuffer);
            channel.play();
        });
        cir.setReturnValue(volume <= 0.0F ? SoundEngine.PlayResult.STARTED_SILENTLY : SoundEngine.PlayResult.STARTED);
    }

    /**
     * Only rates below 1 alter pitch, so at normal or faster rates vanilla pitch is returned
     * unchanged.
     */
    @Inject(method = "calculatePitch", at = @At("RETURN"), cancellable = true)
    private void speed$scalePitch(SoundInstance sound, CallbackInfoReturnable<Float> cir) {
        double audioRate = SpeedNeoForgeClient.getAudioRate();
        if (audioRate < 1.0D) {
            cir.setReturnValue(TemporalAudio.scalePitch(cir.getReturnValue(), audioRate));
        }
    }

    /**
     * For generated sounds this replaces vanilla volume with the source-scaled volume, or 0 when
     * they may not bypass an inaudible state, and cancels the rest of the method.
     */
    @Inject(
        method = "calculateVolume(Lnet/minecraft/client/resources/sounds/SoundInstance;)F",
        at = @At("HEAD"),
        cancellable = true
    )
    private void speed$generatedVolume(SoundInstance sound, CallbackInfoReturnable<Float> cir) {
        if (sound instanceof GeneratedSoundInstance generated) {
            float volume = calculateVolume(sound.getVolume(), sound.getSource());
            cir.setReturnValue(generated.bypassesSoundMute() || SpeedNeoForgeClient.areSoundsAudible() ? volume : 0.0F);
        }
    }

    @Inject(
        method = "calculateVolume(Lnet/minecraft/client/resources/sounds/SoundInstance;)F",
        at = @At("RETURN"),
        cancellable = true
    )
    private void speed$mutePastBarrier(SoundInstance sound, CallbackInfoReturnable<Float> cir) {
        // Forces silence for every sound except generated ones that bypass muting whenever sounds
        // are not audible.
        if (!(sound instanceof GeneratedSoundInstance generated && generated.bypassesSoundMute())
            && !SpeedNeoForgeClient.areSoundsAudible()) {
            cir.setReturnValue(0.0F);
        }
    }

    /**
     * Runs every in-game tick after vanilla, re-sending pitch, volume and position to each channel
     * so rate or mute changes take effect on sounds already playing.
     */
    @Inject(method = "tickInGameSound", at = @At("TAIL"))
    private void speed$updatePlayingSounds(CallbackInfo ci) {
        for (Map.Entry<SoundInstance, ChannelAccess.ChannelHandle> entry : instanceToChannel.entrySet()) {
            SoundInstance sound = entry.getKey();
            float pitch;
            float volume;
            // Generated sounds use the same rate and mute rules as at start, rather than the
            // engine's calculatePitch and calculateVolume.
            if (sound instanceof GeneratedSoundInstance generated) {
                pitch = TemporalAudio.scalePitch(sound.getPitch(), speed$generatedAudioRate(generated));
                float configuredVolume = calculateVolume(sound.getVolume(), sound.getSource());
                volume = generated.bypassesSoundMute() || SpeedNeoForgeClient.areSoundsAudible()
                    ? configuredVolume
                    : 0.0F;
            } else {
                pitch = calculatePitch(sound);
                volume = calculateVolume(sound);
            }
            entry.getValue().execute(
                channel -> {
                    channel.setPitch(pitch);
                    channel.setVolume(volume);
                    channel.setSelfPosition(new Vec3(sound.getX(), sound.getY(), sound.getZ()));
                }
            );
        }

        // Free buffers of generated sounds that are no longer playing
        speed$generatedBuffers.entrySet().removeIf(entry -> {
            // A buffer is kept while its sound still holds a channel and is discarded on the first
            // tick after the engine removes it.
            if (instanceToChannel.containsKey(entry.getKey())) {
                return false;
            }
            entry.getValue().discardAlBuffer();
            return true;
        });
    }

    /**
     * Frees the buffers of sounds still tracked at shutdown so no audio buffer outlives the
     * engine.
     */
    @Inject(method = "destroy", at = @At("TAIL"))
    private void speed$releaseGeneratedBuffers(CallbackInfo ci) {
        speed$generatedBuffers.values().forEach(SoundBuffer::discardAlBuffer);
        speed$generatedBuffers.clear();
    }

    @Unique
    private static int speed$scaledDurationTicks(GeneratedSoundInstance generated) {
        // Example: 40 ticks at a playback rate of 0.5 become ceil(80) = 80; a rate of 0 gives
        // infinity, which the min clamps to Integer.MAX_VALUE.
        double playbackRate = TemporalAudio.playbackRate(speed$generatedAudioRate(generated));
        return (int)Math.min(
            Integer.MAX_VALUE,
            Math.ceil(generated.generatedSound().durationTicks() / playbackRate)
        );
    }

    @Unique
    private static double speed$generatedAudioRate(GeneratedSoundInstance generated) {
        // Instances that do not opt into temporal pitch always play at the normal rate of 1.
        return generated.usesTemporalPitch() ? SpeedNeoForgeClient.getAudioRate() : 1.0D;
    }

    @Unique
    private static SoundBuffer speed$createSoundBuffer(GeneratedSoundInstance generated) {
        byte[] pcm = generated.generatedSound().pcm16LittleEndian();
        // The PCM is copied into a direct buffer, and flip resets the position to 0 so the whole
        // array is read.
        ByteBuffer data = ByteBuffer.allocateDirect(pcm.length);
        data.put(pcm).flip();
        // The format is signed 16-bit little-endian PCM, which matches the byte layout named by
        // pcm16LittleEndian, at the sound's own sample rate and channel count.
        AudioFormat format = new AudioFormat(
            generated.generatedSound().sampleRate(),
            16,
            generated.generatedSound().channels(),
            true,
            false
        );
        return new SoundBuffer(data, format);
    }
}
