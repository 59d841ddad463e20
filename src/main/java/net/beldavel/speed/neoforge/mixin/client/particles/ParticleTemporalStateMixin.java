/*
 * Adds a fractional age accumulator to every particle, so that its integer age can advance at a
 * rate between 0 and 1 of the elapsed ticks. The holder interface exposes this accumulator and the
 * particle's lifetime.
 */
package net.beldavel.speed.neoforge.mixin.client.particles;

import net.beldavel.speed.neoforge.extension.client.ParticleTemporalStateHolder;
import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(Particle.class)
public abstract class ParticleTemporalStateMixin implements ParticleTemporalStateHolder {
    @Shadow
    protected int age;

    @Shadow
    protected int lifetime;

    @Unique
    private double speed$temporalAgeProgress;

    // Advances the age by the rate instead of whole ticks, keeping the fraction for the next tick
    @Override
    public void speed$advanceTemporalAge(int currentAge, double rate) {
        // The ticks since the last update are scaled by the rate clamped to [0, 1]. For example,
        // with 0.4 carried and one tick at rate 0.3, progress is 0.7, so age stays the same. At
        // the next such tick progress reaches 1.0, age rises by 1, and 0.0 is carried.
        double progress = speed$temporalAgeProgress + (currentAge - age) * Math.max(0.0D, Math.min(1.0D, rate));
        int wholeTicks = (int) Math.floor(progress);
        age += wholeTicks;
        speed$temporalAgeProgress = progress - wholeTicks;
    }

    @Override
    public double speed$getTemporalAgeProgress() {
        return speed$temporalAgeProgress;
    }

    @Override
    public int speed$getTemporalLifetime() {
        return lifetime;
    }
}
