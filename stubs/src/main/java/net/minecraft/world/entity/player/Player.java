// Stand-in for Minecraft's net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final String name;

    protected Player(Level level, String name, UUID uuid, double x, double y, double z) {
        super(level, uuid, x, y, z, 0.6F, 1.8F, 0.1);
        this.name = name;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public String getScoreboardName() {
        return name;
    }

    @Override
    public String typeName() {
        return "player " + name;
    }
}
