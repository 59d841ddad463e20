/*
 * Holds a particle's slowed age progress and lifetime for the portal mixins.
 */
package net.beldavel.speed.neoforge.extension.client;

public interface ParticleTemporalStateHolder {
    void speed$advanceTemporalAge(int currentAge, double rate);

    double speed$getTemporalAgeProgress();

    int speed$getTemporalLifetime();
}
