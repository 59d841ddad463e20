/*
 * Static entry points linking entities to time rates. On a server level it forwards to the
 * NeoForgeTemporalController singleton; on any other level it asks a replaceable UUID lookup.
 * Entities the controller counts as drops or experience always get rate 1.0 and unblocked timers.
 * Cooldowns grow by the inverse of the rate, and keyed timers are left to entities implementing
 * EntityTemporalActionStateHolder.
 */
package net.beldavel.speed.neoforge.bridge.temporal;

import java.util.Objects;
import java.util.UUID;
import java.util.function.ToDoubleFunction;

import net.beldavel.speed.neoforge.extension.common.EntityTemporalActionStateHolder;
import net.beldavel.speed.neoforge.server.temporal.NeoForgeTemporalController;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntityTemporalBridge {

    /**
     * Volatile, so a lookup installed by configureClientRateLookup is seen on other threads; until
     * then every entity off the server reads rate 1.0.
     */
    private static volatile ToDoubleFunction<UUID> clientRateLookup = ignored -> 1.0;

    private EntityTemporalBridge() {}

    public static void configureClientRateLookup(ToDoubleFunction<UUID> lookup) {
        EntityTemporalBridge.clientRateLookup = Objects.requireNonNull(lookup, "lookup");
    }

    public static boolean isUnaffected(Entity entity) {
        return NeoForgeTemporalController.isDropOrExperience(entity);
    }

    public static double getOwnRate(Entity entity) {
        if (isUnaffected(entity)) {
            return 1.0;
        }

        if (!(entity.level() instanceof ServerLevel)) {
            return clientRateLookup.applyAsDouble(entity.getUUID());
        }

        return NeoForgeTemporalController.INSTANCE.getOwnRate(entity);
    }

    public static void recordSpeedPotentialMovement(ServerPlayer player, double deltaX, double deltaZ) {
        NeoForgeTemporalController.INSTANCE.recordSpeedPotentialMovement(player, deltaX, deltaZ);
    }

    public static void beforePlayerTick(ServerPlayer player) {
        NeoForgeTemporalController.INSTANCE.beforePlayerTick(player);
    }

    public static void afterPlayerTick(ServerPlayer player) {
        NeoForgeTemporalController.INSTANCE.afterPlayerTick(player);
    }

    public static void unlockSpeedForce(ServerPlayer player) {
        NeoForgeTemporalController.INSTANCE.unlockSpeedForce(player);
    }

    public static int scaleCooldownTicks(Entity entity, int vanillaTicks) {
        if (vanillaTicks <= 0) {
            return vanillaTicks;
        }

        double rate = getOwnRate(entity);
        if (rate >= 1.0) {
            return vanillaTicks;
        }

        // Slower time stretches cooldowns: 20 ticks at rate 0.3 becomes ceil(66.7) = 67, while
        // rates of 1 or more return earlier unchanged.
        return (int) Math.ceil(vanillaTicks / rate);
    }

    public static boolean shouldAdvanceTimer(Entity entity, String timerKey) {
        if (isUnaffected(entity)) {
            return true;
        }

        if (entity.level() instanceof ServerLevel) {
            // Server entities have their runtime refreshed before the timer is consumed at their
            // current rate.
            NeoForgeTemporalController.INSTANCE.refreshEntityRuntime(entity);
        }

        if (entity instanceof EntityTemporalActionStateHolder holder) {
            return holder.speed$consumeTemporalTimer(timerKey, getOwnRate(entity));
        }

        // Entities without the holder interface always advance.
        return true;
    }
}
