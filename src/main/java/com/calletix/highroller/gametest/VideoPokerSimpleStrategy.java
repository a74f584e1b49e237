package com.calletix.highroller.gametest;

import com.calletix.highroller.vpoker.VideoPokerGame;

import java.util.ArrayList;
import java.util.List;

/**
 * Video-poker hold helper for test bots.
 *
 * <p>Deliberately approximate: instead of an expected-value table it walks a
 * fixed list of priority heuristics and takes the first one that matches.
 * Ties fall to the first combination found.
 *
 * <p>Cards encode the rank in the low four bits (1=Ace, 11=Jack, 12=Queen,
 * 13=King) and the suit above them.
 */
public final class VideoPokerSimpleStrategy
{
    private VideoPokerSimpleStrategy() {}

    private static int rank(int card) { return card & 0x0F; }

    private static int suit(int card) { return card >> 4; }

    private static int high(int card)
    {
        int r = rank(card);
        // Rank 1 maps to 14, so spans and the high-card test treat the Ace as above the King,
        // never below the 2.
        return r == 1 ? 14 : r; // Ace high
    }

    private static boolean isHigh(int card) { return high(card) >= 11; } // J/Q/K/A

    private static boolean isRoyalRank(int card) { return high(card) >= 10; } // T/J/Q/K/A

    /**
     * Returns a hold mask (true = hold, false = discard) for a 5-card hand.
     * {@code cards.length} must be 5.
     */
    public static boolean[] holds(int[] cards)
    {
        List<Integer> hand = new ArrayList<>();
        for (int c : cards) hand.add(c);
        // The checks below run in priority order. Each returns immediately, so a hand that meets
        // several rules gets the earliest one.
        int category = VideoPokerGame.evaluate(hand);

        // 1. Categories 7-9: hold everything.
        if (category == VideoPokerGame.CAT_QUADS || category == VideoPokerGame.CAT_STRAIGHT_FLUSH
                || category == VideoPokerGame.CAT_ROYAL) return all(true);

        // 2. Four to a royal flush.
        boolean[] fourFlush = suitedSubset(cards, 4, true, 99);
        if (fourFlush != null) return fourFlush;

        // 3. Categories 4-6 stand pat; category 3 keeps its three of a kind.
        if (category == VideoPokerGame.CAT_STRAIGHT || category == VideoPokerGame.CAT_FLUSH
                || category == VideoPokerGame.CAT_FULL_HOUSE) return all(true);
        if (category == VideoPokerGame.CAT_TRIPS) return ofCount(cards, 3);

        // 4. Four to a straight flush (suited, within a span of 4).
        boolean[] fourStraight = suitedSubset(cards, 4, false, 4);
        if (fourStraight != null) return fourStraight;

        // 5. Category 2: keep the paired cards.
        if (category == VideoPokerGame.CAT_TWO_PAIR) return ofCount(cards, 2);

        // 6. Category 1: keep the paired cards.
        if (category == VideoPokerGame.CAT_JACKS) return ofCount(cards, 2);

        // 7. Three to a royal flush.
        boolean[] threeFlush = suitedSubset(cards, 3, true, 99);
        if (threeFlush != null) return threeFlush;

        // 8. Four to a flush, any ranks.
        boolean[] fourAnyFlush = suitedSubset(cards, 4, false, 99);
        if (fourAnyFlush != null) return fourAnyFlush;

        // 9. Any remaining pair — both cards.
        boolean[] anyPair = ofCount(cards, 2);
        // With two pairs this mask keeps all four paired cards.
        if (any(anyPair)) return anyPair;

        // 10. Four consecutive ranks (outside straight draw).
        boolean[] outsideStraight = outsideStraight4(cards);
        if (outsideStraight != null) return outsideStraight;

        // 11. Two suited high cards.
        for (int i = 0; i < 5; i++)
            for (int j = i + 1; j < 5; j++)
                if (isHigh(cards[i]) && isHigh(cards[j]) && suit(cards[i]) == suit(cards[j]))
                    return only(i, j);

        // 12. Three to a straight flush (suited, within a span of 4).
        boolean[] anyClose3 = suitedSubset(cards, 3, false, 4);
        if (anyClose3 != null) return anyClose3;

        // 13. Two or more high cards: hold the two lowest of them.
        List<Integer> highs = new ArrayList<>();
        for (int i = 0; i < 5; i++) if (isHigh(cards[i])) highs.add(i);
        if (highs.size() >= 2)
        {
            // Sorting ascending by Ace-high rank means J, Q and A hold the J and Q.
            highs.sort((a, b) -> Integer.compare(high(cards[a]), high(cards[b])));
            return only(highs.get(0), highs.get(1));
        }
        // A Ten suited with a Jack, Queen or King
        for (int i = 0; i < 5; i++)
            for (int j = 0; j < 5; j++)
                if (high(cards[i]) == 10 && high(cards[j]) >= 11 && high(cards[j]) <= 13
                        && suit(cards[i]) == suit(cards[j]))
                    return only(i, j);

        // 14. Single high card — hold just it, discard the rest.
        if (highs.size() == 1) return only(highs.get(0));

        // 15. Nothing worth keeping — discard everything.
        return all(false);
    }

