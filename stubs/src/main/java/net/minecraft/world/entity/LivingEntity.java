// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: attributes, walking physics
// (input, friction, gravity), health, hurt and knockback.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private static final AttributeModifier SPRINTING_MODIFIER = new AttributeModifier(
            Identifier.withDefaultNamespace("sprinting"), 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    private static final double GROUND_FRICTION = 0.546;
    private static final double AIR_FRICTION = 0.91;

    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private float health = 20.0F;
    /** Forward input, -1..1. */
    public float zza;
    public float yHeadRot;
    public float yHeadRotO;
    public float yBodyRot;
    public float yBodyRotO;
    public float xRotO;
    public float attackAnim;
    public float oAttackAnim;
    public int hurtTime;
    public int deathTime;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected LivingEntity(Level level, UUID uuid, double x, double y, double z, float width, float height,
                           double movementSpeed) {
        super(level, uuid, x, y, z, width, height);
        attributes.put(Attributes.MOVEMENT_SPEED, new AttributeInstance(movementSpeed));
        attributes.put(Attributes.STEP_HEIGHT, new AttributeInstance(Attributes.STEP_HEIGHT.defaultValue()));
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Attribute attribute) {
        return attributes.get(attribute).getValue();
    }

    @Override
    public float maxUpStep() {
        return (float) getAttributeValue(Attributes.STEP_HEIGHT);
    }

    @Override
    public void setSprinting(boolean sprinting) {
        super.setSprinting(sprinting);
        if (sprinting) {
            getAttribute(Attributes.MOVEMENT_SPEED).addOrUpdateTransientModifier(SPRINTING_MODIFIER);
        } else {
            getAttribute(Attributes.MOVEMENT_SPEED).removeModifier(SPRINTING_MODIFIER.id());
        }
    }

    public float getHealth() {
        return health;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    /**
     * Always false here, while Minecraft's living entity reports true on ladders, vines and other
     * climbable blocks.
     */
    public boolean onClimbable() {
        return false;
    }

    public boolean isFallFlying() {
        return false;
    }

    public boolean isSleeping() {
        return false;
    }

    public float getAttackAnim(float partialTick) {
        return oAttackAnim + (attackAnim - oAttackAnim) * partialTick;
    }

    /**
     * Takes the full damage with no armor, invulnerability frames or death handling, and always
     * returns true, unlike Minecraft's hurtServer, which can refuse a hit.
     */
    public boolean hurtServer(ServerLevel level, float damage) {
        health = Math.max(0.0F, health - damage);
        hurtTime = 10;
        return true;
    }

    /** Pushes this entity away from the direction (x, z). */
    public void knockback(double strength, double x, double z) {
        // No knockback resistance is applied first, unlike Minecraft, which scales the strength
        // down by it.
        if (strength <= 0.0) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x,
                onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    @Override
    public void tick() {
        super.tick();
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
        xRotO = getXRot();
        oAttackAnim = attackAnim;
        attackAnim = Math.max(0.0F, attackAnim - 0.25F);
        if (hurtTime > 0) {
            hurtTime--;
        }
        // The entity is never removed here, while Minecraft's living entity is removed once its
        // death time reaches 20 ticks.
        if (health <= 0.0F) {
            deathTime++;
        }
        double before = getX();
        double beforeZ = getZ();
        travel();
        yBodyRot = getYRot();
        yHeadRot = getYRot();
        walkAnimation.update((float) Math.hypot(getX() - before, getZ() - beforeZ));
    }

    @Override
    public void clientTick(Entity source) {
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
        xRotO = getXRot();
        oAttackAnim = attackAnim;
        double previousX = getX();
        double previousZ = getZ();
        super.clientTick(source);
        LivingEntity living = (LivingEntity) source;
        yHeadRot = living.yHeadRot;
        yBodyRot = living.yBodyRot;
        attackAnim = living.attackAnim;
        hurtTime = living.hurtTime;
        deathTime = living.deathTime;
        health = living.health;
        walkAnimation.update((float) Math.hypot(getX() - previousX, getZ() - previousZ));
    }

    /** Walks by the forward input along the facing direction, then applies friction and gravity. */
    protected void travel() {
        boolean grounded = onGround();
        double speed = getAttributeValue(Attributes.MOVEMENT_SPEED);
        double acceleration = grounded ? speed * 0.98 : (isSprinting() ? 0.026 : 0.02);
        double yaw = Math.toRadians(getYRot());
        Vec3 motion = getDeltaMovement();
        if (zza != 0.0F) {
            motion = motion.add(-Math.sin(yaw) * acceleration * zza, 0.0, Math.cos(yaw) * acceleration * zza);
            setDeltaMovement(motion);
        }
        move(MoverType.SELF, getDeltaMovement());
        double friction = grounded ? GROUND_FRICTION : AIR_FRICTION;
        motion = getDeltaMovement();
        setDeltaMovement(motion.x * friction, (motion.y - GRAVITY) * 0.98, motion.z * friction);
    }
}
