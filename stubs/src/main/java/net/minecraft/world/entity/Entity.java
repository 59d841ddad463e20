// Stand-in for Minecraft's net.minecraft.world.entity.Entity: position, motion, rotation and a plain
// box-against-blocks collision with step-up, as the mod's code and mixins use them.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    protected static final double GRAVITY = 0.08;

    private Level level;
    private final UUID uuid;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private Vec3 lastMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean sprinting;
    private boolean removed;
    private final RandomSource random = RandomSource.create();
    protected final float width;
    protected final float height;
    public boolean noPhysics;
    public int tickCount;
    public double fallDistance;

    protected Entity(Level level, UUID uuid, double x, double y, double z, float width, float height) {
        this.level = level;
        this.uuid = uuid;
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public abstract String typeName();

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 position) {
        setPos(position.x, position.y, position.z);
    }

    /** Places the entity as it is loaded or spawned, without a turn. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2.0, y, z - width / 2.0, x + width / 2.0, y + height, z + width / 2.0);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    /** The movement of the last {@link #move} call. */
    public Vec3 getKnownMovement() {
        return lastMovement;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isShiftKeyDown() {
        // Always false here, while vanilla reads the crouching flag; isSwimming, isPassenger,
        // isSpectator and isInLava below are likewise always false in this stub.
        return false;
    }

    public boolean isSwimming() {
        return false;
    }

    public boolean isPassenger() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    public boolean isInWater() {
        // Looks only at the fluid in one block, 0.1 above the feet; vanilla decides from the fluid
        // heights touching the bounding box during the tick.
        return !level.getFluidState(BlockPos.containing(x, y + 0.1, z)).isEmpty();
    }

    public boolean isInLava() {
        return false;
    }

    public RandomSource getRandom() {
        return random;
    }

    public float distanceTo(Entity other) {
        return (float) position().distanceTo(other.position());
    }

    public void resetFallDistance() {
        fallDistance = 0.0;
    }

    public void push(double dx, double dy, double dz) {
        setDeltaMovement(getDeltaMovement().add(dx, dy, dz));
    }

    /** Struck by lightning. */
    public void thunderHit(ServerLevel level, LightningBolt lightning) {
        // Only clears fallDistance; vanilla's lightning hit also sets the entity on fire and hurts
        // it.
        fallDistance = 0.0;
    }

    public void tick() {
        tickCount++;
    }

    /** One client tick of a mirror: the tick count advances and the server's state arrives. */
    public void clientTick(Entity source) {
        tickCount++;
        setPos(source.x, source.y, source.z);
        deltaMovement = source.deltaMovement;
        yRot = source.yRot;
        xRot = source.xRot;
        onGround = source.onGround;
    }

    /** How high this entity steps up onto a block while moving; none by default. */
    public float maxUpStep() {
        return 0.0F;
    }

    /** Moves by the given offset, stopped by solid blocks, stepping up by {@link #maxUpStep()}. */
    public void move(MoverType type, Vec3 movement) {
        // The MoverType is ignored, and none of vanilla's stuck-speed slowdown, block effects or
        // fall damage apply here.
        if (noPhysics) {
            setPos(position().add(movement));
            lastMovement = movement;
            return;
        }
        AABB box = getBoundingBox();
        Vec3 allowed = collideBoundingBox(this, movement, box, level, List.of());
        boolean blockedX = movement.x != allowed.x;
        boolean blockedZ = movement.z != allowed.z;
        boolean landing = movement.y < 0.0 && movement.y != allowed.y;
        if (maxUpStep() > 0.0F && (landing || onGround) && (blockedX || blockedZ)) {
            Vec3 up = collideBoundingBox(this, new Vec3(0.0, maxUpStep(), 0.0), box, level, List.of());
            Vec3 across = collideBoundingBox(this, new Vec3(movement.x, 0.0, movement.z), box.move(up), level, List.of());
            Vec3 down = collideBoundingBox(this, new Vec3(0.0, -up.y + Math.min(0.0, movement.y), 0.0),
                    box.move(up).move(across), level, List.of());
            Vec3 stepped = up.add(across).add(down);
            if (stepped.horizontalDistanceSqr() > allowed.horizontalDistanceSqr()) {
                allowed = stepped;
                blockedX = movement.x != allowed.x;
                blockedZ = movement.z != allowed.z;
            }
        }
        setPos(position().add(allowed));
        lastMovement = allowed;
        boolean blockedY = movement.y != allowed.y;
        onGround = blockedY && movement.y < 0.0;
        if (onGround || allowed.y >= 0.0) {
            fallDistance = 0.0;
        } else {
            fallDistance -= allowed.y;
        }
        if (blockedX || blockedY || blockedZ) {
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(blockedX ? 0.0 : motion.x, blockedY ? 0.0 : motion.y, blockedZ ? 0.0 : motion.z);
        }
    }

    /** Clips the movement of a box against the level's solid blocks, axis by axis (Y, X, then Z). */
    public static Vec3 collideBoundingBox(Entity entity, Vec3 movement, AABB box, Level level, List<AABB> shapes) {
        // Always clips Y, then X, then Z; vanilla clips Y first and then takes the horizontal axis
        // with the larger movement first.
        List<AABB> obstacles = new java.util.ArrayList<>(level.getBlockCollisions(box.expandTowards(movement).inflate(1.0E-7)));
        // Only block shapes and the passed shapes are obstacles here; vanilla also collides with
        // the world border.
        obstacles.addAll(shapes);
        double dy = movement.y;
        for (AABB obstacle : obstacles) {
            dy = clipY(obstacle, box, dy);
        }
        box = box.move(0.0, dy, 0.0);
        double dx = movement.x;
        for (AABB obstacle : obstacles) {
            dx = clipX(obstacle, box, dx);
        }
        box = box.move(dx, 0.0, 0.0);
        double dz = movement.z;
        for (AABB obstacle : obstacles) {
            dz = clipZ(obstacle, box, dz);
        }
        return new Vec3(dx, dy, dz);
    }

    private static double clipY(AABB obstacle, AABB box, double dy) {
        if (box.maxX <= obstacle.minX || box.minX >= obstacle.maxX || box.maxZ <= obstacle.minZ || box.minZ >= obstacle.maxZ) {
            return dy;
        }
        if (dy > 0.0 && box.maxY <= obstacle.minY) {
            return Math.min(dy, obstacle.minY - box.maxY);
        }
        if (dy < 0.0 && box.minY >= obstacle.maxY) {
            return Math.max(dy, obstacle.maxY - box.minY);
        }
        return dy;
    }

    private static double clipX(AABB obstacle, AABB box, double dx) {
        if (box.maxY <= obstacle.minY || box.minY >= obstacle.maxY || box.maxZ <= obstacle.minZ || box.minZ >= obstacle.maxZ) {
            return dx;
        }
        if (dx > 0.0 && box.maxX <= obstacle.minX) {
            return Math.min(dx, obstacle.minX - box.maxX);
        }
        if (dx < 0.0 && box.minX >= obstacle.maxX) {
            return Math.max(dx, obstacle.maxX - box.minX);
        }
        return dx;
    }

    private static double clipZ(AABB obstacle, AABB box, double dz) {
        if (box.maxY <= obstacle.minY || box.minY >= obstacle.maxY || box.maxX <= obstacle.minX || box.minX >= obstacle.maxX) {
            return dz;
        }
        if (dz > 0.0 && box.maxZ <= obstacle.minZ) {
            return Math.min(dz, obstacle.minZ - box.maxZ);
        }
        if (dz < 0.0 && box.minZ >= obstacle.maxZ) {
            return Math.max(dz, obstacle.maxZ - box.minZ);
        }
        return dz;
    }
}
