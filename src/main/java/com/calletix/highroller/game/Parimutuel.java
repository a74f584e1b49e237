package com.calletix.highroller.game;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Pool settlement: the house takes a rake off the pool and the winners split the rest
 * by stake weight. Amounts are long whole-$, floored; rounding remainders stay with the
 * house.
 */
public final class Parimutuel {
    private Parimutuel() {}

    /** The rake taken off the top of a pool, floored to whole $. */
    public static long rake(long pool, double ratePercent) {
        // Floored, so the house never takes more than the stated rate. Pool 1000 at 5% gives a
        // rake of 50.
        return (long) Math.floor(pool * ratePercent / 100.0);
    }

    /** Split the post-rake pool across winners by stake weight: stake / winning total. */
    public static Map<UUID, Long> settle(long pool, Map<UUID, Long> winningStakes, double ratePercent) {
        // Linked map keeps the winners in the caller's order.
        Map<UUID, Long> payouts = new LinkedHashMap<>();
        // With no winners the map is empty and nothing is paid out.
        if (winningStakes.isEmpty()) return payouts;
        long winningTotal = 0;
        for (long stake : winningStakes.values()) winningTotal += stake;
        long distributable = pool - rake(pool, ratePercent);
        for (Map.Entry<UUID, Long> e : winningStakes.entrySet()) {
            // Floors each share, so the sum never exceeds distributable. Pool 1000, rake 5%,
            // stakes 30 and 70 pay 285 and 665.
            long payout = distributable * e.getValue() / winningTotal;
            // Zero shares are left out, so every entry is a positive payout.
            if (payout > 0) payouts.put(e.getKey(), payout);
        }
        return payouts;
    }
}
