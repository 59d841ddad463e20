// Stand-in for Minecraft's net.minecraft.world.entity.WalkAnimationState.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    /**
     * Smoothing is fixed at 0.4 here; Minecraft takes it as an argument.
     */
    public void update(float distance) {
        speedOld = speed;
        speed += (Math.min(distance * 4.0F, 1.0F) - speed) * 0.4F;
        position += speed;
    }

    public float speed(float partialTick) {
        return speedOld + (speed - speedOld) * partialTick;
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }
}
