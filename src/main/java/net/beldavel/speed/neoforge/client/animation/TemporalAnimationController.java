/*
 * Slows the client-side animations of other entities to a per-entity rate taken from
 * ClientEntityTemporalRates, while the local player and entities outside a client level keep a
 * rate of 1. Each animated quantity has its own UUID-keyed map of small clock objects that persist
 * between frames: general time, walk amount, body and head yaw, head pitch, attack swing, hurt
 * flash and dragon flap. A clock is created on its first query and only advances when a render
 * call sees that the entity's tickCount has moved on. Each clock resynchronises to the raw value
 * when the tick gap is negative or above 100.
 */
package net.beldavel.speed.neoforge.client.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.beldavel.speed.neoforge.client.temporal.ClientEntityTemporalRates;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.WalkAnimationState;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public final class TemporalAnimationController {
    private static final Map<UUID, AnimationClock> ANIMATION_CLOCKS = new HashMap<>();
    private static final Map<UUID, WalkClock> WALK_CLOCKS = new HashMap<>();
    private static final Map<UUID, RotationClock> BODY_YAW_CLOCKS = new HashMap<>();
    private static final Map<UUID, RotationClock> HEAD_YAW_CLOCKS = new HashMap<>();
    private static final Map<UUID, RotationClock> HEAD_PITCH_CLOCKS = new HashMap<>();
    private static final Map<UUID, AttackClock> ATTACK_CLOCKS = new HashMap<>();
    private static final Map<UUID, HurtClock> HURT_CLOCKS = new HashMap<>();
    private static final Map<UUID, DragonFlapClock> DRAGON_FLAP_CLOCKS = new HashMap<>();

    private TemporalAnimationController() {
    }

    /**
     * The result multiplies elapsed ticks, and 1.0 means vanilla speed; callers treat values below
     * 1 as slowed, and some treat anything at or above 1 as unchanged.
     */
    public static double getAnimationRate(Entity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == entity) {
            return 1.0;
        }

        if (!(entity.level() instanceof ClientLevel)) {
            return 1.0;
        }

        return ClientEntityTemporalRates.get(entity.getUUID());
    }

    public static float getAnimationTime(Entity entity, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == entity) {
            return entity.tickCount + partialTick;
        }

        double rate = getAnimationRate(entity);

        // A new clock starts at the entity's own tick count, so the first frame matches vanilla
        // time and only later ticks are scaled.
        AnimationClock clock = ANIMATION_CLOCKS.computeIfAbsent(entity.getUUID(), ignored -> new AnimationClock(entity.tickCount));
        clock.advanceTo(entity.tickCount, rate);
        // Example: a clock at tick 100 with time 100, entity now at tick 104, rate 0.5 gives time
        // 102; with partialTick 0.5 the result is 102.25, because the partial tick is scaled by
        // the same rate.
        return (float) (clock.animationTime() + (partialTick * rate));
    }

    public static float getCrystalAnimationTime(EndCrystal crystal, float vanillaTime, float partialTick) {
        double rate = getAnimationRate(crystal);
        // At normal or faster rates the caller's vanilla time is returned as is, and no clock is
        // created or advanced.
        if (rate >= 1.0) {
            return vanillaTime + partialTick;
        }

        return getAnimationTime(crystal, partialTick);
    }

    public static float getDragonFlapAnimation(EnderDragon dragon, float partialTick, float previousFlap, float currentFlap) {
        double rate = getAnimationRate(dragon);
        if (rate >= 1.0) {
            // Leaving the slowed state discards the flap clock, so a later slowdown restarts from
            // the current raw flap value rather than an old accumulated one.
            DRAGON_FLAP_CLOCKS.remove(dragon.getUUID());
            return Mth.lerp(partialTick, previousFlap, currentFlap);
        }

        DragonFlapClock clock = DRAGON_FLAP_CLOCKS.computeIfAbsent(dragon.getUUID(), ignored -> new DragonFlapClock(dragon.tickCount, currentFlap));
        // The clock adds only the rate-scaled change in the raw flap counter between ticks, and
        // the partial tick then adds a scaled share of the latest previous-to-current step.
        clock.advanceTo(dragon.tickCount, currentFlap, rate);
        return clock.interpolate(partialTick, previousFlap, currentFlap, rate);
    }

    public static float getWalkAnimationAmount(LivingEntity entity, WalkAnimationState animation, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        float vanillaAmount = animation.speed(partialTick);
        // The local player and entities with no walk motion this frame skip smoothing; a zero
        // amount returns before any clock is created.
        if (minecraft.player == entity || vanillaAmount <= 0.0F) {
            return vanillaAmount;
        }

        double rate = getAnimationRate(entity);
        WalkClock clock = WALK_CLOCKS.get(entity.getUUID());
        // At normal speed a clock is used only when one already exists, so the amount can ease
        // back to vanilla instead of jumping.
        if (rate >= 1.0 && clock == null) {
            return vanillaAmount;
        }

        if (clock == null) {
            clock = new WalkClock(entity.tickCount, vanillaAmount);
            WALK_CLOCKS.put(entity.getUUID(), clock);
        }

        // Slowed entities move less per tick, so scale the walk amount back up (capped at 1).
        float targetAmount = rate < 1.0 ? Math.min(1.0F, vanillaAmount / (float) rate) : vanillaAmount;
        // Example of the target: vanilla 0.3 at rate 0.5 becomes 0.6, while vanilla 0.4 at rate
        // 0.25 would be 1.6 and is capped to 1.0.
        clock.advanceTo(entity.tickCount, targetAmount);

        // Once back at normal speed, and after the smoothed amount changes by less than 0.001 in a
        // tick, the clock is dropped and vanilla takes over.
        if (rate >= 1.0 && clock.isSettled()) {
            WALK_CLOCKS.remove(entity.getUUID());
            return vanillaAmount;
        }

        return clock.interpolate(partialTick);
    }

    public static float getHeadYaw(LivingEntity entity, float previousYaw, float currentYaw, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == entity) {
            return Mth.rotLerp(partialTick, previousYaw, currentYaw);
        }

        // Smoothing uses the clock's own previous value, and yaw is wrapped so that a turn from
        // 350 to 10 degrees moves 20 degrees rather than 340.
        return getSmoothedRotation(entity, currentYaw, partialTick, HEAD_YAW_CLOCKS, true);
    }

    public static float getBodyYaw(LivingEntity entity, float previousYaw, float currentYaw, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == entity) {
            return Mth.rotLerp(partialTick, previousYaw, currentYaw);
        }

        return getSmoothedRotation(entity, currentYaw, partialTick, BODY_YAW_CLOCKS, true);
    }

    public static float getHeadPitch(LivingEntity entity, float previousPitch, float currentPitch, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == entity) {
            return Mth.lerp(partialTick, previousPitch, currentPitch);
        }

        // Pitch is not wrapped, so it is blended linearly.
        return getSmoothedRotation(entity, currentPitch, partialTick, HEAD_PITCH_CLOCKS, false);
    }

    public static float getAttackAnimation(LivingEntity entity, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == entity) {
            return entity.getAttackAnim(partialTick);
        }

        double rate = getAnimationRate(entity);
        // Only a rate of exactly 1.0 returns to vanilla here; rates above 1 still go through the
        // clock, whose blend factor is capped at 1.
        if (Double.compare(rate, 1.0) == 0) {
            ATTACK_CLOCKS.remove(entity.getUUID());
            return entity.getAttackAnim(partialTick);
        }

        AttackClock clock = ATTACK_CLOCKS.computeIfAbsent(entity.getUUID(), ignored -> new AttackClock(entity.tickCount, entity.attackAnim));
        // Each elapsed tick moves the smoothed swing part of the way toward the entity's raw
        // attackAnim, and that part is the clamped rate.
        clock.advanceTo(entity.tickCount, entity.attackAnim, rate);
        return clock.interpolate(partialTick);
    }

    public static boolean isHurtAnimationActive(LivingEntity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == entity) {
            return entity.hurtTime > 0;
        }

        double rate = getAnimationRate(entity);
        if (Double.compare(rate, 1.0) == 0) {
            HURT_CLOCKS.remove(entity.getUUID());
            return entity.hurtTime > 0;
        }

        // The countdown starts from the current hurtTime the first time the entity is seen while
        // slowed.
        HurtClock clock = HURT_CLOCKS.computeIfAbsent(entity.getUUID(), ignored -> new HurtClock(entity.tickCount, entity.hurtTime));
        clock.advanceTo(entity.tickCount, entity.hurtTime, rate);

        if (clock.isActive()) {
            return true;
        }

        // When the slowed countdown reaches zero the clock is dropped, so a later hit while slowed
        // starts a fresh one.
        HURT_CLOCKS.remove(entity.getUUID());
        return false;
    }

    /**
     * The next query for each entity recreates its clocks from that entity's current raw values.
     */
    public static void reset() {
        ANIMATION_CLOCKS.clear();
        WALK_CLOCKS.clear();
        BODY_YAW_CLOCKS.clear();
        HEAD_YAW_CLOCKS.clear();
        HEAD_PITCH_CLOCKS.clear();
        ATTACK_CLOCKS.clear();
        HURT_CLOCKS.clear();
        DRAGON_FLAP_CLOCKS.clear();
    }

    private static float getSmoothedRotation(
            LivingEntity entity,
            float currentRotation,
            float partialTick,
            Map<UUID, RotationClock> clocks,
            boolean wrapDegrees
    ) {
        double rate = getAnimationRate(entity);
        // A new clock starts at the current rotation, so the first frame shows the raw value with
        // no blend from zero.
        RotationClock clock = clocks.computeIfAbsent(entity.getUUID(), ignored -> new RotationClock(entity.tickCount, currentRotation));
        clock.advanceTo(entity.tickCount, currentRotation, rate, wrapDegrees);
        return clock.interpolate(partialTick, wrapDegrees);
    }

    /**
     * Accumulates scaled ticks, so animation time moves by the rate for each real tick observed.
     */
    private static final class AnimationClock {
        private int lastEntityTick;
        private double animationTime;

        private AnimationClock(int entityTick) {
            this.lastEntityTick = entityTick;
            this.animationTime = entityTick;
        }

        private void advanceTo(int entityTick, double rate) {
            int elapsedTicks = entityTick - lastEntityTick;
            // Resynchronise when the tick counter jumps backwards or skips far ahead.
            if (elapsedTicks < 0 || elapsedTicks > 100) {
                animationTime = entityTick;
            } else {
                // Example: 3 elapsed ticks at rate 0.25 add 0.75; the rate is read on each call,
                // so a change of rate only affects ticks counted after it.
                animationTime += elapsedTicks * rate;
            }

            lastEntityTick = entityTick;
        }

        private double animationTime() {
            return animationTime;
        }
    }

    /**
     * Keeps a scaled copy of the dragon's flap counter by adding rate-scaled deltas of the raw
     * value, not scaled ticks.
     */
    private static final class DragonFlapClock {
        private int lastEntityTick;
        private float lastRawFlapTime;
        private double animationTime;

        private DragonFlapClock(int entityTick, float rawFlapTime) {
            this.lastEntityTick = entityTick;
            this.lastRawFlapTime = rawFlapTime;
            this.animationTime = rawFlapTime;
        }

        private void advanceTo(int entityTick, float rawFlapTime, double rate) {
            int elapsedTicks = entityTick - lastEntityTick;
            if (elapsedTicks < 0 || elapsedTicks > 100) {
                animationTime = rawFlapTime;
            } else {
                // Example: raw flap moving from 4.0 to 4.2 at rate 0.5 adds 0.1, so the wings
                // cover half the raw distance.
                animationTime += (rawFlapTime - lastRawFlapTime) * rate;
            }

            lastRawFlapTime = rawFlapTime;
            lastEntityTick = entityTick;
        }

        /**
         * Leaves the clock unchanged and adds, for the current partial tick, a scaled fraction of
         * the previous-to-current raw step.
         */
        private float interpolate(float partialTick, float previousRawFlapTime, float currentRawFlapTime, double rate) {
            return (float) (animationTime + ((currentRawFlapTime - previousRawFlapTime) * partialTick * rate));
        }
    }

    /**
     * Eases the walk amount toward a target by a fixed 40 percent of the remaining gap per tick,
     * whatever the rate.
     */
    private static final class WalkClock {
        private static final float SMOOTHING = 0.4F;

        private int lastEntityTick;
        private float previousAmount;
        private float amount;

        private WalkClock(int entityTick, float amount) {
            this.lastEntityTick = entityTick;
            this.previousAmount = amount;
            this.amount = amount;
        }

        private void advanceTo(int entityTick, float targetAmount) {
            int elapsedTicks = entityTick - lastEntityTick;
            if (elapsedTicks < 0 || elapsedTicks > 100) {
                previousAmount = targetAmount;
                amount = targetAmount;
                lastEntityTick = entityTick;
                return;
            }

            // Example: amount 0 with target 1 becomes 0.4 after one tick and 0.64 after two, and
            // previousAmount keeps the value before the last step for frame interpolation.
            for (int tick = 0; tick < elapsedTicks; tick++) {
                previousAmount = amount;
                amount = Mth.lerp(SMOOTHING, amount, targetAmount);
            }

            lastEntityTick = entityTick;
        }

        private float interpolate(float partialTick) {
            return Mth.lerp(partialTick, previousAmount, amount);
        }

        /**
         * Only the last single-tick step is checked, so a clock that was just resynchronised also
         * counts as settled.
         */
        private boolean isSettled() {
            return Math.abs(amount - previousAmount) < 0.001F;
        }
    }

    /**
     * Smooths a rotation toward the entity's current value, using the rate as the per-tick blend
     * factor.
     */
    private static final class RotationClock {
        private int lastEntityTick;
        private float previousRotation;
        private float rotation;

        private RotationClock(int entityTick, float rotation) {
            this.lastEntityTick = entityTick;
            this.previousRotation = rotation;
            this.rotation = rotation;
        }

        private void advanceTo(int entityTick, float targetRotation, double rate, boolean wrapDegrees) {
            int elapsedTicks = entityTick - lastEntityTick;
            if (elapsedTicks < 0 || elapsedTicks > 100) {
                previousRotation = targetRotation;
                rotation = targetRotation;
                lastEntityTick = entityTick;
                return;
            }

            // The rate is clamped to 0..1: at 0.25 each tick closes a quarter of the remaining
            // gap, at 1 or more the rotation snaps to the target each tick, and at 0 it stays
            // frozen.
            float interpolation = (float) Math.max(0.0, Math.min(1.0, rate));
            for (int tick = 0; tick < elapsedTicks; tick++) {
                previousRotation = rotation;
                rotation = wrapDegrees
                        ? Mth.rotLerp(interpolation, rotation, targetRotation)
                        : Mth.lerp(interpolation, rotation, targetRotation);
            }

            lastEntityTick = entityTick;
        }

        /**
         * Blends only between the clock's own last two per-tick values, not the entity's previous
         * rotation.
         */
        private float interpolate(float partialTick, boolean wrapDegrees) {
            return wrapDegrees
                    ? Mth.rotLerp(partialTick, previousRotation, rotation)
                    : Mth.lerp(partialTick, previousRotation, rotation);
        }
    }

    /**
     * Uses the same per-tick blending as the rotation clock, applied to attack swing progress
     * without wrapping.
     */
    private static final class AttackClock {
        private int lastEntityTick;
        private float previousAnimation;
        private float animation;

        private AttackClock(int entityTick, float animation) {
            this.lastEntityTick = entityTick;
            this.previousAnimation = animation;
            this.animation = animation;
        }

        private void advanceTo(int entityTick, float targetAnimation, double rate) {
            int elapsedTicks = entityTick - lastEntityTick;
            if (elapsedTicks < 0 || elapsedTicks > 100) {
                previousAnimation = targetAnimation;
                animation = targetAnimation;
                lastEntityTick = entityTick;
                return;
            }

            // Example: animation 0 and target 0.6 at rate 0.5 give 0.3 after one tick and 0.45
            // after two.
            float interpolation = (float) Math.max(0.0, Math.min(1.0, rate));
            for (int tick = 0; tick < elapsedTicks; tick++) {
                previousAnimation = animation;
                animation = Mth.lerp(interpolation, animation, targetAnimation);
            }

            lastEntityTick = entityTick;
        }

        private float interpolate(float partialTick) {
            return Mth.lerp(partialTick, previousAnimation, animation);
        }
    }

    /**
     * Counts down its own copy of the hurt time at the scaled rate, so the hurt flash lasts longer
     * while slowed.
     */
    private static final class HurtClock {
        private int lastEntityTick;
        private int lastObservedHurtTime;
        private double remainingHurtTime;

        private HurtClock(int entityTick, int hurtTime) {
            this.lastEntityTick = entityTick;
            this.lastObservedHurtTime = hurtTime;
            this.remainingHurtTime = hurtTime;
        }

        private void advanceTo(int entityTick, int hurtTime, double rate) {
            int elapsedTicks = entityTick - lastEntityTick;
            if (elapsedTicks < 0 || elapsedTicks > 100) {
                remainingHurtTime = hurtTime;
            } else {
                // A rising hurt time means a fresh hit; restart the countdown.
                if (hurtTime > lastObservedHurtTime) {
                    // Taking the maximum keeps a longer remaining slowed countdown instead of
                    // cutting it down to the new hurt time.
                    remainingHurtTime = Math.max(remainingHurtTime, hurtTime);
                }

                // Example: a hit first seen with hurtTime 10 at rate 0.5 leaves 8 after four
                // ticks, while the vanilla hurtTime is already 6; the value never drops below
                // zero.
                remainingHurtTime = Math.max(0.0, remainingHurtTime - (elapsedTicks * rate));
            }

            lastObservedHurtTime = hurtTime;
            lastEntityTick = entityTick;
        }

        private boolean isActive() {
            return remainingHurtTime > 0.0;
        }
    }
}
