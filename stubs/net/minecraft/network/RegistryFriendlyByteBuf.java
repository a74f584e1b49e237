/** Stand-in for Minecraft's RegistryFriendlyByteBuf (not available here): a growable byte buffer read back in write order. */
package net.minecraft.network;

import java.util.Arrays;

import net.minecraft.core.BlockPos;

public class RegistryFriendlyByteBuf {
    private byte[] bytes = new byte[32];
    private int writerIndex;
    private int readerIndex;

    /**
     * Takes no backing buffer or registry access; vanilla wraps a Netty ByteBuf together with a
     * RegistryAccess.
     */
    public RegistryFriendlyByteBuf() {}

    public RegistryFriendlyByteBuf writeInt(int value) {
        ensure(4);
        for (int shift = 24; shift >= 0; shift -= 8) bytes[writerIndex++] = (byte) (value >>> shift);
        return this;
    }

    public int readInt() {
        if (readerIndex + 4 > writerIndex) throw new IndexOutOfBoundsException("readInt past the end of the buffer");
        int value = 0;
        for (int i = 0; i < 4; i++) value = (value << 8) | (bytes[readerIndex++] & 0xFF);
        return value;
    }

    public RegistryFriendlyByteBuf writeLong(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public long readLong() {
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    public RegistryFriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    private void ensure(int more) {
        if (writerIndex + more > bytes.length) bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + more));
    }
}
