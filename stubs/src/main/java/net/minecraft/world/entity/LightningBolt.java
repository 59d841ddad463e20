// Stand-in for Minecraft's net.minecraft.world.entity.LightningBolt: strikes the entities next to it
// through Entity.thunderHit on its first tick, then disappears.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    public LightningBolt(Level level, double x, double y, double z) {
        super(level, UUID.randomUUID(), x, y, z, 0.0F, 0.0F);
    }

    @Override
    public String typeName() {
        return "lightning";
    }

    @Override
    public void tick() {
        super.tick();
        // Strikes only once, on its first tick, and lights no fire, whereas Minecraft's bolt also
        // sets blocks around it alight.
        if (tickCount == 1 && level() instanceof ServerLevel serverLevel) {
            for (Entity entity : serverLevel.getEntitiesOfClass(Entity.class, getBoundingBox().inflate(3.0),
                    entity -> entity != this)) {
                entity.thunderHit(serverLevel, this);
            }
        }
        if (tickCount >= 2) {
            discard();
        }
    }
}
