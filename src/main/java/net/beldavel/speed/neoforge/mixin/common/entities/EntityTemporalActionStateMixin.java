/*
 * Throttles repeating entity actions by turning a fractional rate into whole firings. Each named
 * timer keeps its own progress in a per-entity map, and each call adds one rate's worth. A call
 * reports true when a whole tick has built up. Unaffected entities and rates of 1 or more fire on
 * every call.
 */
package net.beldavel.speed.neoforge.mixin.common.entities;

import java.util.HashMap;
import java.util.Map;

import net.beldavel.speed.neoforge.bridge.temporal.EntityTemporalBridge;
import net.beldavel.speed.neoforge.extension.common.EntityTemporalActionStateHolder;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(Entity.class)
public abstract class EntityTemporalActionStateMixin implements EntityTemporalActionStateHolder {
    @Unique
    private static final double SPEED$TIMER_EPSILON = 1.0E-9D;

    @Unique
    private final Map<String, Double> speed$temporalTimerProgress = new HashMap<>();

    @Override
    public boolean speed$consumeTemporalTimer(String timerKey, double ownRate) {
        Entity entity = (Entity)(Object)this;
        if (EntityTemporalBridge.isUnaffected(entity)) {
            return true;
        }
        if (ownRate >= 1.0D) {
            return true;
        }

        // Accumulate fractional progress; the timer fires once a whole tick has built up
        double progress = speed$temporalTimerProgress.getOrDefault(timerKey, 0.0D)
            + Math.max(0.0D, ownRate);
        // The epsilon absorbs floating-point drift: ten additions of 0.1 give just under 1 but
        // still fire on the tenth call.
        int dueTicks = (int)Math.floor(progress + SPEED$TIMER_EPSILON);
        if (dueTicks <= 0) {
            // Example at rate 0.4: the calls return false (0.4), false (0.8), then true, leaving
            // 0.2; a rate of 0 or less never fires.
            speed$temporalTimerProgress.put(timerKey, progress);
            return false;
        }

        speed$temporalTimerProgress.put(timerKey, progress - dueTicks);
        return true;
    }
}
