// Stand-in for Minecraft's net.minecraft.nbt.ByteTag (also holds booleans as 0/1).
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    @Override
    public byte getId() {
        return TAG_BYTE;
    }
}
