// Stand-in for Minecraft's net.minecraft.world.entity.Mob: walks toward the nearest player, turns to
// face it and attacks it when close, with vanilla's 20-tick attack cooldown.
package net.minecraft.world.entity;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private static final double FOLLOW_RANGE = 35.0;
    private static final double ATTACK_REACH = 2.0;
    private int attackCooldown;

    protected Mob(Level level, UUID uuid, double x, double y, double z, float width, float height, double movementSpeed) {
        super(level, uuid, x, y, z, width, height, movementSpeed);
    }

    @Override
    public void tick() {
        if (level() instanceof ServerLevel serverLevel) {
            serverAiStep(serverLevel);
        }
        super.tick();
    }

    /**
     * Minecraft's Mob gets its behavior from goals and targets that subclasses register; this stub
     * always chases the nearest living player.
     */
    protected void serverAiStep(ServerLevel level) {
        Player target = level.players().stream()
                .filter(player -> player.isAlive() && player.distanceTo(this) <= FOLLOW_RANGE)
                .min(Comparator.comparingDouble(player -> player.distanceTo(this)))
                .orElse(null);
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (target == null) {
            zza = 0.0F;
            return;
        }
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        double distance = Math.hypot(dx, dz);
        zza = distance > ATTACK_REACH * 0.6 ? 1.0F : 0.0F;
        if (distance <= ATTACK_REACH && attackCooldown <= 0 && doHurtTarget(level, target)) {
            attackCooldown = 20;
        }
    }

    /** Hits the target, knocking it back away from this mob. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Deals a fixed 3 damage and always reports a hit, rather than using the attack damage
        // attribute.
        attackAnim = 1.0F;
        if (target instanceof LivingEntity living) {
            living.hurtServer(level, 3.0F);
            double yaw = Math.toRadians(getYRot());
            living.knockback(0.4, Math.sin(yaw), -Math.cos(yaw));
        }
        return true;
    }
}
