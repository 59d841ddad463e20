// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf: a growable byte buffer with
// the reads and writes the payload codecs use (big-endian, var-ints, UTF-8 strings).
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class RegistryFriendlyByteBuf {
    private static final int MAX_STRING_BYTES = 32767 * 3;
    private byte[] bytes;
    private int writerIndex;
    private int readerIndex;

    public RegistryFriendlyByteBuf() {
        this(new byte[64], 0);
    }

    public RegistryFriendlyByteBuf(byte[] content) {
        this(content.clone(), content.length);
    }

    private RegistryFriendlyByteBuf(byte[] bytes, int writerIndex) {
        this.bytes = bytes;
        this.writerIndex = writerIndex;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, writerIndex);
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public void writeByte(int value) {
        if (writerIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        }
        bytes[writerIndex++] = (byte) value;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("Read past the end of the buffer (" + writerIndex + " bytes)");
        }
        return bytes[readerIndex++];
    }

    private void writeBytes(byte[] values) {
        for (byte value : values) {
            writeByte(value);
        }
    }

    private byte[] readBytes(int count) {
        byte[] values = new byte[count];
        for (int i = 0; i < count; i++) {
            values[i] = readByte();
        }
        return values;
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte part = readByte();
            value |= (part & 0x7F) << shift;
            if ((part & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    public void writeLong(long value) {
        writeBytes(ByteBuffer.allocate(8).putLong(value).array());
    }

    public long readLong() {
        return ByteBuffer.wrap(readBytes(8)).getLong();
    }

    public void writeUUID(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public void writeDouble(double value) {
        writeLong(Double.doubleToLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public void writeFloat(float value) {
        writeBytes(ByteBuffer.allocate(4).putFloat(value).array());
    }

    public float readFloat() {
        return ByteBuffer.wrap(readBytes(4)).getFloat();
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    /**
     * Writes a string of any length; vanilla throws when a string is longer than 32767 characters.
     */
    public void writeUtf(String value) {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf8.length);
        writeBytes(utf8);
    }

    public String readUtf() {
        int length = readVarInt();
        // Checks only the byte length (at most 32767 * 3); vanilla also rejects a decoded string
        // longer than 32767 characters.
        if (length < 0 || length > MAX_STRING_BYTES || length > readableBytes()) {
            throw new IllegalArgumentException("Invalid string length " + length);
        }
        return new String(readBytes(length), StandardCharsets.UTF_8);
    }
}
