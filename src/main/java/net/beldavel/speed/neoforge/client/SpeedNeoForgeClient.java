/*
 * A static client facade through which network payloads, render hooks and tick events reach the
 * client-side stores and controllers. Every public method except setTargetPower first calls
 * resetLevelIfChanged, which compares Minecraft's current level with the one last seen and clears
 * all per-level client state when they differ. Payload methods unpack records into store calls,
 * and the getters read ClientSpeedState or delegate to the animation and particle samplers. The
 * two tick hooks then use the stored speed state to drive auto-sprint, air visuals and audio. All
 * of this state is static, so callers need no instance and share one view of the world.
 */
package net.beldavel.speed.neoforge.client;

import net.beldavel.speed.neoforge.client.animation.DragonRenderStateTemporalBridge;
import net.beldavel.speed.neoforge.client.animation.TemporalAnimationController;
import net.beldavel.speed.neoforge.client.audio.ClientAudioController;
import net.beldavel.speed.neoforge.client.config.SpeedClientConfig;
import net.beldavel.speed.neoforge.client.movement.AutomaticSprintController;
import net.beldavel.speed.neoforge.client.render.air.AirVisualEffects;
import net.beldavel.speed.neoforge.client.state.ClientSpeedState;
import net.beldavel.speed.neoforge.client.state.ClientSpeedsterAirStates;
import net.beldavel.speed.neoforge.client.temporal.ClientEntityTemporalRates;
import net.beldavel.speed.neoforge.client.temporal.ClientTemporalFields;
import net.beldavel.speed.neoforge.client.temporal.ParticleTemporalRateSampler;
import net.beldavel.speed.neoforge.network.payload.s2c.EntityTemporalRatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.PlayerSpeedStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SonicBoomPayload;
import net.beldavel.speed.neoforge.network.payload.s2c.SpeedsterAirStatePayload;
import net.beldavel.speed.neoforge.network.payload.s2c.TemporalFieldsPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.WalkAnimationState;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public final class SpeedNeoForgeClient {
    /**
     * The level seen by the last check, compared by identity. It starts as null, so calls made
     * before any world is loaded clear nothing, because Minecraft.level is null then too.
     */
    private static ClientLevel currentLevel;

    private SpeedNeoForgeClient() {
        // Static client-side facade.
    }

    public static void applyEntityTemporalRate(EntityTemporalRatePayload payload) {
        resetLevelIfChanged();
        ClientEntityTemporalRates.apply(payload.entityUuid(), payload.ownRate());
    }

    public static void applyTemporalFields(TemporalFieldsPayload payload) {
        resetLevelIfChanged();
        // Each network field is copied into a ClientTemporalFields.Field with the same seven
        // values in order. The whole list then goes to apply in one call, and Stream.toList makes
        // that list unmodifiable.
        ClientTemporalFields.apply(payload.fields().stream()
                .map(field -> new ClientTemporalFields.Field(field.ownerUuid(), field.dimension(), field.x(), field.y(), field.z(),
                        field.fieldRate(), field.radius()))
                .toList());
    }

    public static void applyPlayerSpeedState(PlayerSpeedStatePayload payload) {
        resetLevelIfChanged();
        // All thirteen state values from the payload are passed through positionally, so the order
        // here must match ClientSpeedState.apply.
        ClientSpeedState.apply(payload.rate(), payload.currentSpeedKmh(), payload.movementSpeedKmh(),
                payload.showSpeedKmh(), payload.maxSpeedKmh(), payload.speedPotential(),
                payload.temporalRate(), payload.ownRate(), payload.targetPower(), payload.soundsAudible(),
                payload.warpActive(), payload.forcedWarp(), payload.selectedMode());
    }

    public static void applySpeedsterAirState(SpeedsterAirStatePayload payload) {
        resetLevelIfChanged();
        // An air state is timestamped with the level's game time, so without a level there is no
        // clock and the payload is dropped.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // The level game time is stored with each player's entry so that later snapshot calls can
        // compare ages against the same clock.
        ClientSpeedsterAirStates.apply(payload.playerUuid(), payload.currentSpeedKmh(), payload.effectRate(),
                payload.speedModeActive(), payload.warpActive(), level.getGameTime());
    }

    public static void playSonicBoom(SonicBoomPayload payload) {
        resetLevelIfChanged();
        ClientAudioController.playSonicBoom(payload);
    }

    public static double getAnimationRate(Entity entity) {
        resetLevelIfChanged();
        return TemporalAnimationController.getAnimationRate(entity);
    }

    public static double getAudioRate() {
        resetLevelIfChanged();
        // 1.0 is the neutral rate, returned when temporal pitch is turned off in the client
        // config.
        if (!SpeedClientConfig.temporalPitchEnabled()) {
            return 1.0;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // The instanceof test also fails on a null level, so outside a world audio always plays at
        // rate 1.0 whatever the stored state holds.
        return minecraft.player != null && minecraft.level instanceof ClientLevel
                ? ClientSpeedState.audioRate()
                : 1.0;
    }

    public static double getCurrentSpeedKmh() {
        resetLevelIfChanged();
        return ClientSpeedState.currentSpeedKmh();
    }

    public static double getMovementSpeedKmh() {
        resetLevelIfChanged();
        return ClientSpeedState.movementSpeedKmh();
    }

    public static double getShowSpeedKmh() {
        resetLevelIfChanged();
        return ClientSpeedState.showSpeedKmh();
    }

    public static double getTargetPower() {
        resetLevelIfChanged();
        return ClientSpeedState.targetPower();
    }

    public static double getMaxSpeedKmh() {
        resetLevelIfChanged();
        return ClientSpeedState.maxSpeedKmh();
    }

    public static double getSpeedPotential() {
        resetLevelIfChanged();
        return ClientSpeedState.speedPotential();
    }

    public static double getTemporalRate() {
        resetLevelIfChanged();
        return ClientSpeedState.temporalRate();
    }

    public static double getOwnRate() {
        resetLevelIfChanged();
        return ClientSpeedState.ownRate();
    }

    /**
     * Unlike the other entry points, this writes directly without checking for a level change, so
     * a change that is still pending is only detected by the next call that does check.
     */
    public static void setTargetPower(double value) {
        ClientSpeedState.setTargetPower(value);
    }

    public static boolean isSpeedHudActive() {
        resetLevelIfChanged();
        return ClientSpeedState.isHudActive();
    }

    public static boolean isSpeedModeActive() {
        resetLevelIfChanged();
        return ClientSpeedState.isSpeedModeActive();
    }

    public static boolean isWarpActive() {
        resetLevelIfChanged();
        return ClientSpeedState.warpActive();
    }

    public static boolean isForcedWarp() {
        resetLevelIfChanged();
        return ClientSpeedState.forcedWarp();
    }

    public static boolean isWarpModeActive() {
        resetLevelIfChanged();
        return ClientSpeedState.isWarpModeActive();
    }

    public static boolean areSoundsAudible() {
        resetLevelIfChanged();
        Minecraft minecraft = Minecraft.getInstance();
        // This requires both a player and a level, so the stored flag is ignored and false is
        // returned when not in a world.
        return minecraft.player != null && minecraft.level instanceof ClientLevel && ClientSpeedState.soundsAudible();
    }

    public static float getAnimationTime(Entity entity, float partialTick) {
        resetLevelIfChanged();
        return TemporalAnimationController.getAnimationTime(entity, partialTick);
    }

    public static float getCrystalAnimationTime(EndCrystal crystal, float vanillaTime,
            float partialTick) {
        resetLevelIfChanged();
        return TemporalAnimationController.getCrystalAnimationTime(crystal, vanillaTime, partialTick);
    }

    public static float getDragonFlapAnimation(EnderDragon dragon, float partialTick,
            float previousFlap, float currentFlap) {
        resetLevelIfChanged();
        return TemporalAnimationController.getDragonFlapAnimation(dragon, partialTick, previousFlap, currentFlap);
    }

    public static double getParticleMovementRate(Particle particle) {
        resetLevelIfChanged();
        return ParticleTemporalRateSampler.getMovementRate(particle);
    }

    public static float getWalkAnimationAmount(LivingEntity entity, WalkAnimationState animationState, float partialTick) {
        resetLevelIfChanged();
        return TemporalAnimationController.getWalkAnimationAmount(entity, animationState, partialTick);
    }

    public static float getHeadYaw(LivingEntity entity, float previousYaw, float currentYaw, float partialTick) {
        resetLevelIfChanged();
        return TemporalAnimationController.getHeadYaw(entity, previousYaw, currentYaw, partialTick);
    }

    public static float getBodyYaw(LivingEntity entity, float previousYaw, float currentYaw, float partialTick) {
        resetLevelIfChanged();
        return TemporalAnimationController.getBodyYaw(entity, previousYaw, currentYaw, partialTick);
    }

    public static float getHeadPitch(LivingEntity entity, float previousPitch, float currentPitch, float partialTick) {
        resetLevelIfChanged();
        return TemporalAnimationController.getHeadPitch(entity, previousPitch, currentPitch, partialTick);
    }

    public static float getAttackAnimation(LivingEntity entity, float partialTick) {
        resetLevelIfChanged();
        return TemporalAnimationController.getAttackAnimation(entity, partialTick);
    }

    public static boolean isHurtAnimationActive(LivingEntity entity) {
        resetLevelIfChanged();
        return TemporalAnimationController.isHurtAnimationActive(entity);
    }

    public static void onClientTickPre() {
        resetLevelIfChanged();
        // Runs on the pre-tick, giving the sprint controller the current speed-mode flag before
        // the client processes the tick.
        AutomaticSprintController.tick(ClientSpeedState.isSpeedModeActive());
    }

    public static void onClientTickPost() {
        resetLevelIfChanged();
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Air visuals need both a world and the local player. Audio below is ticked even without
        // them, so it still sees the state after a reset.
        if (level != null && minecraft.player != null) {
            // The other speedsters' air states are read as a snapshot at the current game time,
            // the same clock used when they were stored.
            AirVisualEffects.tick(level, minecraft.player, ClientSpeedState.currentSpeedKmh(), ClientSpeedState.isSpeedModeActive(),
                    ClientSpeedState.warpActive(), ClientSpeedState.temporalRate(), ClientSpeedsterAirStates.snapshot(level.getGameTime()));
        }
        ClientAudioController.tick(ClientSpeedState.currentSpeedKmh(), ClientSpeedState.warpActive(),
                ClientSpeedState.soundsAudible());
    }

    /**
     * A different ClientLevel instance means a world was joined or left, or a dimension changed,
     * since the client builds a new level object each time. Everything keyed to entities, fields
     * or audio in the old level is then thrown away.
     */
    private static void resetLevelIfChanged() {
        ClientLevel level = Minecraft.getInstance().level;
        // Identity comparison is intended here, because any new ClientLevel object counts as a
        // change even when it is for the same dimension.
        if (level == currentLevel) {
            return;
        }
        ClientEntityTemporalRates.clear();
        ClientTemporalFields.clear();
        TemporalAnimationController.reset();
        DragonRenderStateTemporalBridge.clear();
        ClientAudioController.reset();
        ClientSpeedState.reset();
        ClientSpeedsterAirStates.clear();
        AutomaticSprintController.reset();
        AirVisualEffects.reset();
        // The new level is recorded only after all stores are cleared, so the reset runs once per
        // change. Leaving the world sets this back to null.
        currentLevel = level;
    }
}
