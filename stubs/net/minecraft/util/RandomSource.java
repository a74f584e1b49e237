/** Stand-in for Minecraft's RandomSource (not available here): the random-number interface; create(seed) gives java.util.Random's stream. */
package net.minecraft.util;

import net.minecraft.world.level.levelgen.PositionalRandomFactory;

/**
 * Lacks vanilla's default helpers such as nextIntBetweenInclusive.
 */
public interface RandomSource {
    static RandomSource create() {
        return new JavaRandomSource(new java.util.Random().nextLong());
    }

    static RandomSource create(long seed) {
        return new JavaRandomSource(seed);
    }

    RandomSource fork();

    PositionalRandomFactory forkPositional();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();
}
