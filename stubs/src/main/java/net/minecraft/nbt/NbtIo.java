// Stand-in for Minecraft's net.minecraft.nbt.NbtIo (gzip over this stand-in's own binary layout).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Layout: a tag is its type id byte then its payload. A compound's payload is (id, name, payload)
 * entries ended by a 0 byte; a list's is a count then whole tags; an int array's a count then ints.
 */
public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(
                new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            writeTag(tag, out);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(
                new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            if (readTag(in) instanceof CompoundTag compound) {
                return compound;
            }
            throw new IOException("Root tag is not a compound in " + file);
        }
    }

    private static void writeTag(Tag tag, DataOutput out) throws IOException {
        // Vanilla writes an empty name after the root tag's id, but no name follows here, so these
        // files cannot be read by vanilla's reader, nor vanilla's by this one.
        out.writeByte(tag.getId());
        writePayload(tag, out);
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case ByteTag t -> out.writeByte(t.value());
            case IntTag t -> out.writeInt(t.value());
            case DoubleTag t -> out.writeDouble(t.value());
            case StringTag t -> out.writeUTF(t.value());
            case IntArrayTag t -> {
                int[] values = t.getAsIntArray();
                out.writeInt(values.length);
                for (int value : values) {
                    out.writeInt(value);
                }
            }
            // Vanilla writes one element type id before the count, then bare payloads; here each
            // element carries its own id.
            case ListTag t -> {
                out.writeInt(t.size());
                for (int i = 0; i < t.size(); i++) {
                    writeTag(t.get(i), out);
                }
            }
            case CompoundTag t -> {
                for (String key : t.keySet()) {
                    Tag child = t.get(key);
                    out.writeByte(child.getId());
                    out.writeUTF(key);
                    writePayload(child, out);
                }
                out.writeByte(0);
            }
            default -> throw new IOException("Unknown tag type " + tag.getClass().getName());
        }
    }

    private static Tag readTag(DataInput in) throws IOException {
        return readPayload(in.readByte(), in);
    }

    private static Tag readPayload(byte id, DataInput in) throws IOException {
        return switch (id) {
            case Tag.TAG_BYTE -> new ByteTag(in.readByte());
            case Tag.TAG_INT -> new IntTag(in.readInt());
            case Tag.TAG_DOUBLE -> new DoubleTag(in.readDouble());
            case Tag.TAG_STRING -> new StringTag(in.readUTF());
            case Tag.TAG_INT_ARRAY -> {
                int[] values = new int[count(in)];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readInt();
                }
                yield new IntArrayTag(values);
            }
            case Tag.TAG_LIST -> {
                ListTag list = new ListTag();
                for (int i = count(in); i > 0; i--) {
                    list.add(readTag(in));
                }
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (byte child = in.readByte(); child != 0; child = in.readByte()) {
                    compound.put(in.readUTF(), readPayload(child, in));
                }
                yield compound;
            }
            default -> throw new IOException("Unknown tag type id " + id);
        };
    }

    private static int count(DataInput in) throws IOException {
        int count = in.readInt();
        // This stub caps a count at 1 << 24 (16777216) and has no nesting limit; vanilla instead
        // charges every read against a size and depth quota.
        if (count < 0 || count > 1 << 24) {
            throw new IOException("Bad element count " + count);
        }
        return count;
    }
}
