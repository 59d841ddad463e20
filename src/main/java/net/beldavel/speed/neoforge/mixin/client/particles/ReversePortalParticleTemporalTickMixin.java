/*
 * Applies the same slowing to reverse portal particles. Their age write in tick is rerouted
 * through the holder together with the movement rate, so the holder controls how far age advances.
 * The first float local stored in tick gains the holder's fractional progress over its lifetime. A
 * rate of 1 or more leaves that float as vanilla computed it.
 */
package net.beldavel.speed.neoforge.mixin.client.particles;

import net.beldavel.speed.neoforge.client.SpeedNeoForgeClient;
import net.beldavel.speed.neoforge.extension.client.ParticleTemporalStateHolder;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ReversePortalParticle;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ReversePortalParticle.class)
public abstract class ReversePortalParticleTemporalTickMixin {
    @Redirect(
        method = "tick",
        at = @At(value = "FIELD", target = "Lnet/minecraft/client/particle/ReversePortalParticle;age:I", opcode = Opcodes.PUTFIELD)
    )
    private void speed$slowReversePortalParticleAge(ReversePortalParticle particle, int nextAge) {
        // Swallowing the store means the particle's age changes only through the holder, which
        // receives the would-be next age.
        double rate = SpeedNeoForgeClient.getParticleMovementRate(particle);
        ((ParticleTemporalStateHolder) particle).speed$advanceTemporalAge(nextAge, rate);
    }

    @ModifyVariable(method = "tick", at = @At(value = "STORE", ordinal = 0))
    private float speed$applyTemporalAgeProgress(float normalizedAge) {
        double rate = SpeedNeoForgeClient.getParticleMovementRate((Particle) (Object) this);
        // At full speed or faster no offset is needed, and the holder is not consulted.
        if (rate >= 1.0D) {
            return normalizedAge;
        }

        int lifetime = ((ParticleTemporalStateHolder) this).speed$getTemporalLifetime();
        // Without a positive lifetime there is no fraction to add, and dividing by zero is
        // avoided.
        if (lifetime <= 0) {
            return normalizedAge;
        }

        double temporalAgeProgress = ((ParticleTemporalStateHolder) this).speed$getTemporalAgeProgress();
        // Example: progress 0.5 over a 25-tick lifetime adds 0.02.
        return normalizedAge + (float) (temporalAgeProgress / lifetime);
    }
}
