// Stand-in for Minecraft's net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import java.util.UUID;

import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's fireball, it does not explode on impact.
 */
public class LargeFireball extends AbstractHurtingProjectile {
    public LargeFireball(Level level, UUID uuid, double x, double y, double z) {
        super(level, uuid, x, y, z);
    }

    @Override
    public String typeName() {
        return "fireball";
    }
}
