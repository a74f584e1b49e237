package com.calletix.highroller.cards;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.quest.CasinoAdvancements;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * The rules of High-Low: drawing ranks, sizing each call, paying a winning
 * step, and dealing, calling and cashing out against a table.
 *
 * <p>A call is a bet on how a hidden card lines up against the one showing.
 * "Higher" is right when the new card beats the shown one, "lower" when it
 * falls short; a tie busts either way. Ace ranks highest.
 */
public final class HighLowGame {
    /** Two is the floor of the deck — "lower" can't win from there. */
    public static final int MIN_CARD = 2;
    /** Ace is the ceiling — "higher" can't win from there. */
    public static final int MAX_CARD = 14;
    /** Number of distinct ranks. */
    public static final int RANKS = MAX_CARD - MIN_CARD + 1; // 13

    /** The pot is capped at this amount. */
    public static final long TABLE_LIMIT = 1_000_000_000_000L;

    private HighLowGame() {}

    /** The outcome of one call: the card drawn, whether it won, and the pot afterwards. */
    public record GuessResult(int drawn, boolean win, long pot) {}

    /** Draw a rank uniformly. */
    public static int dealCard(RandomSource random) {
        // nextInt(13) gives 0..12, so ranks come out 2..14 with equal odds.
        return MIN_CARD + random.nextInt(RANKS);
    }

    /**
     * How many of the 13 possible ranks pay: "higher" takes every card above
     * the shown one (Ace-high pays nothing), "lower" every card below it
     * (Two-low pays nothing).
     */
    public static int winCount(int card, boolean higher) {
        // For card 7, "higher" wins on 8..14 (7 ranks) and "lower" on 2..6 (5 ranks). A tie counts
        // for neither, so the two always sum to 12.
        return higher ? MAX_CARD - card : card - MIN_CARD;
    }

    /** The per-step RTP as integer basis points, so the payout divides once at the end. */
    public static int stepRtpBasisPoints() {
        // The config value is a percentage, so 95.5 becomes 9550.
        return (int) Math.round(HighrollerConfig.HIGHLOW_STEP_RTP.get() * 100);
    }

    /**
     * The pot after one winning call, scaled so that a call from any resting
     * card returns {@code stepRtp} of the pot on average. Capped at the table
     * limit. Exact integer math, never a double — the result is added straight
     * to a balance.
     */
    public static long stepPayout(long pot, int winCount, int rtpBasisPoints) {
        // Example: pot 1000 at 9500 bp from card 7 "higher" (7 ways): 1000 × 9500 × 13 =
        // 123,500,000, then / 70,000 = 1764. Paying 1764.28 with 7/13 odds averages 950, which is
        // 95% of the pot. With pot at most TABLE_LIMIT, this product fits in a long for any rate
        // below about 709,000 bp.
        long numerator = pot * rtpBasisPoints * RANKS;
        // Integer division rounds down, and winCount must be positive. guess rejects zero before
        // calling.
        long candidate = numerator / (10_000L * winCount);
        return Math.min(TABLE_LIMIT, candidate);
    }

    /** The display name of a rank: the low numbers verbatim, the face cards by initial. */
    public static String rankLabel(int card) {
        return switch (card) {
            case 11 -> "J";
            case 12 -> "Q";
            case 13 -> "K";
            case 14 -> "A";
            default -> String.valueOf(card);
        };
    }

    /**
     * Deal a fresh hand: debit the stake and draw the resting card. Empty when
     * the player already has a run open at this table or can't cover the stake.
     */
    public static Optional<Integer> deal(Player player, HighLowBlockEntity table, long stake, RandomSource random) {
        // Checked before the debit, so an open run is never overwritten and no second stake is
        // taken.
        if (table.runFor(player.getUUID()) != null) return Optional.empty();
        if (!Highroller.WALLET.debit(player, stake)) return Optional.empty();
        int card = dealCard(random);
        // The pot starts at the stake itself.
        table.setRun(player.getUUID(), stake, card);
        return Optional.of(card);
    }

    /**
     * Call the next card against the resting one. A win grows the pot and
     * leaves the run open; a bust closes it. Empty if there's no open run, or
     * if the call could never pay.
     */
    public static Optional<GuessResult> guess(Player player, HighLowBlockEntity table, boolean higher, RandomSource random) {
        UUID id = player.getUUID();
        HighLowBlockEntity.Run run = table.runFor(id);
        if (run == null) return Optional.empty();

        int winCount = winCount(run.card(), higher);
        // Zero only for "higher" from Ace or "lower" from Two. Returning before the draw leaves
        // the run untouched.
        if (winCount <= 0) return Optional.empty();

        int drawn = dealCard(random);
        // Strict comparison: drawing the same rank busts either call.
        boolean win = higher ? drawn > run.card() : drawn < run.card();
        if (win) {
            long newPot = stepPayout(run.pot(), winCount, stepRtpBasisPoints());
            // The drawn card becomes the new resting card, and the streak carries forward.
            table.setRun(id, newPot, drawn, run.streak() + 1);
            return Optional.of(new GuessResult(drawn, true, newPot));
        }
        table.clearRun(id);
        return Optional.of(new GuessResult(drawn, false, 0L));
    }

    /**
     * Bank the pot into the wallet and close the run. Returns the amount paid,
     * or 0 when there was no open run.
     */
    public static long cashOut(Player player, HighLowBlockEntity table) {
        HighLowBlockEntity.Run run = table.runFor(player.getUUID());
        if (run == null) return 0L;
        // The run is removed before the credit, so a second cash-out finds nothing to pay.
        table.clearRun(player.getUUID());
        Highroller.WALLET.credit(player, run.pot());
        // Cashing out a run with at least five winning calls in a row.
        if (run.streak() >= 5) CasinoAdvancements.grant(player, CasinoAdvancements.HIGHLOW_FIVE);
        return run.pot();
    }
}
