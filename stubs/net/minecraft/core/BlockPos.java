/** Stand-in for Minecraft's BlockPos (not available here): an immutable block position, packable into a long. */
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.world.phys.Vec3;

/**
 * betweenClosed hands out a new BlockPos on every step. The game reuses one mutable position that
 * changes on each next(), so positions kept from the loop are independent here, while in the game
 * they need immutable(). There is no immutable() here.
 */
public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    // The vanilla packing: 26 bits x, 26 bits z, 12 bits y.
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static long asLong(int x, int y, int z) {
        long mask = (1L << XZ_BITS) - 1;
        return ((x & mask) << (XZ_BITS + Y_BITS)) | ((z & mask) << Y_BITS) | (y & ((1L << Y_BITS) - 1));
    }

    public static BlockPos of(long packed) {
        int x = (int) (packed << 0 >> (XZ_BITS + Y_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        int z = (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        return new BlockPos(x, y, z);
    }

    /** Every position of the box between the two corners (inclusive), x fastest, then y, then z; each a new BlockPos. */
    public static Iterable<BlockPos> betweenClosed(int x1, int y1, int z1, int x2, int y2, int z2) {
        int minX = Math.min(x1, x2), minY = Math.min(y1, y2), minZ = Math.min(z1, z2);
        long dx = Math.abs((long) x2 - x1) + 1, dy = Math.abs((long) y2 - y1) + 1, dz = Math.abs((long) z2 - z1) + 1;
        return () -> new Iterator<>() {
            private long index;

            @Override
            public boolean hasNext() {
                return index < dx * dy * dz;
            }

            @Override
            public BlockPos next() {
                if (!hasNext()) throw new NoSuchElementException();
                long i = index++;
                return new BlockPos(minX + (int) (i % dx), minY + (int) (i / dx % dy), minZ + (int) (i / (dx * dy)));
            }
        };
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos offset(Vec3i v) {
        return offset(v.getX(), v.getY(), v.getZ());
    }

    public BlockPos relative(Direction d) {
        return relative(d, 1);
    }

    public BlockPos relative(Direction d, int n) {
        return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n);
    }

    public BlockPos above() {
        return above(1);
    }

    public BlockPos above(int n) {
        return offset(0, n, 0);
    }

    public BlockPos below() {
        return below(1);
    }

    public BlockPos below(int n) {
        return offset(0, -n, 0);
    }

    public BlockPos east() {
        return relative(Direction.EAST);
    }

    public Vec3 getCenter() {
        return Vec3.atCenterOf(this);
    }
}
