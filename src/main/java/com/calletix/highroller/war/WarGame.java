package com.calletix.highroller.war;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.quest.CasinoAdvancements;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * War: compare one card each, ace high. A tie can be raised with a second stake and played out on two more cards,
 * or surrendered for half the stake back.
 */
public final class WarGame {
    public static final double WAR_EDGE_PERCENT = 2.3669;
    public static final double SURRENDER_EDGE_PERCENT = 3.8462;

    public static final int OUT_NONE = 0;
    public static final int OUT_WIN = 1;
    public static final int OUT_LOSE = 2;
    public static final int OUT_TIE_PENDING = 3;
    public static final int OUT_WAR_WIN = 4;
    public static final int OUT_WAR_TIE = 5;
    public static final int OUT_WAR_LOSE = 6;
    public static final int OUT_SURRENDER = 7;

    private WarGame() {
    }

    public static int rank(int card) {
        return card & 0xF;
    }

    public static int suit(int card) {
        return card >> 4;
    }

    /** Ace high, as War is played. */
    public static int strength(int card) {
        int r = rank(card);
        // An ace (rank 1) counts as 14, above the king's 13.
        return r == 1 ? 14 : r;
    }

    public static String rankLabel(int card) {
        return switch (rank(card)) {
            case 1 -> "A";
            case 11 -> "J";
            case 12 -> "Q";
            case 13 -> "K";
            default -> String.valueOf(rank(card));
        };
    }

    /** Draws a card with replacement: suit above the low four bits, rank 1..13 in them. */
    public static int draw(RandomSource random) {
        // For example, suit 2 and rank 12 give 44, and rank(44) is 12 while suit(44) is 2. Rank is
        // never 0, so a drawn card is never 0. Because cards are drawn with replacement, both
        // sides can draw the same card.
        return random.nextInt(4) * 16 + (1 + random.nextInt(13));
    }

    /** Starts a round. Returns null when the player cannot cover the stake. */
    public static WarBlockEntity.Round play(Player player, long stake, RandomSource random) {
        // The stake is taken up front. A win credits 2x (the stake plus an equal win), a loss
        // credits nothing, and a tie keeps the stake held and leaves the round open.
        if (!Highroller.WALLET.debit(player, stake)) {
            return null;
        }
        WarBlockEntity.Round round = new WarBlockEntity.Round(stake);
        round.myCard = draw(random);
        round.dealerCard = draw(random);

        int mine = strength(round.myCard);
        int theirs = strength(round.dealerCard);
        if (mine > theirs) {
            round.outcome = OUT_WIN;
            round.payout = stake * 2;
            round.done = true;
            Highroller.WALLET.credit(player, round.payout);
        } else if (mine < theirs) {
            round.outcome = OUT_LOSE;
            round.done = true;
        } else {
            round.outcome = OUT_TIE_PENDING;
        }
        return round;
    }

    /**
     * Raises a tie, debiting a second stake. Returns false (and does nothing) when the round is not a pending tie or
     * the raise can't be covered.
     */
    public static boolean goToWar(Player player, WarBlockEntity.Round round, RandomSource random) {
        // Only a pending tie can be raised, and only once, since the raise closes the round.
        if (round.done || round.outcome != OUT_TIE_PENDING) {
            return false;
        }
        // The raise equals the first stake, putting twice the stake in play. With stake 100, 200
        // goes in; a war win returns 300 and a second tie returns 400.
        if (!Highroller.WALLET.debit(player, round.stake)) {
            return false;
        }
        round.warRaised = true;
        round.myWarCard = draw(random);
        round.dealerWarCard = draw(random);

        int mine = strength(round.myWarCard);
        int theirs = strength(round.dealerWarCard);
        long stake = round.stake;
        // A war win pays 3x the stake, a second tie 4x.
        if (mine > theirs) {
            round.outcome = OUT_WAR_WIN;
            round.payout = stake * 3;
        } else if (mine == theirs) {
            round.outcome = OUT_WAR_TIE;
            round.payout = stake * 4;
        } else {
            round.outcome = OUT_WAR_LOSE;
            round.payout = 0;
        }
        round.done = true;
        // The advancement goes to any war that pays, including a second tie.
        if (round.payout > 0) {
            Highroller.WALLET.credit(player, round.payout);
            CasinoAdvancements.grant(player, CasinoAdvancements.WAR_DOUBLE);
        }
        return true;
    }

    /** Forfeits half of the stake, returning the rest. */
    public static void surrender(Player player, WarBlockEntity.Round round) {
        // Quietly does nothing for any round that is not a pending tie.
        if (round.done || round.outcome != OUT_TIE_PENDING) {
            return;
        }
        round.outcome = OUT_SURRENDER;
        // Integer halving rounds down: stake 101 returns 50, and stake 1 returns nothing.
        round.payout = round.stake / 2;
        round.done = true;
        if (round.payout > 0) {
            Highroller.WALLET.credit(player, round.payout);
        }
    }
}
