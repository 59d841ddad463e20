// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag (named tags; lenient numeric getters).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import com.mojang.serialization.Codec;

public final class CompoundTag implements Tag {
    /** Identity codec: encodes a compound as itself, decodes only a compound. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public CompoundTag decode(Tag tag) {
            if (tag instanceof CompoundTag compound) {
                return compound;
            }
            throw new IllegalArgumentException("Not a compound tag: " + tag);
        }

        @Override
        public Tag encode(CompoundTag value) {
            return Objects.requireNonNull(value, "value");
        }
    };

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public void put(String key, Tag tag) {
        tags.put(Objects.requireNonNull(key, "key"), Objects.requireNonNull(tag, "tag"));
    }

    public void putInt(String key, int value) {
        put(key, new IntTag(value));
    }

    public void putDouble(String key, double value) {
        put(key, new DoubleTag(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    public void putString(String key, String value) {
        put(key, new StringTag(value));
    }

    /** The tag under {@code key}, or null. */
    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public Optional<Integer> getInt(String key) {
        return number(key).map(value -> value instanceof Double d ? (int) Math.floor(d) : value.intValue());
    }

    public int getIntOr(String key, int fallback) {
        return getInt(key).orElse(fallback);
    }

    public Optional<Double> getDouble(String key) {
        return number(key).map(Number::doubleValue);
    }

    /** Any numeric tag: true when non-zero. */
    public Optional<Boolean> getBoolean(String key) {
        return number(key).map(value -> value.doubleValue() != 0.0);
    }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof StringTag tag ? Optional.of(tag.value()) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /**
     * Only byte, int and double tags count as numbers here; Minecraft's numeric getters accept any
     * numeric tag type.
     */
    private Optional<Number> number(String key) {
        return switch (tags.get(key)) {
            case ByteTag tag -> Optional.of(tag.value());
            case IntTag tag -> Optional.of(tag.value());
            case DoubleTag tag -> Optional.of(tag.value());
            case null, default -> Optional.empty();
        };
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag compound && tags.equals(compound.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Gives the map's Java text, not the SNBT form Minecraft's toString prints.
        return tags.toString();
    }
}
