// Stand-in for Minecraft's net.minecraft.world.entity.boss.enderdragon.EndCrystal: its spin and bob
// follow its own tick counter.
package net.minecraft.world.entity.boss.enderdragon;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EndCrystal extends Entity {
    public int time;

    public EndCrystal(Level level, UUID uuid, double x, double y, double z) {
        super(level, uuid, x, y, z, 2.0F, 2.0F);
    }

    @Override
    public String typeName() {
        return "crystal";
    }

    @Override
    public void tick() {
        super.tick();
        time++;
    }

    @Override
    public void clientTick(Entity source) {
        super.clientTick(source);
        time++;
    }
}
