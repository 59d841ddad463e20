/*
 * Samples the combined temporal field rate at the centre of a particle's bounding box in the
 * client's current level. It returns 1 when no level is loaded and clamps the result to 0..1.
 */
package net.beldavel.speed.neoforge.client.temporal;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.phys.Vec3;

public final class ParticleTemporalRateSampler {

    private ParticleTemporalRateSampler() {
    }

    public static double getMovementRate(Particle particle) {
        ClientLevel level = Minecraft.getInstance().level;

        if (level == null) {
            return 1.0D;
        }

        Vec3 center = particle.getBoundingBox().getCenter();

        // The level is matched by its dimension identifier string, which must equal the dimension
        // string stored on each field.
        double rawRate = ClientTemporalFields.calculateCombinedRate(
                level.dimension().identifier().toString(),
                center.x,
                center.y,
                center.z
        );

        return Math.min(1.0D, Math.max(0.0D, rawRate));
    }
}
