package com.calletix.highroller.holdem;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure pot pipeline for Texas Hold'em: contribution levels -> side pots ->
 * per-pot hand comparison -> per-pot rounding and rake -> odd chips.
 * No world or money types involved.
 */
public final class PotManager {
    private PotManager() {
    }

    /** One pot: total chips plus the seats eligible to win it. */
    public record Pot(long amount, List<Integer> eligible) {
    }

    /** Per-seat wins after rake, and chips burned (rake plus odd chips). */
    public record Settlement(long[] wins, long burned) {
    }

    /** Money put in but never matched: the top contributor's unmatched excess. */
    public record Uncalled(int seat, long amount) {
    }

    /**
     * Detects the part of the top contribution that no other seat matched.
     *
     * @return the unmatched excess of a live top contributor, or null when the
     *         top contribution is matched or its seat is not live
     */
    public static Uncalled uncalled(long[] contrib, boolean[] live) {
        // Tracks the highest and second-highest contributions. An equal high sets second to top,
        // so a tied top returns null. Example {100, 40, 60}: seat 0 has 40 uncalled.
        int topSeat = -1;
        long top = 0;
        long second = 0;
        for (int i = 0; i < contrib.length; i++) {
            if (contrib[i] > top) {
                second = top;
                top = contrib[i];
                topSeat = i;
            } else if (contrib[i] > second) {
                second = contrib[i];
            }
        }
        // Also null when nothing was contributed or the top contributor is not live.
        if (topSeat < 0 || top == second || !live[topSeat]) {
            return null;
        }
        return new Uncalled(topSeat, top - second);
    }

    /**
     * Builds main + side pots from per-seat totals contributed this hand.
     * Only live (not folded) seats are eligible; folded money stays in the pot.
     * Adjacent levels with the same eligible seats merge into one pot.
     */
    public static List<Pot> build(long[] contrib, boolean[] live) {
        // Levels are the distinct positive contributions of live seats, ascending; folded amounts
        // never form a level.
        List<Long> levels = new ArrayList<>();
        for (int i = 0; i < contrib.length; i++) {
            if (live[i] && contrib[i] > 0 && !levels.contains(contrib[i])) {
                levels.add(contrib[i]);
            }
        }
        levels.sort(Long::compare);

        List<Pot> pots = new ArrayList<>();
        long prev = 0;
        for (long level : levels) {
            long amount = 0;
            // Each layer takes from every seat, folded ones too, the slice between the previous
            // level and this one. Example: A 50 all-in, B 100, C 100, D 30 folded gives 180 at
            // level 50 for A, B, C, then 100 at level 100 for B, C.
            for (long c : contrib) {
                amount += Math.max(0, Math.min(c, level) - prev);
            }
            List<Integer> eligible = new ArrayList<>();
            for (int i = 0; i < contrib.length; i++) {
                if (live[i] && contrib[i] >= level) {
                    eligible.add(i);
                }
            }
            if (amount > 0) {
                if (!pots.isEmpty() && pots.get(pots.size() - 1).eligible().equals(eligible)) {
                    Pot last = pots.remove(pots.size() - 1);
                    pots.add(new Pot(last.amount() + amount, eligible));
                } else {
                    pots.add(new Pot(amount, eligible));
                }
            }
            prev = level;
        }
        // Anything above the highest level belongs to the last pot.
        long overflow = 0;
        for (long c : contrib) {
            overflow += Math.max(0, c - prev);
        }
        // With no live contributor there is no pot, so the overflow is added nowhere.
        if (overflow > 0 && !pots.isEmpty()) {
            Pot last = pots.remove(pots.size() - 1);
            pots.add(new Pot(last.amount() + overflow, last.eligible()));
        }
        return pots;
    }

    /**
     * Settles all pots: each pot's winners compare scores; a pot with no
     * eligible seat burns entirely. Odd chips left after an even split burn too.
     *
     * @param scores      hand score per seat
     * @param rakePercent rake percent, applied to each pot when {@code rakeApplies}
     * @param rakeApplies whether rake is taken from the pots
     */
    public static Settlement settle(List<Pot> pots, int[] scores, double rakePercent, boolean rakeApplies) {
        // wins is indexed by seat, so scores must cover every seat index in the pots.
        long[] wins = new long[scores.length];
        long burned = 0;
        for (Pot pot : pots) {
            // Rake is floored per pot, e.g. 5% of 171 takes 8 and leaves 163.
            long cut = rakeApplies ? (long) Math.floor(pot.amount() * rakePercent / 100.0) : 0;
            long distributable = pot.amount() - cut;
            burned += cut;

            // The highest score wins. Starting at -1, a pot with no eligible seat finds no winner
            // and burns.
            int bestScore = -1;
            for (int seat : pot.eligible()) {
                if (scores[seat] > bestScore) {
                    bestScore = scores[seat];
                }
            }
            List<Integer> winners = new ArrayList<>();
            for (int seat : pot.eligible()) {
                if (scores[seat] == bestScore) {
                    winners.add(seat);
                }
            }
            if (winners.isEmpty()) {
                burned += distributable;
                continue;
            }
            // Integer split whose remainder burns instead of going to a seat, e.g. 163 between two
            // winners pays 81 each and burns 1.
            long each = distributable / winners.size();
            for (int seat : winners) {
                wins[seat] += each;
            }
            burned += distributable - each * winners.size();
        }
        return new Settlement(wins, burned);
    }
}
