// Stand-in for Minecraft's net.minecraft.world.entity.projectile.hurtingprojectile.AbstractHurtingProjectile:
// flies along its motion without gravity, accelerating slightly, until it hits a block.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Entity {
    private static final double ACCELERATION = 0.1;
    private static final double INERTIA = 0.95;

    protected AbstractHurtingProjectile(Level level, UUID uuid, double x, double y, double z) {
        super(level, uuid, x, y, z, 1.0F, 1.0F);
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        setPos(position().add(motion));
        // Only blocks end its flight, while Minecraft's hurting projectile also collides with
        // entities.
        if (!level().noCollision(this, getBoundingBox())) {
            discard();
            return;
        }
        setDeltaMovement(motion.add(motion.normalize().scale(ACCELERATION)).scale(INERTIA));
    }
}
