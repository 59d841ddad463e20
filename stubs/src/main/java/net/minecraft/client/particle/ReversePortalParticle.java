// Stand-in for Minecraft's net.minecraft.client.particle.ReversePortalParticle: drifts outward, faster
// as it ages.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class ReversePortalParticle extends PortalParticle {
    /**
     * Keeps PortalParticle's lifetime, whereas vanilla sets this particle's lifetime to 60 or 61
     * ticks.
     */
    public ReversePortalParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    @Override
    public void tick() {
        if (this.age++ >= this.lifetime) {
            remove();
            return;
        }
        float progress = (float) this.age / (float) this.lifetime;
        normalizedAge = progress;
        x += xd * progress;
        y += yd * progress;
        z += zd * progress;
    }
}
