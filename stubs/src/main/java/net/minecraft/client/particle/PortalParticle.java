// Stand-in for Minecraft's net.minecraft.client.particle.PortalParticle: drifts back to where it was
// spawned along its motion; its tick ages it and keeps the normalised age in a local, as vanilla does.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class PortalParticle extends Particle {
    private final double xStart;
    private final double yStart;
    private final double zStart;
    protected final double xd;
    protected final double yd;
    protected final double zd;
    protected float normalizedAge;

    public PortalParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, 40);
        this.xStart = x;
        this.yStart = y;
        this.zStart = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public float normalizedAge() {
        return normalizedAge;
    }

    @Override
    public void tick() {
        if (this.age++ >= this.lifetime) {
            remove();
            return;
        }
        float progress = (float) this.age / (float) this.lifetime;
        normalizedAge = progress;
        float eased = 1.0F - (-progress + progress * progress * 2.0F);
        x = xStart + xd * eased;
        y = yStart + yd * eased + (1.0F - progress);
        z = zStart + zd * eased;
    }
}
