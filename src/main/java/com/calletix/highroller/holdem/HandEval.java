package com.calletix.highroller.holdem;

/**
 * Pure 5-of-7 best-hand evaluator for Texas Hold'em. A card is an int:
 * {@code suit * 16 + rank} with rank 2-14 (Ace high). A score packs the hand
 * category and its tiebreak ranks into 24 bits, so two scores compare
 * numerically and {@code Math.max} picks the winner — ties stay equal.
 *
 * <pre>  bit 23..20  category (0 high card .. 8 straight flush)
 *  bit 19..0   rank nibbles, most significant first (primary rank, then
 *              secondary rank and kickers; flush and high card use five
 *              kicker nibbles)</pre>
 */
public final class HandEval {
    private HandEval() {}

    public static final int HIGH_CARD = 0, PAIR = 1, TWO_PAIR = 2, TRIPS = 3,
            STRAIGHT = 4, FLUSH = 5, FULL_HOUSE = 6, QUADS = 7, STRAIGHT_FLUSH = 8;

    public static final String[] CATEGORY_NAMES = {
            "High Card", "Pair", "Two Pair", "Three of a Kind", "Straight",
            "Flush", "Full House", "Four of a Kind", "Straight Flush"
    };

    public static int card(int suit, int rank) {
        return suit * 16 + rank;
    }

    public static int rank(int card) {
        return card & 15;
    }

    public static int suit(int card) {
        return card >> 4;
    }

    public static int category(int score) {
        return score >>> 20;
    }

    /** Best score over all C(7,5)=21 five-card subsets. */
    public static int evaluate7(int[] cards) {
        // Starts below every real score (the lowest is 0), so the first subset always replaces it.
        // Exactly seven cards are expected.
        int best = -1;
        int[] five = new int[5];
        // Each pair of skipped indices leaves one five-card hand, giving 21 hands in all.
        for (int skip1 = 0; skip1 < 7; skip1++) {
            for (int skip2 = skip1 + 1; skip2 < 7; skip2++) {
                int k = 0;
                for (int i = 0; i < 7; i++) {
                    if (i != skip1 && i != skip2) five[k++] = cards[i];
                }
                int score = evaluate5(five);
                if (score > best) best = score;
            }
        }
        return best;
    }

    public static int evaluate5(int[] cards) {
        // Indexed directly by rank 2-14, so slots 0 and 1 stay unused.
        int[] count = new int[15];
        boolean flush = true;
        int firstSuit = suit(cards[0]);
        for (int c : cards) {
            count[rank(c)]++;
            if (suit(c) != firstSuit) flush = false;
        }

        // Straight high card (wheel A-2-3-4-5 = high 5). Aces also play low.
        int straightHigh = 0;
        // The lowest non-wheel straight is 2-6. The wheel is checked separately below.
        for (int high = 14; high >= 6; high--) {
            boolean run = true;
            for (int r = high - 4; r <= high; r++) {
                if (count[r] == 0) {
                    run = false;
                    break;
                }
            }
            if (run) {
                straightHigh = high;
                break;
            }
        }
        // Checked only when no higher run was found. Scoring the wheel as 5 lets 2-3-4-5-6 (high
        // 6) beat it.
        if (straightHigh == 0 && count[14] > 0
                && count[2] > 0 && count[3] > 0 && count[4] > 0 && count[5] > 0) {
            straightHigh = 5;
        }

        if (flush && straightHigh > 0) return (STRAIGHT_FLUSH << 20) | (straightHigh << 16);

        int quads = 0;
        int trips = 0;
        int pairHigh = 0;
        int pairLow = 0;
        // The scan runs from high rank to low, so the first pair found is the higher one. Five
        // cards hold at most two pairs, so pairLow is set at most once.
        for (int r = 14; r >= 2; r--) {
            switch (count[r]) {
                case 4 -> quads = r;
                case 3 -> trips = r;
                case 2 -> {
                    if (pairHigh == 0) pairHigh = r;
                    else pairLow = r;
                }
                default -> {
                }
            }
        }

        if (quads > 0) {
            // With quads in five cards, exactly one other rank remains as the kicker.
            int kicker = highestExcluding(count, quads, 0);
            return (QUADS << 20) | (quads << 16) | (kicker << 12);
        }
        if (trips > 0 && pairHigh > 0) return (FULL_HOUSE << 20) | (trips << 16) | (pairHigh << 12);
        if (flush) return (FLUSH << 20) | kickers(count, 5, 0, 0);
        if (straightHigh > 0) return (STRAIGHT << 20) | (straightHigh << 16);
        if (trips > 0) return (TRIPS << 20) | (trips << 16) | kickers2(count, trips);
        if (pairHigh > 0 && pairLow > 0) {
            int kicker = highestExcluding(count, pairHigh, pairLow);
            return (TWO_PAIR << 20) | (pairHigh << 16) | (pairLow << 12) | (kicker << 8);
        }
        // kickers3 packs into bits 11..0. The shift moves them to bits 15..4, below the pair
        // nibble. For example, kings with A-9-4 give 0x1DE940.
        if (pairHigh > 0) return (PAIR << 20) | (pairHigh << 16) | (kickers3(count, pairHigh) << 4);
        return (HIGH_CARD << 20) | kickers(count, 5, 0, 0);
    }

    /** Top {@code n} rank nibbles skipping {@code exclude1}/{@code exclude2}. */
    private static int kickers(int[] count, int n, int exclude1, int exclude2) {
        int packed = 0;
        int taken = 0;
        for (int r = 14; r >= 2 && taken < n; r--) {
            if (r == exclude1 || r == exclude2 || count[r] == 0) continue;
            for (int i = 0; i < count[r] && taken < n; i++, taken++) {
                // The first kicker lands in bits 19..16 and the fifth in bits 3..0. A flush or
                // high card has five distinct ranks, so each rank is taken once.
                packed |= r << (4 * (4 - taken));
            }
        }
        return packed;
    }

    /** Two side-card nibbles, skipping the trip rank. */
    private static int kickers2(int[] count, int trips) {
        int first = 0;
        int second = 0;
        for (int r = 14; r >= 2; r--) {
            if (r == trips || count[r] == 0) continue;
            if (first == 0) first = r;
            else {
                second = r;
                break;
            }
        }
        // Packs into bits 15..8, directly below the trip rank in bits 19..16.
        return (first << 12) | (second << 8);
    }

    /** Three side-card nibbles, skipping the pair rank. */
    private static int kickers3(int[] count, int pair) {
        int packed = 0;
        int taken = 0;
        for (int r = 14; r >= 2 && taken < 3; r--) {
            if (r == pair || count[r] == 0) continue;
            // The first side card goes to bits 11..8 and the third to bits 3..0.
            packed |= r << (4 * (2 - taken));
            taken++;
        }
        return packed;
    }

    private static int highestExcluding(int[] count, int exclude1, int exclude2) {
        for (int r = 14; r >= 2; r--) {
            if (r != exclude1 && r != exclude2 && count[r] > 0) return r;
        }
        return 0;
    }

    /** Short rank label: 2-10, J, Q, K, A. */
    public static String rankLabel(int rank) {
        return switch (rank) {
            case 14 -> "A";
            case 13 -> "K";
            case 12 -> "Q";
            case 11 -> "J";
            default -> String.valueOf(rank);
        };
    }
}
