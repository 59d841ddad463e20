// Stand-in for Minecraft's net.minecraft.client.particle.Particle: a client-only particle with a
// position, an age and a lifetime.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    protected final ClientLevel level;
    protected double x;
    protected double y;
    protected double z;
    protected int age;
    protected int lifetime;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z, int lifetime) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.lifetime = lifetime;
    }

    public AABB getBoundingBox() {
        return new AABB(x - 0.1, y - 0.1, z - 0.1, x + 0.1, y + 0.1, z + 0.1);
    }

    /**
     * Abstract here, while Minecraft's Particle.tick ages the particle and moves it itself.
     */
    public abstract void tick();

    public int getAge() {
        return age;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void remove() {
        removed = true;
    }
}