    /**
     * Returns a hold mask of exactly {@code want} cards of one suit whose
     * Ace-high ranks span at most {@code maxSpan} (and, if {@code royalOnly},
     * all of those cards being T+), otherwise null.
     */
    private static boolean[] suitedSubset(int[] cards, int want, boolean royalOnly, int maxSpan)
    {
        for (int s = 0; s < 4; s++)
        {
            List<Integer> idx = new ArrayList<>();
            for (int i = 0; i < 5; i++)
                if (suit(cards[i]) == s && (!royalOnly || isRoyalRank(cards[i])))
                    idx.add(i);
            if (idx.size() < want) continue;
            // try all combinations of exactly {@code want} cards from this suit
            int n = idx.size();
            // n is at most 5, so this tries at most 32 masks. Masks are visited in ascending bit
            // order and suits from 0 to 3, and the first one that fits wins.
            for (int bits = 0; bits < (1 << n); bits++)
            {
                if (Integer.bitCount(bits) != want) continue;
                // The span uses the Ace-high rank, so an Ace counts as 14 here.
                int lo = 99, hi = -1;
                boolean[] mask = new boolean[5];
                for (int k = 0; k < n; k++)
                {
                    if ((bits & (1 << k)) == 0) continue;
                    int card = cards[idx.get(k)];
                    lo = Math.min(lo, high(card));
                    hi = Math.max(hi, high(card));
                    mask[idx.get(k)] = true;
                }
                if (hi - lo <= maxSpan) return mask;
            }
        }
        return null;
    }

    /**
     * Returns a hold mask for four cards of consecutive ranks between 2 and
     * King (Aces excluded), otherwise null.
     */
    private static boolean[] outsideStraight4(int[] cards)
    {
        // try every 4-rank window [w, w+3] with w >= 2 and w+3 <= 13;
        // an Ace (rank 1) never matches
        for (int windowStart = 2; windowStart + 3 <= 13; windowStart++)
        {
            boolean[] mask = new boolean[5];
            int found = 0;
            for (int r = windowStart; r <= windowStart + 3; r++)
            {
                for (int i = 0; i < 5; i++)
                {
                    if (!mask[i] && rank(cards[i]) == r)
                    {
                        mask[i] = true;
                        found++;
                        // Taking only the first card of a rank means a pair contributes one card
                        // to the window, so found reaches 4 only with four distinct ranks.
                        break;
                    }
                }
            }
            if (found == 4) return mask;
        }
        return null;
    }

    /** Hold mask keeping all cards whose rank appears exactly {@code count} times in the hand. */
    private static boolean[] ofCount(int[] cards, int count)
    {
        // This indexes by raw rank, with the Ace at 1, so the Ace is counted once and not also as
        // 14.
        int[] rankCount = new int[15];
        for (int c : cards) rankCount[rank(c)]++;
        boolean[] mask = new boolean[5];
        // An exact match means a count of 2 skips the cards of a three of a kind, and a count of 3
        // skips the pair in a hand with both.
        for (int i = 0; i < 5; i++) mask[i] = rankCount[rank(cards[i])] == count;
        return mask;
    }

    private static boolean[] all(boolean v) { return new boolean[]{v, v, v, v, v}; }

    private static boolean[] only(int... idx)
    {
        boolean[] mask = new boolean[5];
        for (int i : idx) mask[i] = true;
        return mask;
    }

    private static boolean any(boolean[] mask)
    {
        for (boolean b : mask) if (b) return true;
        return false;
    }
}
