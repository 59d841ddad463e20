/*
 * A one-shot sound instance whose boom audio is synthesized at construction from speed, listener
 * distance and volume. The three shorter constructors delegate to the full one. They fill in the
 * speed of sound, distance 0, a world-positioned sound, and no temporal pitch as needed. A
 * listener-relative boom has its coordinates zeroed and the relative flag set; any other boom sits
 * at the given world position. Attenuation is NONE, so any distance effect comes only from the
 * distance passed to the generator.
 */
package net.beldavel.speed.neoforge.client.audio.instance;

import net.beldavel.speed.client.audio.GeneratedSound;
import net.beldavel.speed.client.audio.GeneratedSoundInstance;
import net.beldavel.speed.client.audio.synthesis.SonicBoomGenerator;
import net.beldavel.speed.common.physics.WorldPhysics;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class SonicBoomSoundInstance extends AbstractSoundInstance implements GeneratedSoundInstance {
    private static final Identifier GENERATED_LOCATION = Identifier.fromNamespaceAndPath("speed", "generated/sonic_boom");
    private static final float VOLUME = 1.0F;
    private final GeneratedSound generatedSound;
    /**
     * ClientAudioController passes the payload's warp flag here, and usesTemporalPitch reports it
     * back.
     */
    private final boolean usesTemporalPitch;

    /**
     * Equivalent to a boom at the speed of sound heard from distance 0 at the given world
     * position.
     */
    public SonicBoomSoundInstance(double x, double y, double z) {
        this(x, y, z, WorldPhysics.SOUND_SPEED_KMH, 0.0, false, false);
    }

    public SonicBoomSoundInstance(double x, double y, double z, double speedKmh, double distanceMeters) {
        this(x, y, z, speedKmh, distanceMeters, false, false);
    }

    public SonicBoomSoundInstance(
        double x,
        double y,
        double z,
        double speedKmh,
        double distanceMeters,
        boolean relativeToListener
    ) {
        this(x, y, z, speedKmh, distanceMeters, relativeToListener, false);
    }

    public SonicBoomSoundInstance(
        double x,
        double y,
        double z,
        double speedKmh,
        double distanceMeters,
        boolean relativeToListener,
        boolean usesTemporalPitch
    ) {
        super(GENERATED_LOCATION, SoundSource.PLAYERS, RandomSource.create());
        // The same VOLUME goes to the generator and into the instance's volume field, so both use
        // 1.0.
        this.generatedSound = SonicBoomGenerator.generate(speedKmh, distanceMeters, VOLUME);
        this.usesTemporalPitch = usesTemporalPitch;
        this.volume = VOLUME;
        this.pitch = 1.0F;
        // A listener-relative boom is played at the listener's own position.
        this.x = relativeToListener ? 0.0 : x;
        this.y = relativeToListener ? 0.0 : y;
        this.z = relativeToListener ? 0.0 : z;
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.relative = relativeToListener;
        this.looping = false;
    }

    @Override
    public GeneratedSound generatedSound() {
        return this.generatedSound;
    }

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
        return 0;
    }

    @Override
    public boolean bypassesSoundMute() {
        // Reported as true for every boom, whatever the constructor arguments.
        return true;
    }

    @Override
    public boolean usesTemporalPitch() {
        return this.usesTemporalPitch;
    }
}
