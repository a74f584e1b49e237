package com.calletix.highroller.race;

/**
 * Text shown by the race screen.
 */
public final class RaceCopy {
    private RaceCopy() {
    }

    /**
     * 256 = 276 panel width − 2 × 10 padding, the same as the screen's INNER_W.
     */
    public static final int INNER_WIDTH = 256;

    public static final String HEADLINE_IDLE = "NO RACE ON";

    public static final String HEADLINE_REGISTRATION = "SIGN-ON & BETTING OPEN";

    public static final String HEADLINE_LIVE = "THEY'RE OFF!";

    /** The three lines drawIdle() stacks. */
    public static final String IDLE_BODY_1 = "Anyone can open a race here, free.";
    public static final String IDLE_BODY_2 = "Riders then enter at the Starting";
    public static final String IDLE_BODY_3 = "Gates nearby, and everyone bets.";

    public static final String HINT_IDLE =
            "Next: hit OPEN A RACE below.";

    public static final String HINT_NEED_RIDERS =
            "Riders: right-click a Starting Gate. Free.";

    public static final String HINT_BET =
            "Pick a rider and a stake, then hit BACK.";

    public static final String HINT_LIVE =
            "First rider across this line takes the pool.";

    /** Names the winner of the last race. */
    public static String lastWinner(String name) {
        return "Last winner: " + name;
    }

    /**
     * The pool total, and how many riders are in it, together.
     */
    public static String poolLine(long poolTotal, int riderCount) {
        // Only exactly 1 takes the singular, so 0 reads "0 riders in".
        return "Pool " + money(poolTotal) + "  -  "
                + riderCount + (riderCount == 1 ? " rider in" : " riders in");
    }
    public static final String FOOTER_REFUND =
            "No winner backed? Everyone refunds in full.";

    public static final String FOOTER_LIVE_ODDS = "Payouts shown are live - they move with bets.";

    public static String footerRake(String rakePercent) {
        return "Winners split the pool minus " + rakePercent + "% rake.";
    }

    /**
     * Multiplier a bet on this rider would pay: the rake-adjusted pool over
     * what is already staked on it. "x-" while either is empty.
     */
    public static String impliedPayout(long pool, long poolOn, double rakePercent) {
        // This guards the division below, and an empty pool has no meaningful odds.
        if (pool <= 0 || poolOn <= 0) {
            return "x-";
        }
        // Pool 1,000, 250 on this rider and 5% rake gives 1,000 × 95 / 100 / 250 = 3.8, shown as
        // "x3.8".
        double mult = pool * (100.0 - rakePercent) / 100.0 / poolOn;
        // Anything at or above 100 is shown as "x99+" rather than the exact value.
        return mult >= 100.0 ? "x99+" : String.format("x%.1f", mult);
    }

    /**
     * Formats an amount as "$X,XXX".
     */
    public static String money(long coins) {
        // Grouping separators follow the default locale.
        return "$" + String.format("%,d", coins);
    }
}
