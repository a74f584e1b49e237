/*
 * Defines the 23 sic bo bets as plain int codes, decides from three dice whether a bet wins and
 * what it pays, and plays one roll against the player's wallet. Codes 0-2 are Small, Big and Any
 * triple, codes 3-8 are the six specific triples, and codes 9-22 are the totals 4 to 17. wins,
 * paysToOne and typeName all map a code back to its meaning with the same offsets. resolve debits
 * the stake before rolling, credits stake plus winnings on a hit, and returns the dice in a Roll.
 */
package com.calletix.highroller.sicbo;

import com.calletix.highroller.Highroller;

import java.util.Optional;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * Sic Bo rules: three dice, one bet per roll.
 */
public final class SicBoGame {

    // ---- bet types ---------------------------------------------------------

    /** Total 4-10, never a triple. */
    public static final int SMALL = 0;
    /** Total 11-17, never a triple. */
    public static final int BIG = 1;
    /** Any triple. */
    public static final int ANY_TRIPLE = 2;

    /** Triples 1-1-1 .. 6-6-6 start at this index. */
    public static final int TRIPLE_BASE = 3;
    /** Totals 4 .. 17 start at this index. */
    public static final int TOTAL_BASE = 9;

    /**
     * TOTAL_BASE plus the fourteen totals 4 .. 17 gives 9 + 14 = 23, so the valid codes are 0 ..
     * 22.
     */
    public static final int TYPE_COUNT = 23;

    /**
     * Pays-to-one for the totals 4 .. 17.
     */
    private static final int[] TOTAL_PAYS = {
            60, 30, 17, 12, 8, 6, 6, 6, 6, 8, 12, 17, 30, 60
    };

    private SicBoGame() {}

    /**
     * One resolved roll.
     *
     * @param payout credited total: stake x (1 + pays-to-one), 0 on a loss
     */
    public record Roll(int d1, int d2, int d3, int bet, long stake, long payout) {
        public int total() {
            return d1 + d2 + d3;
        }

        public boolean win() {
            return payout > 0;
        }
    }

    // ---- rules -------------------------------------------------------------

    /**
     * Whether bet {@code type} wins on the given dice.
     */
    public static boolean wins(int type, int d1, int d2, int d3) {
        boolean triple = d1 == d2 && d2 == d3;
        int total = d1 + d2 + d3;
        if (type == SMALL) {
            return !triple && total >= 4 && total <= 10;
        }
        if (type == BIG) {
            return !triple && total >= 11 && total <= 17;
        }
        if (type == ANY_TRIPLE) {
            return triple;
        }
        if (type >= TRIPLE_BASE && type < TOTAL_BASE) {
            // Code 5 means triple 3s, because 5 - 3 + 1 = 3, so it wins only on 3-3-3.
            return triple && d1 == type - TRIPLE_BASE + 1;
        }
        if (type >= TOTAL_BASE && type < TYPE_COUNT) {
            // Totals win whether or not the dice are a triple. Code 12 wins on any total of 12 - 9
            // + 4 = 7, and code 11 also wins on 2-2-2.
            return total == type - TOTAL_BASE + 4;
        }
        return false;
    }

    /** What a winning bet of that type pays to 1. */
    public static int paysToOne(int type) {
        if (type == SMALL || type == BIG) {
            return 1;
        }
        if (type == ANY_TRIPLE) {
            return 30;
        }
        if (type >= TRIPLE_BASE && type < TOTAL_BASE) {
            return 180;
        }
        // Anything else is read as a total. Code 9 (total 4) maps to index 0 and pays 60; code 22
        // (total 17) maps to index 13. Codes outside 0 .. 22 also reach this array lookup, so
        // callers pass only valid codes.
        return TOTAL_PAYS[type - TOTAL_BASE];
    }

    /** Display label for a bet type. */
    public static String typeName(int type) {
        if (type == SMALL) {
            return "Small (4-10)";
        }
        if (type == BIG) {
            return "Big (11-17)";
        }
        if (type == ANY_TRIPLE) {
            return "Any triple";
        }
        if (type >= TRIPLE_BASE && type < TOTAL_BASE) {
            return "Triple " + (type - TRIPLE_BASE + 1) + "s";
        }
        return "Total " + (type - TOTAL_BASE + 4);
    }

    // ---- the roll ----------------------------------------------------------

    /**
     * Debits the stake, rolls three dice and credits any win.
     *
     * @return {@link Optional#empty} when the bet isn't one of the 23 or the
     *         player can't cover the stake.
     */
    public static Optional<Roll> resolve(Player player, int type, long stake, RandomSource random) {
        // The range check comes before the debit, so an unknown code never takes money.
        if (type < 0 || type >= TYPE_COUNT) {
            return Optional.empty();
        }
        if (!Highroller.WALLET.debit(player, stake)) {
            return Optional.empty();
        }
        int d1 = 1 + random.nextInt(6);
        int d2 = 1 + random.nextInt(6);
        int d3 = 1 + random.nextInt(6);
        long payout = 0;
        if (wins(type, d1, d2, d3)) {
            // The payout returns the stake too: a stake of 100 on Any triple pays 100 x (30 + 1) =
            // 3,100.
            payout = stake * (paysToOne(type) + 1);
            Highroller.WALLET.credit(player, payout);
        }
        return Optional.of(new Roll(d1, d2, d3, type, stake, payout));
    }
}
