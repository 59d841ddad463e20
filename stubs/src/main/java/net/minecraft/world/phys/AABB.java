// Stand-in for Minecraft's net.minecraft.world.phys.AABB (axis-aligned box).
package net.minecraft.world.phys;

/**
 * Unlike Minecraft's AABB, this stub overrides neither equals nor hashCode, so two boxes with the
 * same corners compare unequal and hash apart.
 */
public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB move(Vec3 offset) {
        return move(offset.x, offset.y, offset.z);
    }

    public AABB inflate(double dx, double dy, double dz) {
        return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB inflate(double amount) {
        return inflate(amount, amount, amount);
    }

    public AABB expandTowards(Vec3 offset) {
        return expandTowards(offset.x, offset.y, offset.z);
    }

    public AABB expandTowards(double dx, double dy, double dz) {
        return new AABB(
                minX + Math.min(0.0, dx), minY + Math.min(0.0, dy), minZ + Math.min(0.0, dz),
                maxX + Math.max(0.0, dx), maxY + Math.max(0.0, dy), maxZ + Math.max(0.0, dz));
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX
                && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2.0, (minY + maxY) / 2.0, (minZ + maxZ) / 2.0);
    }
}
