package com.calletix.highroller.gametest;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;

/**
 * A {@link RandomSource} that plays back a FIFO script of bounded draws
 * before falling back to a fixed-seed generator.
 *
 * <p>Every script value is checked against the bound of the draw it serves:
 * a mis-scripted test fails loudly here instead of silently producing a value
 * the real generator could never have produced.
 */
public class ScriptedRandom implements RandomSource {
  /**
   * Values are added at the tail and polled from the head, so the script plays in the order it was
   * fed.
   */
  private final Deque<Integer> queue = new ArrayDeque<>();
  /**
   * The fixed seed makes every unscripted draw repeat from run to run.
   */
  private final RandomSource fallback = RandomSource.create(0xFACADE);

  /** Queue raw bounded values for upcoming {@code nextInt} calls, in order. */
  public ScriptedRandom feed(int... values) {
    for (int v : values) queue.add(v);
    return this;
  }

  /** One dealt card: queues {@code 0}, then {@code rank - 1}. */
  public ScriptedRandom card(int rank) {
    // Rank 1 queues 0. Rank 0 would queue -1, which the next nextInt(bound) rejects.
    queue.add(0);
    queue.add(rank - 1);
    return this;
  }

  public boolean exhausted() {
    return queue.isEmpty();
  }

  @Override
  public int nextInt(int bound) {
    // Only nextInt(bound) consumes the script. Every other draw below goes straight to the
    // fallback.
    Integer scripted = queue.poll();
    if (scripted != null) {
      // poll has already removed the bad value, so it is gone from the queue even when this
      // throws.
      if (scripted < 0 || scripted >= bound) {
        throw new IllegalStateException(
            "scripted value " + scripted + " out of bound " + bound);
      }
      return scripted;
    }
    return fallback.nextInt(bound);
  }

  @Override
  public RandomSource fork() {
    // Forks come from the fallback and never see the scripted queue.
    return fallback.fork();
  }

  @Override
  public PositionalRandomFactory forkPositional() {
    return fallback.forkPositional();
  }

  @Override
  public void setSeed(long seed) {
    fallback.setSeed(seed);
  }

  @Override
  public int nextInt() {
    return fallback.nextInt();
  }

  @Override
  public long nextLong() {
    return fallback.nextLong();
  }

  @Override
  public boolean nextBoolean() {
    return fallback.nextBoolean();
  }

  @Override
  public float nextFloat() {
    return fallback.nextFloat();
  }

  @Override
  public double nextDouble() {
    return fallback.nextDouble();
  }

  @Override
  public double nextGaussian() {
    return fallback.nextGaussian();
  }
}
