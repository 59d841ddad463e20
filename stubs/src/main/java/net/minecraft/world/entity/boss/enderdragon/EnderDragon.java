// Stand-in for Minecraft's net.minecraft.world.entity.boss.enderdragon.EnderDragon: hovers and flaps
// its wings, the flap advancing each tick.
package net.minecraft.world.entity.boss.enderdragon;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob {
    public float flapTime;
    public float oFlapTime;

    public EnderDragon(Level level, UUID uuid, double x, double y, double z) {
        super(level, uuid, x, y, z, 16.0F, 8.0F, 0.0);
        noPhysics = true;
    }

    @Override
    public String typeName() {
        return "dragon";
    }

    /**
     * Skips all movement and AI, whereas Minecraft's dragon flies through its phases.
     */
    @Override
    public void tick() {
        tickCount++;
        advanceFlap();
    }

    @Override
    public void clientTick(Entity source) {
        super.clientTick(source);
        advanceFlap();
    }

    private void advanceFlap() {
        oFlapTime = flapTime;
        flapTime += 0.1F;
    }
}
