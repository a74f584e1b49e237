package com.calletix.highroller.gametest;

import java.util.Arrays;

/**
 * Blackjack expectation engine for the GameTest suite.
 *
 * The dealer's play-to-completion distribution is computed exactly from the
 * rules (hit below 17, stand on all 17s), and the player's action set
 * {stand, hit, double, split} is optimised over it by memoised exact
 * expectation. Card draws use infinite-deck probabilities. The self-test at
 * the bottom checks the hand encoding, prints the game's EV and house edge,
 * and prints the first-decision strategy tables.
 *
 * <p>A hand is packed into an int: {@code (total << 1) | softFlag}. {@code ACE}
 * ranks as 11; an ace stays counted as 11 only while that keeps the total at
 * 21 or less.
 */
public final class BlackjackMath {
    private BlackjackMath() {}

    /** An ace, valued 11 until that would bust the hand. */
    public static final int ACE = 11;

    /** Action codes returned by {@link #chooseAction}. */
    public static final int STAND = 0, HIT = 1, DOUBLE = 2, SPLIT = 3;

    /** Probability that a given draw is {@code v} (infinite deck; 10, J, Q, K all count 10). */
    private static double cardProbability(int v) {
        return (v == 10 ? 4.0 : 1.0) / 13.0;
    }

    /** Adds one card to a packed hand, promoting/demoting a soft ace as needed. */
    public static int add(int total, boolean soft, int v) {
        // A soft hand has exactly one ace counted as 11, so subtracting 10 gives the count with
        // every ace as 1.
        int hard = soft ? total - 10 : total;
        hard += v == ACE ? 1 : v;
        // At most one ace can count 11, so only one +10 is tried. Example: A,6 (soft 17) plus 10
        // gives hard 17, because 27 would bust.
        boolean s = (soft || v == ACE) && hard + 10 <= 21;
        int t = s ? hard + 10 : hard;
        return (t << 1) | (s ? 1 : 0);
    }

    /** Packs a two-card hand. */
    public static int hand(int c1, int c2) {
        int s = add(0, false, c1);
        return add(s >> 1, (s & 1) != 0, c2);
    }

    public static int total(int state)   { return state >> 1; }
    public static boolean soft(int state) { return (state & 1) != 0; }

    /**
     * Dealer plays to completion (hit below 17, stand on soft 17). Returns the
     * result distribution: indices 0..4 for totals 17..21, index 5 = busted.
     */
    private static double[] dealerPlay(int total, boolean soft, double[][][] memo) {
        double[] out = new double[6];
        if (total > 21) { out[5] = 1; return out; }
        // Any total of 17 or more stands before softness is checked, so the dealer stands on soft
        // 17 as well.
        if (total >= 17) { out[total - 17] = 1; return out; }
        int si = soft ? 1 : 0;
        // Only totals below 17 reach the memo. The memo is shared across hole cards for one
        // up-card, since a dealer state's future does not depend on how it was reached.
        if (memo[si][total] != null) return memo[si][total];
        for (int v = 2; v <= 11; v++) {
            int s = add(total, soft, v);
            double[] sub = dealerPlay(total(s), soft(s), memo);
            for (int i = 0; i < 6; i++) out[i] += cardProbability(v) * sub[i];
        }
        memo[si][total] = out;
        return out;
    }

    private static final double[][] DIST_CACHE = new double[12][];

    /** Dealer outcome distribution (17..21, bust) for a given up-card, given no dealer blackjack. */
    public static double[] dealerDist(int upcard) {
        // Cached arrays are handed straight to callers, so callers must not modify them. Up-cards
        // index 2..11 directly.
        if (DIST_CACHE[upcard] != null) return DIST_CACHE[upcard];
        double[][][] memo = new double[2][22][];
        double[] out = new double[6];
        double pAll = 0;
        for (int hole = 2; hole <= 11; hole++) {
            if ((upcard == ACE && hole == 10) || (upcard == 10 && hole == ACE)) continue; // dealer natural excluded
            int s = hand(upcard, hole);
            double[] sub = dealerPlay(total(s), soft(s), memo);
            for (int i = 0; i < 6; i++) out[i] += cardProbability(hole) * sub[i];
            pAll += cardProbability(hole);
        }
        // Rescales to a distribution conditioned on no dealer natural. Example: for an ace up-card
        // the ten is excluded, so pAll = 1 - 4/13 = 9/13.
        for (int i = 0; i < 6; i++) out[i] /= pAll;
        DIST_CACHE[upcard] = out;
        return out;
    }

