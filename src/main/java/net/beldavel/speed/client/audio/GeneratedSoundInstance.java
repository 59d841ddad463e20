package net.beldavel.speed.client.audio;

/** A sound instance whose samples are generated instead of loaded from a sound file. */
public interface GeneratedSoundInstance {
    GeneratedSound generatedSound();

    int attenuationDistance();

    default boolean bypassesSoundMute() {
        return false;
    }

    default boolean usesTemporalPitch() {
        return true;
    }
}
