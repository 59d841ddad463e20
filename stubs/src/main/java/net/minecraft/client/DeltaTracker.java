// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: the stand-in renders frames on tick
// boundaries.
package net.minecraft.client;

public class DeltaTracker {
    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return 0.0F;
    }
}
