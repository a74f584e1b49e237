package com.calletix.highroller.craps;

import java.util.UUID;

/**
 * Pure craps rules: the phase resolvers and the bet payouts. The server
 * rolls the dice; this class only judges them.
 *
 * Line bets pay even money (a Pass/Don't winner gets double the stake back).
 * Field pays 2:1 on 2 and 12, 1:1 on 3, 4, 9, 10 and 11.
 */
public final class CrapsGame {
    // Bet types.
    public static final int BET_PASS = 0;
    /**
     * Type numbers are saved with each bet and double as menu button offsets and BET_NAMES
     * indexes, so they must stay 0 to TYPE_COUNT-1.
     */
    public static final int BET_DONT = 1;
    public static final int BET_FIELD = 2;
    public static final int TYPE_COUNT = 3;

    /** GUI names, indexed by bet type. */
    public static final String[] BET_NAMES = {"Pass", "Don't Pass", "Field"};

    // Outcomes of resolving a single roll.
    public static final int ROLL_POINT_SET = 0;   // come-out no decision: the point is set
    public static final int ROLL_PASS_WINS = 1;   // come-out 7/11
    public static final int ROLL_DONT_WINS = 2;   // come-out 2/3
    public static final int ROLL_DONT_BAR = 3;    // come-out 12: pass loses, don't pushes
    public static final int ROLL_CONTINUE = 4;    // point roll: nothing decided yet
    public static final int ROLL_POINT_MADE = 5;  // point roll hit the point
    public static final int ROLL_SEVEN_OUT = 6;   // point roll hit seven

    private CrapsGame() {}

    /** One live wager. */
    public record Bet(UUID player, int type, long amount) {}

    /** The resolver for the come-out (no point up yet). */
    public static int comeOut(int total) {
        return switch (total) {
            case 7, 11 -> ROLL_PASS_WINS;
            case 2, 3 -> ROLL_DONT_WINS;
            case 12 -> ROLL_DONT_BAR;
            default -> ROLL_POINT_SET;
        };
    }

    /** The resolver once a point is up: make it and win, or seven out. */
    public static int pointRoll(int point, int total) {
        // The point is checked first. A come-out 7 never sets a point, so a point is never 7 and
        // this order can't misjudge a seven.
        if (total == point) return ROLL_POINT_MADE;
        if (total == 7) return ROLL_SEVEN_OUT;
        return ROLL_CONTINUE;
    }

    /**
     * Total return (stake + profit) for a field bet that rolled total, or 0
     * if it loses. 2 and 12 pay 2:1, 3/4/9/10/11 pay 1:1; 5, 6, 7 and 8 lose.
     */
    public static long fieldPayout(long stake, int total) {
        return switch (total) {
            // Returns include the stake: a 100 stake on 2 returns 300, and on 9 returns 200.
            case 2, 12 -> stake * 3;
            case 3, 4, 9, 10, 11 -> stake * 2;
            default -> 0;
        };
    }

    /** Number of dice combinations making a total. */
    public static int ways(int total) {
        // Counts out of 36 for totals 2 to 12: 7 gives 6, while 2 and 12 give 1.
        return 6 - Math.abs(total - 7);
    }
}
