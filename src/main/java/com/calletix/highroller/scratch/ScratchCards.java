/*
 * Holds the weighted prize table for scratch cards and turns one random draw into a prize, which
 * resolveScratch rescales with the configured target RTP before crediting it to the player's
 * wallet.
 */
package com.calletix.highroller.scratch;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * Scratch card math.
 */
public final class ScratchCards {

    public static final long DEFAULT_PRICE = 500;

    /** Prize table; each prize is drawn with the matching weight out of {@link #TOTAL_WEIGHT}. */
    public static final long[] PRIZES = {200, 500, 1000, 2500, 5000, 10000, 100000};
    /**
     * The weights sum to 5,057, so draws of 5,057 to 9,999 out of TOTAL_WEIGHT miss every entry
     * and return 0. The expected raw prize is 4,600,000 / 10,000 = 460, which is 92% of the 500
     * price.
     */
    public static final int[] WEIGHTS = {2200, 1800, 700, 220, 52, 75, 10};
    public static final int TOTAL_WEIGHT = 10000;

    /** RTP of the unscaled prize table at {@link #DEFAULT_PRICE}. */
    public static final double TRUE_RTP_PERCENT = 92.0;

    private ScratchCards() {}

    /** The raw prize draw, unmodified by config; 0 when nothing hits. */
    public static long rollPrize(RandomSource random) {
        // Cumulative walk: with r = 3,000, the first step reaches 2,200 and does not pass r. The
        // second reaches 2,200 + 1,800 = 4,000, which is above 3,000, so the 500 prize is
        // returned.
        int r = random.nextInt(TOTAL_WEIGHT);
        int acc = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            acc += WEIGHTS[i];
            if (r < acc) {
                return PRIZES[i];
            }
        }
        return 0;
    }

    /** Scales a draw to the configured RTP and credits any win. */
    public static long resolveScratch(Player player, RandomSource random) {
        long prize = HighrollerConfig.scalePayout(
                rollPrize(random), HighrollerConfig.SCRATCH_TARGET_RTP.get(), TRUE_RTP_PERCENT);
        if (prize > 0) {
            Highroller.WALLET.credit(player, prize);
        }
        return prize;
    }
}