    /** Per-unit EV of standing on {@code total} vs. the dealer distribution; bust = -1. */
    public static double standEv(int total, double[] dealer) {
        if (total > 21) return -1;
        // A dealer bust wins one unit for any non-busted total. An equal total pushes and adds
        // nothing.
        double ev = dealer[5];
        for (int d = 17; d <= 21; d++) {
            double q = dealer[d - 17];
            if (total > d) ev += q;
            else if (total < d) ev -= q;
        }
        return ev;
    }

    /** Best of stand / hit from here, memoised per (total, soft) for one dealer. */
    private static double hitStandEv(int total, boolean soft, double[] dealer, double[][] memo) {
        // Bust is returned before the memo lookup because busted totals can reach 26, past the
        // memo's 23 columns.
        if (total > 21) return -1;
        int si = soft ? 1 : 0;
        // -10 is the not-computed sentinel; real values are never below -2. The memo is valid for
        // one dealer distribution only, so each up-card gets a fresh one.
        if (memo[si][total] > -9) return memo[si][total];
        double stand = standEv(total, dealer);
        double hit = 0;
        for (int v = 2; v <= 11; v++) {
            int s = add(total, soft, v);
            hit += cardProbability(v) * hitStandEv(total(s), soft(s), dealer, memo);
        }
        double ev = Math.max(stand, hit);
        memo[si][total] = ev;
        return ev;
    }

    /** Double = one forced card at twice the stake, then stand. */
    private static double doubleEv(int total, boolean soft, double[] dealer) {
        double ev = 0;
        for (int v = 2; v <= 11; v++) {
            int s = add(total, soft, v);
            // The doubled stake makes a bust cost 2 units.
            ev += cardProbability(v) * 2 * standEv(total(s), dealer);
        }
        return ev;
    }

    /** Per-unit EV of one half of a split pair (split aces take one card each and
     *  stand); the two halves are scored as independent hands. */
    private static double splitHandEv(int c, double[] dealer, double[][] memo) {
        double ev = 0;
        for (int v = 2; v <= 11; v++) {
            int s = hand(c, v);
            // Split aces stand after one card, so A,10 here scores as an ordinary 21, not a
            // natural.
            if (c == ACE) ev += cardProbability(v) * standEv(total(s), dealer);
            else {
                // A split non-ace half may hit or double but is never split again.
                double best = Math.max(hitStandEv(total(s), soft(s), dealer, memo),
                        doubleEv(total(s), soft(s), dealer));
                ev += cardProbability(v) * best;
            }
        }
        return ev;
    }

    /**
     * Best action for a fresh two-card hand.
     *
     * @param card1       player's first card (11 = ace)
     * @param card2       player's second card (11 = ace)
     * @param upcard      dealer up-card (11 = ace)
     * @param canSplit    split offered for this pair
     * @param canDouble   double offered on two cards
     */
    public static int chooseAction(int card1, int card2, int upcard,
                                   boolean canSplit, boolean canDouble) {
        double[] dealer = dealerDist(upcard);
        double[][] memo = freshMemo();
        int state = hand(card1, card2);
        int total = total(state);
        boolean soft = soft(state);
        double stand = standEv(total, dealer), hit = 0;
        for (int v = 2; v <= 11; v++) {
            int s = add(total, soft, v);
            hit += cardProbability(v) * hitStandEv(total(s), soft(s), dealer, memo);
        }
        double best = Math.max(stand, hit);
        // A tie between hit and stand goes to stand. Double and split below also replace the
        // choice only when strictly better.
        int action = hit > stand ? HIT : STAND;
        if (canDouble) {
            double dbl = doubleEv(total, soft, dealer);
            if (dbl > best) { best = dbl; action = DOUBLE; }
        }
        if (canSplit && card1 == card2) {
            // Two independent halves, each at one unit, so their EV is doubled.
            double split = 2 * splitHandEv(card1, dealer, memo);
            if (split > best) action = SPLIT;
        }
        return action;
    }

    /**
     * Best of stand / hit for a mid-hand spot. Same probabilities as
     * {@link #chooseAction}; the caller supplies the running total and its
     * softness (an ace counted 11).
     *
     * @return {@link #STAND} or {@link #HIT}
     */
    public static int chooseHitStand(int total, boolean soft, int upcard) {
        double[] dealer = dealerDist(upcard);
        double[][] memo = freshMemo();
        double stand = standEv(total, dealer), hit = 0;
        for (int v = 2; v <= 11; v++) {
            int s = add(total, soft, v);
            hit += cardProbability(v) * hitStandEv(total(s), soft(s), dealer, memo);
        }
        return hit > stand ? HIT : STAND;
    }

    /** Memo table for hitStandEv; -10 marks an entry not yet computed. */
    private static double[][] freshMemo() {
        double[][] m = new double[2][23];
        for (double[] row : m) Arrays.fill(row, -10);
        return m;
    }

