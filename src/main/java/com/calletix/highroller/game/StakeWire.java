package com.calletix.highroller.game;

import java.util.ArrayList;
import java.util.List;

/**
 * Stake amounts carried in menu button ids: any id from BTN_STAKE_TO_BASE upward sets the
 * stake to id - BTN_STAKE_TO_BASE. Amounts are capped at MAX_ENCODABLE so the id stays
 * within int range. Also holds the stake ladder helpers (clamping, snapping, presets).
 */
public final class StakeWire {
    private StakeWire() {}

    public static final int BTN_STAKE_TO_BASE = 1_000_000;
    /** Largest amount that still fits in an int id above BTN_STAKE_TO_BASE. */
    public static final long MAX_ENCODABLE = 2_146_483_647L;

    public static boolean isStakeSet(int id) {
        return id >= BTN_STAKE_TO_BASE;
    }

    public static long amountOf(int id) {
        // Inverse of encode for any id where isStakeSet holds.
        return id - (long) BTN_STAKE_TO_BASE;
    }

    public static int encode(long amount) {
        // Negatives encode as 0, and anything larger than MAX_ENCODABLE as MAX_ENCODABLE.
        long capped = Math.max(0, Math.min(amount, MAX_ENCODABLE));
        return BTN_STAKE_TO_BASE + (int) capped;
    }

    /** Clamps amount to [minStake, maxStake]; minStake wins when maxStake is below it. */
    public static long clamp(long amount, long minStake, long maxStake) {
        // Clamp to [10, 500] turns 7 into 10 and 900 into 500. Clamp to [10, 5] gives 10 for any
        // amount.
        return Math.max(minStake, Math.min(amount, Math.max(minStake, maxStake)));
    }

    /** The ladder step at this value: 1 under 100, x10 per order of magnitude up to
     *  100,000, then divided by 10 until the range holds at least 20 steps. */
    public static long snapStep(long value, long minStake, long maxStake) {
        long span = Math.max(1, maxStake - minStake);
        long step = value < 100 ? 1
                  : value < 1_000 ? 10
                  : value < 10_000 ? 100
                  : value < 100_000 ? 1000
                  : value < 1_000_000 ? 10_000 : 100_000;
        while (step > 1 && span < step * 20) step /= 10;
        return step;
    }

    /** Rounds a raw value to the nearest step at its magnitude, clamped to [min, max]. */
    public static long snap(long raw, long minStake, long maxStake) {
        long step = snapStep(raw, minStake, maxStake);
        // Raw 2540 with step 100 rounds to 2500, then gets clamped to the range.
        long snapped = Math.round((double) raw / step) * step;
        return clamp(snapped, minStake, maxStake);
    }

    /** Round numbers for the chip row: min, the 1 and 5 of each decade strictly between
     *  min and max, and max, evenly sampled down to at most six. */
    public static long[] presets(long min, long max) {
        if (max <= min) return new long[]{min};
        List<Long> ladder = new ArrayList<>();
        ladder.add(min);
        // Min 10 and max 1000 yield 10, 50, 100, 500, 1000. Only values strictly between the ends
        // are added.
        for (long decade = 1; decade < max; decade *= 10) {
            for (long v : new long[]{decade, decade * 5}) {
                if (v > min && v < max) ladder.add(v);
            }
            // next decade would overflow long and wrap the loop negative
            if (decade > Long.MAX_VALUE / 10) break;
        }
        ladder.add(max);
        // subsample to at most 6 chips, always keeping the ladder's own ends
        int n = Math.min(6, ladder.size());
        long[] out = new long[n];
        for (int i = 0; i < n; i++) {
            // Index i * (size - 1) / (n - 1) hits both ends. For 1 to 1,000,000 (13 rungs) this
            // keeps 1, 10, 500, 5000, 50000, 1000000.
            out[i] = ladder.get((int) Math.round((double) i * (ladder.size() - 1) / (n - 1)));
        }
        return out;
    }
}
