/*
 * Gives speedsters a higher step height, keeps sprinting players on the ground when they run over
 * small drops, and pushes nearby entities aside. beforePlayerTick decides on each call whether the
 * step-height modifier applies and whether the player belongs to the ground-following set.
 * afterPlayerTick then snaps players in that set who ended up airborne down by at most one block.
 * The UUID set is the only state kept between calls; disable removes one player and clear empties
 * it. applyMobRepulsion works on its own, pushing entities near the path the player covered this
 * tick.
 */
package net.beldavel.speed.neoforge.server.movement;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.beldavel.speed.common.speed.SpeedMode;
import net.beldavel.speed.server.speedster.SpeedsterRuntime;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SpeedStepSystem {
    /**
     * The step-height targets are 1 block up to sound speed and 2 above it, applied as an offset
     * from the vanilla 0.6.
     */
    private static final double STEP_HEIGHT_BELOW_SOUND_SPEED = 1.0D;
    private static final double STEP_HEIGHT_AT_SOUND_SPEED = 2.0D;
    /**
     * The deepest drop the ground snap will cover in one call.
     */
    private static final double MAX_DROP_HEIGHT = 1.0D;
    private static final double VANILLA_PLAYER_STEP_HEIGHT = 0.6D;
    private static final double MIN_DOWN_STEP = 0.001D;
    private static final double MIN_HORIZONTAL_MOVEMENT_SQUARED = 0.000001D;
    /**
     * Repulsion starts at 25 km/h, and its speed factor grows by 1 for every 600 km/h above that,
     * up to the cap of 3.
     */
    private static final double MIN_REPULSION_SPEED_KMH = 25.0D;
    private static final double SOUND_SPEED_KMH = 600.0D;
    private static final double MAX_REPULSION_SPEED_FACTOR = 3.0D;
    private static final double BASE_REPULSION_RADIUS = 1.15D;
    private static final double REPULSION_RADIUS_PER_SPEED = 0.85D;
    private static final double BASE_REPULSION_STRENGTH = 0.10D;
    private static final double REPULSION_STRENGTH_PER_SPEED = 0.28D;
    private static final double BASE_REPULSION_LIFT = 0.03D;
    private static final double REPULSION_LIFT_PER_SPEED = 0.06D;
    private static final double SUPPORT_PROBE_DEPTH = 0.05D;
    private static final Identifier STEP_HEIGHT_MODIFIER_ID = Identifier.fromNamespaceAndPath("speed", "speed_step_height");

    /**
     * UUIDs of players who were sprinting on the ground and have not since jumped, sneaked or
     * stopped sprinting in the air; afterPlayerTick snaps only these.
     */
    private final Set<UUID> groundFollowingPlayers = new HashSet<>();

    public void beforePlayerTick(ServerPlayer player, SpeedsterRuntime runtime) {
        // Any disqualifying state also ends ground following, so a player who enters water or
        // starts flying is never snapped down afterwards.
        if (!canUseStepHeight(player, runtime)) {
            disable(player);
            return;
        }

        applyStepHeight(player, getStepHeight(runtime));
        updateGroundFollowing(player);
    }

    public void afterPlayerTick(ServerPlayer player) {
        UUID playerUuid = player.getUUID();
        if (!groundFollowingPlayers.contains(playerUuid)) {
            return;
        }

        Vec3 knownMovement = player.getKnownMovement();
        // Any upward motion, sneaking or non-walking movement mode ends following, so a snap never
        // cancels a jump, a climb or a swim.
        if (player.isShiftKeyDown()
                || player.getAbilities().flying
                || player.isFallFlying()
                || player.isSwimming()
                || player.isInWater()
                || player.isInLava()
                || player.onClimbable()
                || player.isPassenger()
                || knownMovement.y > 0.0D
                || player.getDeltaMovement().y > 0.0D) {
            groundFollowingPlayers.remove(playerUuid);
            return;
        }

        // A grounded player needs no snap but stays in the set for the next tick.
        if (player.onGround()) {
            return;
        }

        // A failed snap, such as a drop deeper than one block or fluid below, ends following so
        // the player falls normally.
        if (!snapToGroundBelow(player)) {
            groundFollowingPlayers.remove(playerUuid);
        }
    }

    public void applyMobRepulsion(ServerPlayer player, SpeedsterRuntime runtime) {
        if (!runtime.isSpeedEnabled()
                || player.isSpectator()
                || player.isFallFlying()
                || player.isPassenger()
                || player.isInWater()
                || player.isInLava()
                || runtime.getCurrentSpeed() < MIN_REPULSION_SPEED_KMH) {
            return;
        }

        Vec3 movement = player.getKnownMovement();
        // When the known movement is almost zero horizontally, the current velocity is used as the
        // direction instead.
        if (movement.horizontalDistanceSqr() <= MIN_HORIZONTAL_MOVEMENT_SQUARED) {
            movement = player.getDeltaMovement();
        }
        Vec3 horizontalMovement = new Vec3(movement.x, 0.0D, movement.z);
        double movementLengthSquared = horizontalMovement.lengthSqr();
        if (movementLengthSquared <= MIN_HORIZONTAL_MOVEMENT_SQUARED) {
            return;
        }
        Vec3 forward = horizontalMovement.normalize();

        // Example: at 325 km/h the speed factor is (325 - 25) / 600 = 0.5, giving a radius of
        // 1.575, a strength of 0.24 and a lift of 0.06; the factor hits its cap of 3 at 1825 km/h.
        double speedFactor = Math.min(
                MAX_REPULSION_SPEED_FACTOR,
                Math.max(0.0D, (runtime.getCurrentSpeed() - MIN_REPULSION_SPEED_KMH) / SOUND_SPEED_KMH)
        );
        double radius = BASE_REPULSION_RADIUS + speedFactor * REPULSION_RADIUS_PER_SPEED;
        double strength = BASE_REPULSION_STRENGTH + speedFactor * REPULSION_STRENGTH_PER_SPEED;
        double lift = BASE_REPULSION_LIFT + speedFactor * REPULSION_LIFT_PER_SPEED;

        // Sweep the box back over the path travelled this tick so fast movement doesn't skip entities.
        Vec3 currentPosition = player.position();
        Vec3 previousPosition = currentPosition.subtract(horizontalMovement);
        // Stretching the box backwards along this tick's movement covers the whole path; it is
        // widened by the radius horizontally and by 0.6 vertically.
        AABB sweep = player.getBoundingBox()
                .expandTowards(horizontalMovement.scale(-1.0D))
                .inflate(radius, 0.6D, radius);

        // Any entity type qualifies except the player itself and entities that are removed, have
        // noPhysics set or are spectators.
        List<Entity> entities = player.level().getEntitiesOfClass(Entity.class, sweep,
                candidate -> candidate != player
                        && !candidate.isRemoved()
                        && !candidate.noPhysics
                        && !candidate.isSpectator());

        for (Entity entity : entities) {
            // Horizontal distance from the entity to the closest point on the travelled segment.
            Vec3 entityPosition = entity.position();
            Vec3 pathOffset = entityPosition.subtract(previousPosition);
            // The projection onto the movement, clamped to the segment: 0 is the previous position
            // and 1 the current one.
            double progress = clamp(pathOffset.dot(horizontalMovement) / movementLengthSquared, 0.0D, 1.0D);
            Vec3 closestPoint = previousPosition.add(horizontalMovement.scale(progress));
            Vec3 pathDistanceVector = entityPosition.subtract(closestPoint);
            pathDistanceVector = new Vec3(pathDistanceVector.x, 0.0D, pathDistanceVector.z);
            double pathDistance = pathDistanceVector.length();
            if (pathDistance > radius) {
                continue;
            }

            // The push points away from where the player is now, not from the path, so entities
            // that were passed get pushed backwards.
            Vec3 relative = entityPosition.subtract(currentPosition);
            relative = new Vec3(relative.x, 0.0D, relative.z);
            double distance = relative.length();
            Vec3 direction;
            // An entity at the player's exact horizontal spot is pushed along the movement
            // direction, which avoids dividing by a zero length.
            if (distance <= 0.0001D) {
                direction = forward;
            } else {
                direction = relative.scale(1.0D / distance);
            }

            // Falloff is 1 on the path and 0 at the radius edge, so the impulse runs from 35% of
            // strength at the edge to 100% on the path; halfway out it is 67.5%.
            double falloff = 1.0D - clamp(pathDistance / radius, 0.0D, 1.0D);
            double impulse = strength * (0.35D + falloff * 0.65D);
            entity.push(
                    direction.x * impulse,
                    lift * (0.35D + falloff * 0.65D),
                    direction.z * impulse
            );
        }
    }

    public void disable(ServerPlayer player) {
        groundFollowingPlayers.remove(player.getUUID());
        removeStepHeight(player);
    }

    public void clear() {
        groundFollowingPlayers.clear();
    }

    private static boolean canUseStepHeight(ServerPlayer player, SpeedsterRuntime runtime) {
        // Step height applies only in SPEED mode with warp inactive, and only during plain ground
        // movement.
        return runtime.getSpeedMode() == SpeedMode.SPEED
                && !runtime.isWarpActive()
                && !player.getAbilities().flying
                && !player.isFallFlying()
                && !player.isSwimming()
                && !player.isInWater()
                && !player.isInLava()
                && !player.onClimbable()
                && !player.isPassenger()
                && !player.isSleeping()
                && !player.isSpectator()
                && !player.noPhysics;
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private void updateGroundFollowing(ServerPlayer player) {
        UUID playerUuid = player.getUUID();
        Vec3 knownMovement = player.getKnownMovement();
        boolean movingHorizontally = knownMovement.horizontalDistanceSqr() > MIN_HORIZONTAL_MOVEMENT_SQUARED;
        boolean movingUp = knownMovement.y > 0.0D || player.getDeltaMovement().y > 0.0D;
        if (player.isShiftKeyDown() || movingUp) {
            groundFollowingPlayers.remove(playerUuid);
            return;
        }

        // On the ground a player joins only while sprinting and moving horizontally, and leaves
        // when walking or standing still.
        if (player.onGround()) {
            if (player.isSprinting() && movingHorizontally) {
                groundFollowingPlayers.add(playerUuid);
            } else {
                groundFollowingPlayers.remove(playerUuid);
            }
            return;
        }

        // In the air, membership survives only while sprinting, which lets afterPlayerTick catch a
        // sprint off a ledge; an airborne player who is not already in the set is never added
        // here.
        if (!player.isSprinting()) {
            groundFollowingPlayers.remove(playerUuid);
        }
    }

    private static double getStepHeight(SpeedsterRuntime runtime) {
        // The comparison is strict, so exactly 600 km/h keeps the 1-block height.
        return runtime.getCurrentSpeed() > SOUND_SPEED_KMH
                ? STEP_HEIGHT_AT_SOUND_SPEED
                : STEP_HEIGHT_BELOW_SOUND_SPEED;
    }

    private static void applyStepHeight(ServerPlayer player, double maxStepHeight) {
        AttributeInstance stepHeight = player.getAttribute(Attributes.STEP_HEIGHT);
        if (stepHeight == null) {
            return;
        }

        // ADD_VALUE adds to the base value, so with the vanilla base the total becomes exactly 1.0
        // or 2.0 (amounts 0.4 or 1.4); reusing the same id replaces the previous modifier instead
        // of stacking a second one.
        stepHeight.addOrUpdateTransientModifier(new AttributeModifier(
                STEP_HEIGHT_MODIFIER_ID,
                maxStepHeight - VANILLA_PLAYER_STEP_HEIGHT,
                AttributeModifier.Operation.ADD_VALUE
        ));
    }

    private static void removeStepHeight(ServerPlayer player) {
        AttributeInstance stepHeight = player.getAttribute(Attributes.STEP_HEIGHT);
        if (stepHeight != null) {
            stepHeight.removeModifier(STEP_HEIGHT_MODIFIER_ID);
        }
    }

    // Moves the player down onto solid ground within the drop limit, unless that ground is fluid.
    private static boolean snapToGroundBelow(ServerPlayer player) {
        // With no extra shapes, this returns how far the box can move down, up to the one-block
        // limit, before it hits a collision shape.
        Vec3 allowedMovement = Entity.collideBoundingBox(
                player,
                new Vec3(0.0D, -MAX_DROP_HEIGHT, 0.0D),
                player.getBoundingBox(),
                player.level(),
                List.of()
        );
        double downStep = -allowedMovement.y;
        // A drop at or below 0.001 means the player is already resting; the negated form also
        // rejects NaN.
        if (!(downStep > MIN_DOWN_STEP) || downStep > MAX_DROP_HEIGHT) {
            return false;
        }

        AABB destination = player.getBoundingBox().move(0.0D, -downStep, 0.0D);
        // The box must fit at the destination and must have something solid within 0.05 below it,
        // so the snap lands on actual support.
        if (!player.level().noCollision(player, destination)
                || player.level().noCollision(player, destination.move(0.0D, -SUPPORT_PROBE_DEPTH, 0.0D))) {
            return false;
        }

        // The block is sampled just above the new foot level, so fluid in the block the player
        // would stand in blocks the snap.
        BlockPos destinationFeet = BlockPos.containing(
                player.getX(),
                player.getY() - downStep + MIN_DOWN_STEP,
                player.getZ()
        );
        if (!player.level().getFluidState(destinationFeet).isEmpty()) {
            return false;
        }

        Vec3 movement = player.getDeltaMovement();
        player.teleportTo(player.getX(), player.getY() - downStep, player.getZ());
        // Zeroing vertical velocity, marking the player grounded and resetting fall distance means
        // the snap carries no downward speed and causes no fall damage.
        player.setDeltaMovement(movement.x, 0.0D, movement.z);
        player.setOnGround(true);
        player.resetFallDistance();
        return true;
    }
}
