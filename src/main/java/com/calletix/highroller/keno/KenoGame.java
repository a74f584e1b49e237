package com.calletix.highroller.keno;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.quest.CasinoAdvancements;

import java.util.Optional;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * Keno math, kept apart from any inventory/network code: the pay table,
 * the draw and the wallet settlement of one round.
 */
public final class KenoGame {

    /** One board's bitmask (bit {@code n} = number {@code n + 1}). Numbers
     *  0-39 live in {@code lo}, numbers 40-79 in {@code hi}. */
    public record Board(long lo, long hi) {
        public static final Board EMPTY = new Board(0L, 0L);

        public boolean has(int n) {
            // n must be 0-79. Example: number 45 is n = 44, which is bit 4 of hi.
            return n < 40 ? (lo & (1L << n)) != 0 : (hi & (1L << (n - 40))) != 0;
        }

        public Board toggle(int n) {
            return n < 40 ? new Board(lo ^ (1L << n), hi)
                          : new Board(lo, hi ^ (1L << (n - 40)));
        }

        public int count() {
            return Long.bitCount(lo) + Long.bitCount(hi);
        }

        /** How many of this board's set cells are also set in {@code other}. */
        public int matches(Board other) {
            return Long.bitCount(lo & other.lo) + Long.bitCount(hi & other.hi);
        }
    }

    public static final int NUMBERS = 80;
    public static final int DRAWN = 20;
    public static final int MAX_PICKS = 10;

    /** {@code PAY10[picks][catches]} is the pay, in <em>tenths</em> of a
     *  stake — scaled ×10 for integer exactness. Index 0 is unused. */
    public static final long[][] PAY10 = {
        {},                                                                     // 0
        {0, 36},                                                                // 1
        {0, 10, 90},                                                            // 2
        {0, 0, 20, 450},                                                        // 3
        {0, 0, 10, 60, 1400},                                                   // 4
        {0, 0, 0, 30, 220, 6000},                                               // 5
        {0, 0, 0, 20, 60, 900, 15_000},                                         // 6
        {0, 0, 0, 10, 30, 240, 3_000, 60_000},                                  // 7
        {0, 0, 0, 0, 20, 120, 900, 15_000, 200_000},                            // 8
        {0, 0, 0, 0, 10, 60, 450, 3_000, 40_000, 500_000},                      // 9
        {0, 0, 0, 0, 0, 20, 250, 1_500, 12_000, 120_000, 2_500_000},            // 10
    };

    /** % return per pick count, for display only — not used to compute a pay. */
    public static final double[] RTP_PERCENT =
            {0, 90.00, 92.09, 90.19, 90.10, 90.48, 90.30, 90.49, 92.32, 91.12, 89.55};

    private KenoGame() {}

    /** The payout for catching {@code catches} of {@code picks}, in whole currency. */
    public static long payoutFor(int picks, int catches, long stake) {
        // Integer division rounds fractional pays down: stake 7 at 1-of-1 is 7 × 36 / 10 = 25, not
        // 25.2. picks must be 1-10 and catches 0 to picks, or the lookup throws.
        return stake * PAY10[picks][catches] / 10;
    }

    /** Draws 20 of the 80 numbers — uniform, independent of the player's picks. */
    public static Board drawNumbers(RandomSource random) {
        Board drawn = Board.EMPTY;
        int count = 0;
        // A number already drawn is rolled again until 20 distinct ones are set. The loop ends
        // because 20 < 80.
        while (count < DRAWN) {
            int n = random.nextInt(NUMBERS);
            if (!drawn.has(n)) {
                drawn = drawn.toggle(n);
                count++;
            }
        }
        return drawn;
    }

    public record Draw(Board drawn, int catches, long stake, long payout) {}

    /**
     * One round: debit the stake, draw the balls, pay out. Returns
     * empty — without taking anything — if the player marked no number,
     * marked too many, or can't cover the stake.
     */
    public static Optional<Draw> resolve(Player player, Board picks,
                                         long stake, RandomSource random) {
        int picksUsed = picks.count();
        // Checked before the debit, so a rejected board costs nothing. This also keeps payoutFor
        // off the empty row 0.
        if (picksUsed < 1 || picksUsed > MAX_PICKS) return Optional.empty();
        // The debit comes before the draw, so a failed debit never draws or credits.
        if (!Highroller.WALLET.debit(player, stake)) return Optional.empty();
        Board drawn = drawNumbers(random);
        int catches = picks.matches(drawn);
        long payout = payoutFor(picksUsed, catches, stake);
        if (payout > 0) Highroller.WALLET.credit(player, payout);
        // Granted on catches alone, whether or not the round paid.
        if (catches >= 5) {
            CasinoAdvancements.grant(player, CasinoAdvancements.KENO_FIVE);
        }
        return Optional.of(new Draw(drawn, catches, stake, payout));
    }
}
