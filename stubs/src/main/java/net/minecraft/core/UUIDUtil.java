// Stand-in for Minecraft's net.minecraft.core.UUIDUtil (UUID <-> 4 ints, most significant first).
package net.minecraft.core;

import java.util.UUID;

public final class UUIDUtil {
    private UUIDUtil() {
    }

    public static int[] uuidToIntArray(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    public static UUID uuidFromIntArray(int[] values) {
        // Rejects any length but 4; Minecraft's reads just the first four ints.
        if (values.length != 4) {
            throw new IllegalArgumentException("A UUID needs 4 ints, got " + values.length);
        }
        return new UUID(
                (long) values[0] << 32 | values[1] & 0xFFFFFFFFL,
                (long) values[2] << 32 | values[3] & 0xFFFFFFFFL
        );
    }
}
