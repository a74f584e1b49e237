/*
 * Runs one blackjack round over the Hand state kept by BlackjackBlockEntity, drawing cards from an
 * endless deck and moving money through Highroller.WALLET. deal debits the stake and settles
 * naturals at once. hit, stand, doubleDown and split act on the active hand and call advance.
 * advance either moves to the next hand or, after the last one, calls resolve, which plays the
 * dealer, sets the outcomes and credits the payout. These four actions do nothing unless the round
 * is in PHASE_PLAYER.
 */
package com.calletix.highroller.blackjack;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.quest.CasinoAdvancements;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

public final class BlackjackGame {

    /** House edge percent, for reference only. */
    public static final double HOUSE_EDGE_PERCENT = 0.5704;

    /**
     * Outcome codes are stored per hand in Hand.outcomes. OUT_NONE is the value a hand has before
     * it is settled.
     */
    public static final int OUT_NONE = 0;
    public static final int OUT_WIN = 1;
    public static final int OUT_LOSE = 2;
    public static final int OUT_PUSH = 3;
    public static final int OUT_BLACKJACK = 4;
    public static final int OUT_BUST = 5;
    public static final int OUT_DEALER_BJ = 6;

    private BlackjackGame() {}

    /**
     * Cards are packed ints. The low four bits hold the rank from 1 to 13, where 1 is an ace, and
     * the bits above hold the suit from 0 to 3.
     */
    public static int rank(int card) {
        return card & 0x0F;
    }

    public static int suit(int card) {
        return card >> 4;
    }

    /**
     * Counts an ace as 11 and a face card as 10. canSplit uses this, so a 10 and a king count as a
     * pair.
     */
    public static int value(int card) {
        int r = rank(card);
        return r == 1 ? 11 : Math.min(r, 10);
    }

    /**
     * Each draw is independent, so a card can repeat. Suit 2 with rank 12 packs to (2 << 4) | 12 =
     * 44.
     */
    public static int draw(RandomSource random) {
        return (random.nextInt(4) << 4) | (1 + random.nextInt(13));
    }

    /**
     * Adds every card with aces as 1, then adds 10 for one ace if the result stays at or under 21.
     * Ace and 6 gives 17, while ace, 6 and 9 gives 16.
     */
    public static int total(List<Integer> cards) {
        int hard = 0;
        boolean ace = false;
        for (int card : cards) {
            hard += Math.min(rank(card), 10);
            if (rank(card) == 1) ace = true;
        }
        return ace && hard + 10 <= 21 ? hard + 10 : hard;
    }

    public static boolean soft(List<Integer> cards) {
        int hard = 0;
        boolean ace = false;
        for (int card : cards) {
            hard += Math.min(rank(card), 10);
            if (rank(card) == 1) ace = true;
        }
        return ace && hard + 10 <= 21;
    }

