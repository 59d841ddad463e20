// Stand-in for Minecraft's net.minecraft.nbt.Tag (a node of the NBT tree).
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;

    /** The type id NbtIo writes before the tag's payload. */
    byte getId();
}
