// Stand-in for Minecraft's net.minecraft.nbt.ListTag (elements may be of mixed types here).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ListTag implements Tag {
    private final List<Tag> elements = new ArrayList<>();

    public void add(Tag tag) {
        elements.add(Objects.requireNonNull(tag, "tag"));
    }

    public int size() {
        return elements.size();
    }

    public Tag get(int index) {
        return elements.get(index);
    }

    /** The compound at {@code index}, or a new empty one when out of range or not a compound. */
    public CompoundTag getCompoundOrEmpty(int index) {
        if (index >= 0 && index < elements.size() && elements.get(index) instanceof CompoundTag compound) {
            return compound;
        }
        return new CompoundTag();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListTag list && elements.equals(list.elements);
    }

    @Override
    public int hashCode() {
        return elements.hashCode();
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
