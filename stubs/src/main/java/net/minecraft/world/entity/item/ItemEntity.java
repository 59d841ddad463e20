// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: a dropped item that falls,
// slides and ages.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private int age;
    public final float bobOffs;

    public ItemEntity(Level level, UUID uuid, double x, double y, double z) {
        super(level, uuid, x, y, z, 0.25F, 0.25F);
        this.bobOffs = (float) (getRandom().nextDouble() * Math.PI * 2.0);
    }

    @Override
    public String typeName() {
        return "item";
    }

    public int getAge() {
        return age;
    }

    @Override
    public void clientTick(Entity source) {
        super.clientTick(source);
        age++;
    }

    @Override
    public void tick() {
        super.tick();
        // Never despawns, unlike Minecraft's item entity, which is removed at age 6000.
        age++;
        setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        move(MoverType.SELF, getDeltaMovement());
        double friction = onGround() ? 0.588 : 0.98;
        setDeltaMovement(getDeltaMovement().scale(friction));
    }
}
