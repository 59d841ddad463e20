// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag.
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) {
        // This stub copies the array here, and getAsIntArray copies it again; vanilla keeps the
        // caller's array and hands it back as it is.
        this.values = values.clone();
    }

    public int size() {
        return values.length;
    }

    public int[] getAsIntArray() {
        return values.clone();
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IntArrayTag tag && Arrays.equals(values, tag.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
