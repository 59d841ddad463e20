// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance: one sound to be played and its settings.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    Identifier getLocation();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    boolean isRelative();

    boolean isLooping();

    default boolean canStartSilent() {
        return false;
    }

    Attenuation getAttenuation();

    enum Attenuation {
        NONE,
        LINEAR
    }
}
