// Stand-in for Minecraft's net.minecraft.world.entity.monster.Zombie.
package net.minecraft.world.entity.monster;

import java.util.UUID;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Zombie extends Mob {
    public Zombie(Level level, UUID uuid, double x, double y, double z) {
        super(level, uuid, x, y, z, 0.6F, 1.95F, 0.08);
    }

    @Override
    public String typeName() {
        return "zombie";
    }
}
