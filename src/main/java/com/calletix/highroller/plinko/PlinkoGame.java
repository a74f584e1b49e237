package com.calletix.highroller.plinko;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.quest.CasinoAdvancements;

import java.util.Optional;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * Plinko-style drop game: a single puck falls through {@link #ROWS} rows of pegs.
 * At each row it bounces left or right with equal odds, which produces a
 * binomial distribution over {@link #BUCKETS} buckets (C(12, k) / 4096
 * probability for bucket k).
 *
 * <p>{@link Risk} selects a per-bucket pay table in tenths of the stake. Both the
 * payouts and the displayed RTP are computed from {@link Risk#payTenths}.
 *
 * <p>The ball's trajectory (an N-bit bounce mask) is determined at launch so the
 * landing can be replayed visually. Payout is settled by the chosen risk's pay table.
 */
public final class PlinkoGame {

    public static final int ROWS = 12;
    public static final int BUCKETS = 13;

    /** Pascal's triangle row {@code ROWS}: path counts for each bucket. */
    public static final int[] PATHS = {1, 12, 66, 220, 495, 792, 924, 792, 495, 220, 66, 12, 1};
    /** Sum of {@link #PATHS} = 2^{@link #ROWS}. */
    public static final int TOTAL_PATHS = 1 << ROWS;

    /**
     * Per-bucket pay tables, in TENTHS of the stake. Each row's multipliers are
     * written beside its tenths values.
     */
    public enum Risk {
        /** RTP 93.56%, max 8x, min 0.7x. */
        LOW("Low",    80,30,15,11,10,9,7,9,10,11,15,30, 80),      // 8/3/1.5/1.1/1/0.9/0.7/0.9/1/1.1/1.5/3/8
        /** RTP 92.92%, max 100x, min 0.4x. */
        MEDIUM("Medium", 1000,100,30,15,10,6,4,6, 10,15,30,100,1000), // 100/10/3/1.5/1/0.6/0.4/0.6/1/1.5/3/10/100
        /** RTP 92.60%, max 850x, min 0x. */
        HIGH("High",  8500, 135,40,12,4,2,0,2,4,12,40,135,8500);  // 850/13.5/4/1.2/0.4/0.2/0/0.2/0.4/1.2/4/13.5/850

        public final String label;
        /** Pay multiplier in TENTHS, indexed by bucket. */
        public final int[] payTenths;
        public static final Risk[] ALL = values();

        Risk(String label, int... p) {
            this.label = label;
            this.payTenths = p;
        }

        /** The exact expected return this pay table produces, in percent. */
        public double exactRtpPercent() {
            // Weights each bucket's pay by how many of the 4096 paths reach it; for example, the
            // LOW edge bucket adds 1 × 80.
            long num = 0;
            for (int k = 0; k < BUCKETS; k++) num += (long) PATHS[k] * payTenths[k];
            // Divide by the path count, and by 10 for the tenths denominator.
            return 100.0 * num / (TOTAL_PATHS * 10.0);
        }
    }

    private PlinkoGame() {}

    /**
     * Pays out for a landing in {@code bucket} at {@code risk}:
     * {@code stake * payTenths / 10}, rounded down.
     */
    public static long basePayout(Risk risk, int bucket, long stake) {
        // Integer division rounds down. A stake of 15 at 1.5x (15 tenths) pays 225 / 10 = 22, and
        // a stake of 100 in the LOW middle bucket (7 tenths) pays 70.
        return stake * risk.payTenths[bucket] / 10L;
    }

    /** "2.5x", "0.8x", etc from a tenths-based multiplier. */
    public static String payLabel(int tenths) {
        // 0 gives "0" with no x, 80 gives "8x" and 15 gives "1.5x".
        return tenths == 0 ? "0" : tenths % 10 == 0
                ? (tenths / 10) + "x"
                : (tenths / 10.0) + "x";
    }

    /** Result of dropping a single ball. */
    public record DropResult(int path, int bucket, Risk risk, long stake, long payout) {
        public boolean win() {
            return payout > 0;
        }
    }

    /**
     * Resolves a drop: debits {@code stake}, rolls a uniform random N-bit bounce
     * mask (each bit = 50% right), buckets by popcount, pays out per {@code risk}.
     * Returns empty when the player can't cover the stake.
     */
    public static Optional<DropResult> resolve(Player player, Risk risk, long stake, RandomSource random) {
        // When the debit is refused nothing below runs, so there is no roll, credit or
        // advancement.
        if (!Highroller.WALLET.debit(player, stake)) return Optional.empty();
        // Uniform random N-bit mask; ROWS=12 fits in an int.
        int path = random.nextInt(TOTAL_PATHS);
        // Bucket = number of right bounces; for example, mask 0b000000000101 lands in bucket 2.
        int bucket = Integer.bitCount(path);
        long payout = basePayout(risk, bucket, stake);

        // A zero-pay bucket credits nothing, and the stake stays debited.
        if (payout > 0) Highroller.WALLET.credit(player, payout);
        // Either outermost bucket (0 or 12) grants the advancement, whatever the risk or payout.
        if (bucket == 0 || bucket == BUCKETS - 1) {
            CasinoAdvancements.grant(player, CasinoAdvancements.PLINKO_EDGE);
        }
        return Optional.of(new DropResult(path, bucket, risk, stake, payout));
    }
}
