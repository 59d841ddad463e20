// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack: a stack of poses that only translate.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(0.0, 0.0, 0.0));
    }

    public void pushPose() {
        poses.addLast(last());
    }

    public void popPose() {
        if (poses.size() == 1) {
            throw new IllegalStateException("Pose stack underflow: popPose without pushPose");
        }
        poses.removeLast();
    }

    public void translate(double x, double y, double z) {
        Pose last = poses.removeLast();
        poses.addLast(new Pose(last.x + x, last.y + y, last.z + z));
    }

    public Pose last() {
        return poses.getLast();
    }

    /** A translation, added to the positions of the vertices given with it. */
    public record Pose(double x, double y, double z) {
    }
}
