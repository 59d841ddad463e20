// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer: takes vertices element by element.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    /**
     * This stub only adds the pose's offset to the position, while Minecraft transforms the point
     * by the pose's full matrix.
     */
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex((float) (pose.x() + x), (float) (pose.y() + y), (float) (pose.z() + z));
    }
}
