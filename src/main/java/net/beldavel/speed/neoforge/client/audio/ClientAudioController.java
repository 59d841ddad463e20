/*
 * Plays the client's two generated sounds: one-shot sonic booms received from the server and a
 * looping aerodynamic noise that follows the local player's speed. playSonicBoom turns a boom
 * payload into a SonicBoomSoundInstance. When the payload's owner is the local player, the boom is
 * placed on the listener; otherwise it is placed at the payload position with the player's
 * distance to it. Each tick call decides whether the single static loop should keep running, be
 * regenerated for a new speed, or stop. Every stop path, including reset, goes through
 * stopAerodynamicSound, which clears both static fields together.
 */
package net.beldavel.speed.neoforge.client.audio;

import net.beldavel.speed.common.physics.WorldPhysics;
import net.beldavel.speed.neoforge.client.audio.instance.AerodynamicSoundInstance;
import net.beldavel.speed.neoforge.client.audio.instance.SonicBoomSoundInstance;
import net.beldavel.speed.neoforge.client.config.SpeedClientConfig;
import net.beldavel.speed.neoforge.network.payload.s2c.SonicBoomPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class ClientAudioController {
    private static final double AERODYNAMIC_MIN_SPEED_KMH = 1.0;
    private static final double AERODYNAMIC_REFRESH_DELTA_KMH = 35.0;
    private static AerodynamicSoundInstance aerodynamicSound;
    /**
     * Speed the current loop was generated for; it is kept in step with aerodynamicSound and
     * compared against the refresh delta.
     */
    private static double aerodynamicSoundSpeedKmh;

    private ClientAudioController() {
    }

    public static void playSonicBoom(SonicBoomPayload payload) {
        if (!SpeedClientConfig.sonicBoomEnabled()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (!(minecraft.level instanceof ClientLevel)) {
            return;
        }

        // With no player, localBoom is false and distanceMeters stays 0, so the boom is still
        // played at the payload position.
        boolean localBoom = minecraft.player != null && minecraft.player.getUUID().equals(payload.ownerUuid());
        double distanceMeters = 0.0;
        if (!localBoom && minecraft.player != null) {
            double deltaX = minecraft.player.getX() - payload.x();
            double deltaY = minecraft.player.getY() - payload.y();
            double deltaZ = minecraft.player.getZ() - payload.z();
            distanceMeters = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
        }

        minecraft.getSoundManager().play(new SonicBoomSoundInstance(
            payload.x(),
            payload.y(),
            payload.z(),
            payload.speedKmh(),
            distanceMeters,
            localBoom,
            payload.warpActive()
        ));
    }

    public static void tick(double currentSpeedKmh, boolean warpActive, boolean soundsAudible) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!(minecraft.level instanceof ClientLevel) || minecraft.player == null || !SpeedClientConfig.aerodynamicSoundEnabled()) {
            stopAerodynamicSound();
            return;
        }

        // The negated comparison also rejects NaN. A speed of exactly 1.0 km/h stops the loop,
        // while 1.01 km/h keeps or starts it, up to and including the speed of sound.
        if (warpActive || !soundsAudible || !(currentSpeedKmh > AERODYNAMIC_MIN_SPEED_KMH) || currentSpeedKmh > WorldPhysics.SOUND_SPEED_KMH) {
            stopAerodynamicSound();
            return;
        }

        // Keep the running loop unless the speed has drifted far enough to warrant a regenerated sound.
        if (aerodynamicSound != null && minecraft.getSoundManager().isActive(aerodynamicSound)
            && Math.abs(currentSpeedKmh - aerodynamicSoundSpeedKmh) < AERODYNAMIC_REFRESH_DELTA_KMH) {
            return;
        }

        // A loop is rebuilt when none exists, when the sound manager no longer reports it active,
        // or when the speed has drifted. For example, a loop made at 100 km/h is kept at 134.9
        // km/h and replaced at 135 km/h.
        stopAerodynamicSound();
        aerodynamicSound = new AerodynamicSoundInstance(currentSpeedKmh);
        aerodynamicSoundSpeedKmh = currentSpeedKmh;
        minecraft.getSoundManager().play(aerodynamicSound);
    }

    public static void reset() {
        stopAerodynamicSound();
    }

    /**
     * A null instance means nothing is playing. The speed is zeroed with it, so the next tick
     * always starts a fresh loop.
     */
    private static void stopAerodynamicSound() {
        if (aerodynamicSound == null) {
            return;
        }
        Minecraft.getInstance().getSoundManager().stop(aerodynamicSound);
        aerodynamicSound = null;
        aerodynamicSoundSpeedKmh = 0.0;
    }
}
