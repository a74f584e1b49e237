/*
 * Holds one record of footer rules text per cabinet: one or two lines plus the arguments for their
 * %s placeholders. Fixed two-line copy with no arguments is built through of(). Copy that needs
 * arguments or has no second line is built through the constructor directly. A null line2 makes
 * CasinoUI.footer put line1 on the panel's bottom row alone. ALL gathers the twenty constants in
 * one immutable list; SweeperScreen formats SWEEPER.line1 with its live rtp rather than the stored
 * argument.
 */
package com.calletix.highroller.ui;

import java.util.List;

/**
 * Footer rules copy for every cabinet. Lines may hold {@code %s} placeholders;
 * {@code worst1} and {@code worst2} carry arguments for them.
 */
public record FooterCopy(
        String game,
        int innerWidth,
        String line1,
        Object[] worst1,
        String line2,
        Object[] worst2
) {
    /**
     * One shared empty array, used wherever a line takes no arguments instead of null.
     */
    private static final Object[] NONE = new Object[0];

    /**
     * For two-line copy with no placeholders; both argument arrays are NONE.
     */
    private static FooterCopy of(String game, int innerWidth, String line1, String line2) {
        return new FooterCopy(game, innerWidth, line1, NONE, line2, NONE);
    }

    public static final FooterCopy SLOTS = of("slots", 240,
            "3 Stars pay 400x. RTP 92.07% - see ODDS.",
            "Payouts land in your balance instantly.");

    /**
     * No second line: line2 is null, so the footer draws line1 on the bottom row alone.
     */
    public static final FooterCopy HIGHLOW = new FooterCopy("highlow", 240,
            "Calls pay %s%% of true odds. Ties lose.",
            new Object[]{"95.0"},
            null, NONE);

    public static final FooterCopy DICE = of("dice", 240,
            "Under/Over pay 2.2x, Lucky 7 pays 5.5x.",
            "Every bet: RTP 91.67%, house edge 8.33%.");

    public static final FooterCopy WHEEL = of("wheel", 240,
            "12 bust, 6 push, 1 pays 2x, 1 pays 10x.",
            "RTP 90.00%, house edge 10%.");

    public static final FooterCopy BLACKJACK = of("blackjack", 240,
            "Pays 3:2. Dealer stands on all 17s.",
            "Edge 0.57% played straight - see ODDS.");

    /**
     * Arguments fill the placeholders in order and %% becomes a literal percent sign: "Jacks or
     * Better 9/6 - RTP 99.54% perfect."
     */
    public static final FooterCopy VIDEO_POKER = new FooterCopy("video_poker", 240,
            "Jacks or Better %s - RTP %s%% perfect.",
            new Object[]{"9/6", "99.54"},
            "One 52-card deck. Royal pays 800x.", NONE);

    public static final FooterCopy ROULETTE = of("roulette", 262,
            "Straight 35:1, dozens/columns 2:1, outside 1:1.",
            "Single zero. Bets return 36/37 - edge 2.70%.");

    public static final FooterCopy BACCARAT = of("baccarat", 240,
            "Banker 1.06%, Player 1.23%, Tie 14.1% edge.",
            "Ties push. Banker wins pay 19:20.");

    public static final FooterCopy WAR = of("war", 240,
            "Raise 1:1, ante pushes. Double tie: bonus.",
            "Edge: war 2.37%, surrender 3.85%.");

    public static final FooterCopy SICBO = of("sicbo", 262,
            "Atlantic City paytable. Small/Big edge 2.78%.",
            "Long shots pay up to 180:1, edge 9.7-19%.");

    public static final FooterCopy SWEEPER = new FooterCopy("sweeper", 240,
            "Every safe tile pays %s%% of true odds.",
            new Object[]{"95.0"},
            "Walk away any time - the pot banks itself.", NONE);

    public static final FooterCopy KENO = new FooterCopy("keno", 280,
            "20 of 80 drawn. All picks pay 89.5-92.3% - live.",
            NONE, null, NONE);

    public static final FooterCopy LOTTERY = new FooterCopy("lottery", 240,
            "Cap %s tickets each. Rake %s%%.",
            new Object[]{"10000", "22.5"},
            "Win offline? Paid on your next visit.", NONE);

    public static final FooterCopy PLINKO = new FooterCopy("plinko", 240,
            "12 pegs, 4096 equal paths - server-rolled.",
            NONE, null, NONE);

    /**
     * Here the placeholder sits in line2, so worst1 is empty and worst2 carries "22.5".
     */
    public static final FooterCopy BINGO = new FooterCopy("bingo", 256,
            "First full row, column or diagonal wins.",
            NONE,
            "Ties split. Two cards minimum. Rake %s%%.",
            new Object[]{"22.5"});

    public static final FooterCopy HOLDEM = new FooterCopy("holdem", 280,
            "Won pots rake %s%% - no flop, no drop.",
            new Object[]{"22.5"},
            "The action clock folds slowpokes. Restarts refund.", NONE);

    public static final FooterCopy CRAPS = of("craps", 256,
            "The Field pays 2:1 on 2 and 12. Bar 12.",
            "No odds bets. The server rolls the dice.");

    public static final FooterCopy BOOKMAKER = new FooterCopy("bookmaker", 256,
            "Winners split the pool minus %s%% rake.",
            new Object[]{"22.5"},
            "Operator can't bet. No winner: refund.", NONE);

    /**
     * Each line takes one argument; line2 with "3600" reads "Gone 3600s forfeits. A crash never
     * does."
     */
    public static final FooterCopy DUEL = new FooterCopy("duel", 240,
            "Winner takes the pot minus %s%% rake.",
            new Object[]{"22.5"},
            "Gone %ss forfeits. A crash never does.",
            new Object[]{"3600"});

    public static final FooterCopy VENDING = new FooterCopy("vending", 216,
            "Click to buy. No refunds, no luck sold.",
            NONE, null, NONE);

    /**
     * List.of gives an immutable list in the order written here, with twenty entries, one per
     * constant above.
     */
    public static final List<FooterCopy> ALL = List.of(
            SLOTS, HIGHLOW, DICE, WHEEL, BLACKJACK, VIDEO_POKER, ROULETTE, BACCARAT,
            WAR, SICBO, SWEEPER, KENO, LOTTERY, PLINKO, BINGO, HOLDEM, CRAPS,
            BOOKMAKER, DUEL, VENDING);
}
