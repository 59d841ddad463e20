// Stand-in for Minecraft's net.minecraft.world.entity.ExperienceOrb: falls and slides.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public ExperienceOrb(Level level, UUID uuid, double x, double y, double z) {
        super(level, uuid, x, y, z, 0.5F, 0.5F);
    }

    @Override
    public String typeName() {
        return "xp";
    }

    @Override
    public void tick() {
        // No player seeking, merging or ageing here, unlike Minecraft's orb.
        super.tick();
        setDeltaMovement(getDeltaMovement().add(0.0, -0.03, 0.0));
        move(MoverType.SELF, getDeltaMovement());
        double friction = onGround() ? 0.588 : 0.98;
        setDeltaMovement(getDeltaMovement().scale(friction));
    }
}
