/** Stand-in for Minecraft's legacy random source (not available here): a RandomSource over java.util.Random, same stream for the same seed. */
package net.minecraft.util;

import java.util.Random;

import net.minecraft.world.level.levelgen.PositionalRandomFactory;

final class JavaRandomSource implements RandomSource {
    private final Random random;

    JavaRandomSource(long seed) {
        this.random = new Random(seed);
    }

    @Override
    public RandomSource fork() {
        return new JavaRandomSource(random.nextLong());
    }

    /** Positional forks are for world generation, which the stand-in does not do. */
    @Override
    public PositionalRandomFactory forkPositional() {
        throw new UnsupportedOperationException("forkPositional is not part of the stand-in");
    }

    @Override
    public void setSeed(long seed) {
        random.setSeed(seed);
    }

    @Override
    public int nextInt() {
        return random.nextInt();
    }

    @Override
    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    @Override
    public long nextLong() {
        return random.nextLong();
    }

    @Override
    public boolean nextBoolean() {
        return random.nextBoolean();
    }

    @Override
    public float nextFloat() {
        return random.nextFloat();
    }

    @Override
    public double nextDouble() {
        return random.nextDouble();
    }

    @Override
    public double nextGaussian() {
        return random.nextGaussian();
    }
}