    /**
     * Exact EV per unit staked of the whole game under this class's rules,
     * with the player choosing the best first action. Averages over the
     * dealer up-card.
     */
    public static double gameEv() {
        double ev = 0;
        for (int u = 2; u <= 11; u++) {
            // Chance that the dealer's hole card makes a natural for this up-card: 4/13 tens under
            // an ace, 1/13 ace under a ten.
            double pBjDealer = u == ACE ? 4.0 / 13 : (u == 10 ? 1.0 / 13 : 0);
            double[] dealer = dealerDist(u);
            double[][] memo = freshMemo();
            double evUp = 0;
            for (int c1 = 2; c1 <= 11; c1++) for (int c2 = 2; c2 <= 11; c2++) {
                double w = cardProbability(c1) * cardProbability(c2);
                boolean playerBj = (c1 == ACE && c2 == 10) || (c1 == 10 && c2 == ACE);
                double handEv;
                if (playerBj) {
                    // A player natural pays 3:2 unless the dealer also has one, which pushes.
                    handEv = (1 - pBjDealer) * 1.5; // push vs dealer natural
                } else {
                    double decide = decisionEv(c1, c2, dealer, memo);
                    // A dealer natural takes one unit before any double or split. Otherwise play
                    // proceeds against the no-natural distribution.
                    handEv = pBjDealer * (-1) + (1 - pBjDealer) * decide;
                }
                evUp += w * handEv;
            }
            ev += cardProbability(u) * evUp;
        }
        return ev;
    }

    /** Best first-action EV for a two-card hand against a given dealer. */
    private static double decisionEv(int c1, int c2, double[] dealer, double[][] memo) {
        int state = hand(c1, c2);
        int total = total(state);
        boolean soft = soft(state);
        double stand = standEv(total, dealer), hit = 0;
        for (int v = 2; v <= 11; v++) {
            int s = add(total, soft, v);
            hit += cardProbability(v) * hitStandEv(total(s), soft(s), dealer, memo);
        }
        double best = Math.max(stand, hit);
        best = Math.max(best, doubleEv(total, soft, dealer));
        // Here double and split are always allowed, unlike the flags in chooseAction.
        if (c1 == c2) best = Math.max(best, 2 * splitHandEv(c1, dealer, memo));
        return best;
    }

    /* ========================= self-test ========================= */

    public static void main(String[] args) {
        // sanity: hand encoding
        check(hand(ACE, ACE) == ((12 << 1) | 1), "A,A must be soft 12");
        check(hand(ACE, 10) == ((21 << 1) | 1), "A,10 must be soft 21");
        int s = add(total(hand(ACE, 5)), soft(hand(ACE, 5)), ACE);      // A,5,A
        check(total(s) == 17 && soft(s), "A,5,A must be SOFT 17");
        s = add(total(s), soft(s), 10);                                  // A,5,A,10
        check(total(s) == 17 && !soft(s), "A,5,A,10 must be hard 17");
        check(total(add(16, false, 10)) == 26, "hard 16 + 10 must bust");

        double ev = gameEv();
        System.out.printf("Optimal-play EV per unit staked: %.6f%n", ev);
        System.out.printf("House edge: %.4f%%%n", -ev * 100);

        // Print the first-decision strategy tables.
        System.out.println("\nFirst-decision actions (cols: dealer up 2..10,A)");
        System.out.println("Hard totals (no pair, no ace):");
        for (int t = 5; t <= 19; t++) {
            StringBuilder row = new StringBuilder(String.format("%5d: ", t));
            for (int u = 2; u <= 11; u++) {
                // hand as a + b (non-ace, non-pair so splitting never applies)
                int a = Math.min(10, t - 2), b = t - a;
                if (a == b) { a--; b++; }
                int act = chooseAction(a, b, u, false, true);
                // Action codes index the letters, so codes 0..2 map to S, H, D. Split cannot come
                // back because canSplit is false.
                row.append("SHD".charAt(act)).append(' ');
            }
            System.out.println(row);
        }
        System.out.println("Soft totals (A+x):");
        for (int x = 2; x <= 9; x++) {
            StringBuilder row = new StringBuilder(String.format("  A+%d: ", x));
            for (int u = 2; u <= 11; u++)
                row.append("SHD".charAt(chooseAction(ACE, x, u, false, true))).append(' ');
            System.out.println(row);
        }
        System.out.println("Pairs:");
        for (int c = 2; c <= 11; c++) {
            StringBuilder row = new StringBuilder(String.format("%2s,%2s: ",
                    c == ACE ? "A" : c, c == ACE ? "A" : c));
            for (int u = 2; u <= 11; u++)
                row.append("SHDP".charAt(chooseAction(c, c, u, true, true))).append(' ');
            System.out.println(row);
        }
    }

    private static void check(boolean ok, String what) {
        if (!ok) throw new IllegalStateException(what);
    }
}
