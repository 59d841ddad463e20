/*
 * A looping sound instance whose audio is synthesized once, from a single speed, when it is
 * constructed. Its speed cannot change later, so a different speed needs a new instance. It is
 * listener-relative with no attenuation, which keeps its level independent of the player's
 * position. Volume and pitch are fixed at 1.
 */
package net.beldavel.speed.neoforge.client.audio.instance;

import net.beldavel.speed.client.audio.GeneratedSound;
import net.beldavel.speed.client.audio.GeneratedSoundInstance;
import net.beldavel.speed.client.audio.synthesis.AerodynamicNoiseGenerator;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class AerodynamicSoundInstance extends AbstractSoundInstance implements GeneratedSoundInstance {
    private static final Identifier GENERATED_LOCATION = Identifier.fromNamespaceAndPath("speed", "generated/aerodynamic_noise");
    private static final float VOLUME = 1.0F;
    private static final int ATTENUATION_DISTANCE = 1;
    /**
     * Produced by AerodynamicNoiseGenerator in the constructor and returned unchanged for the life
     * of the instance.
     */
    private final GeneratedSound generatedSound;

    public AerodynamicSoundInstance(double speedKmh) {
        super(GENERATED_LOCATION, SoundSource.PLAYERS, RandomSource.create());
        this.generatedSound = AerodynamicNoiseGenerator.generate(speedKmh);
        this.volume = VOLUME;
        this.pitch = 1.0F;
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.relative = true;
        this.looping = true;
    }

    @Override
    public GeneratedSound generatedSound() {
        return this.generatedSound;
    }

    /**
     * Both getters return the values set in the constructor, so volume and pitch stay at 1.
     */
    @Override
    public float getVolume() {
        return this.volume;
    }

    @Override
    public float getPitch() {
        return this.pitch;
    }

    @Override
    public int attenuationDistance() {
        return ATTENUATION_DISTANCE;
    }
}