    public static boolean isBlackjack(List<Integer> cards) {
        return cards.size() == 2 && total(cards) == 21;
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

    /**
     * Returns null without dealing if the debit fails. A natural on either side ends the round at
     * once. Two naturals push and return the stake. A player natural pays 3:2 with integer
     * division, so stake 5 returns 5 + 7 = 12. A dealer natural keeps the stake.
     */
    public static BlackjackBlockEntity.Hand deal(Player player, long stake, RandomSource random) {
        if (!Highroller.WALLET.debit(player, stake)) return null;
        BlackjackBlockEntity.Hand hand = new BlackjackBlockEntity.Hand(stake);
        hand.hands.get(0).add(draw(random));
        hand.hands.get(0).add(draw(random));
        hand.dealer.add(draw(random));
        hand.dealer.add(draw(random));

        boolean playerBj = isBlackjack(hand.hands.get(0));
        boolean dealerBj = isBlackjack(hand.dealer);
        if (playerBj || dealerBj) {
            hand.phase = BlackjackBlockEntity.PHASE_RESULT;
            if (playerBj && dealerBj) {
                hand.outcomes[0] = OUT_PUSH;
                hand.payout = stake;
            } else if (playerBj) {
                hand.outcomes[0] = OUT_BLACKJACK;
                hand.payout = stake + stake * 3 / 2;
                CasinoAdvancements.grant(player, CasinoAdvancements.BLACKJACK_NATURAL);
                CasinoAdvancements.grant(player, CasinoAdvancements.BLACKJACK_WIN);
            } else {
                hand.outcomes[0] = OUT_DEALER_BJ;
                hand.payout = 0;
            }
            if (hand.payout > 0) Highroller.WALLET.credit(player, hand.payout);
        }
        return hand;
    }

    public static void hit(Player player, BlackjackBlockEntity.Hand hand, RandomSource random) {
        if (hand.phase != BlackjackBlockEntity.PHASE_PLAYER) return;
        List<Integer> active = hand.hands.get(hand.activeHand);
        active.add(draw(random));
        int total = total(active);
        // Reaching 21 ends the hand just as busting does, so a hand is never hit on 21.
        if (total >= 21) advance(player, hand, random);
    }

    public static void stand(Player player, BlackjackBlockEntity.Hand hand, RandomSource random) {
        if (hand.phase != BlackjackBlockEntity.PHASE_PLAYER) return;
        advance(player, hand, random);
    }

    /**
     * Works only on a two-card active hand. It debits a second stake, draws exactly one card and
     * ends the hand. A false return means nothing changed.
     */
    public static boolean doubleDown(Player player, BlackjackBlockEntity.Hand hand, RandomSource random) {
        if (hand.phase != BlackjackBlockEntity.PHASE_PLAYER) return false;
        List<Integer> active = hand.hands.get(hand.activeHand);
        if (active.size() != 2) return false;
        if (!Highroller.WALLET.debit(player, hand.stake)) return false;
        hand.doubled[hand.activeHand] = true;
        active.add(draw(random));
        advance(player, hand, random);
        return true;
    }

    /**
     * Debits a second stake, moves the second card into a new hand and deals one card to each
     * hand. Split aces get no more play: activeHand is set to 1 and advance then settles the
     * round. Otherwise, a first hand that reaches 21 passes play straight on.
     */
    public static boolean split(Player player, BlackjackBlockEntity.Hand hand, RandomSource random) {
        if (hand.phase != BlackjackBlockEntity.PHASE_PLAYER || !canSplit(hand)) return false;
        if (!Highroller.WALLET.debit(player, hand.stake)) return false;

        List<Integer> first = hand.hands.get(0);
        boolean aces = rank(first.get(0)) == 1;
        List<Integer> second = new ArrayList<>();
        second.add(first.remove(1));
        hand.hands.add(second);
        hand.split = true;

        first.add(draw(random));
        second.add(draw(random));

        if (aces) {
            hand.activeHand = 1;
            advance(player, hand, random);
        } else if (total(first) == 21) {
            advance(player, hand, random);
        }
        return true;
    }

    /**
     * Allows one split per round, and only on the opening two cards when they have equal value.
     */
    public static boolean canSplit(BlackjackBlockEntity.Hand hand) {
        if (hand.split || hand.hands.size() != 1) return false;
        List<Integer> cards = hand.hands.get(0);
        return cards.size() == 2 && value(cards.get(0)) == value(cards.get(1));
    }

    public static boolean canDouble(BlackjackBlockEntity.Hand hand) {
        return hand.phase == BlackjackBlockEntity.PHASE_PLAYER && hand.hands.get(hand.activeHand).size() == 2;
    }

    /**
     * Recurses past any next hand that already totals 21.
     */
    private static void advance(Player player, BlackjackBlockEntity.Hand hand, RandomSource random) {
        if (hand.activeHand + 1 < hand.hands.size()) {
            hand.activeHand++;
            if (total(hand.hands.get(hand.activeHand)) == 21) advance(player, hand, random);
        } else {
            resolve(player, hand, random);
        }
    }

    /**
     * The dealer draws only if at least one player hand is not bust. A win returns twice the
     * hand's stake, a push returns the stake, and a doubled hand counts double. A two-card 21
     * after a split pays as an ordinary win.
     */
    private static void resolve(Player player, BlackjackBlockEntity.Hand hand, RandomSource random) {
        hand.phase = BlackjackBlockEntity.PHASE_RESULT;

        boolean anyLive = false;
        for (List<Integer> cards : hand.hands) {
            if (total(cards) <= 21) {
                anyLive = true;
                break;
            }
        }
        if (anyLive) dealerPlay(hand.dealer, random);

        int dealerTotal = total(hand.dealer);
        boolean dealerBust = dealerTotal > 21;
        long payout = 0;

        for (int i = 0; i < hand.hands.size(); i++) {
            List<Integer> cards = hand.hands.get(i);
            long handStake = hand.stake * (hand.doubled[i] ? 2 : 1);
            int total = total(cards);
            if (total > 21) {
                hand.outcomes[i] = OUT_BUST;
            } else if (dealerBust || total > dealerTotal) {
                hand.outcomes[i] = OUT_WIN;
                payout += handStake * 2;
                CasinoAdvancements.grant(player, CasinoAdvancements.BLACKJACK_WIN);
            } else if (total == dealerTotal) {
                hand.outcomes[i] = OUT_PUSH;
                payout += handStake;
            } else {
                hand.outcomes[i] = OUT_LOSE;
            }
        }
        hand.payout = payout;
        if (payout > 0) Highroller.WALLET.credit(player, payout);
    }

    /**
     * The dealer stops at 17 or more, so the dealer also stands on a soft 17.
     */
    public static void dealerPlay(List<Integer> dealer, RandomSource random) {
        while (total(dealer) < 17) dealer.add(draw(random));
    }

    /**
     * With a stake of 10, a split and a doubled second hand, this gives 10 + 20 = 30.
     */
    public static long totalStaked(BlackjackBlockEntity.Hand hand) {
        long staked = 0;
        for (int i = 0; i < hand.hands.size(); i++) staked += hand.stake * (hand.doubled[i] ? 2 : 1);
        return staked;
    }
}
