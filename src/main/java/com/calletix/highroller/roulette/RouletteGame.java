package com.calletix.highroller.roulette;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Roulette: pure, Minecraft-free engine. Single zero: 1-36 plus a green 0. Straight bets pay 35:1,
 * dozens and columns 2:1, the other outside bets 1:1.
 *
 * <p><b>Bet types</b>: 0-36 = straight up on that number; 37 red; 38 black; 39 odd; 40 even; 41 low (1-18);
 * 42 high (19-36); 43/44/45 first/second/third dozen; 46/47/48 left/middle/right column.</p>
 */
public final class RouletteGame {
    public static final int RED = 37, BLACK = 38, ODD = 39, EVEN = 40, LOW = 41, HIGH = 42,
            DOZ1 = 43, DOZ2 = 44, DOZ3 = 45, COL1 = 46, COL2 = 47, COL3 = 48;
    public static final int TYPE_COUNT = 49;

    /**
     * This is indexed by wheel number 0-36. Index 0 stays false, so zero is never red.
     */
    private static final boolean[] RED_NUMBERS = new boolean[37];
    static {
        for (int n : new int[]{1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36}) RED_NUMBERS[n] = true;
    }

    private RouletteGame() {}

    /**
     * Zero is neither red nor black. A number above 36 throws rather than returning false.
     */
    public static boolean isRed(int number) { return number > 0 && RED_NUMBERS[number]; }

    public static boolean wins(int type, int number) {
        if (type <= 36) return type == number;
        if (number == 0) return false; // outside bets always lose on the green zero
        return switch (type) {
            case RED -> RED_NUMBERS[number];
            // Zero is already excluded above, so "not red" here means black.
            case BLACK -> !RED_NUMBERS[number];
            case ODD -> number % 2 == 1;
            case EVEN -> number % 2 == 0;
            case LOW -> number <= 18;
            case HIGH -> number >= 19;
            case DOZ1 -> number <= 12;
            case DOZ2 -> number >= 13 && number <= 24;
            case DOZ3 -> number >= 25;
            // Columns go by remainder mod 3: 1, 4, ... 34 is the left column and 3, 6, ... 36 the
            // right.
            case COL1 -> number % 3 == 1;
            case COL2 -> number % 3 == 2;
            case COL3 -> number % 3 == 0;
            default -> false;
        };
    }

    /** Net win-to-one (the stake is always returned on top). */
    public static int paysToOne(int type) { return type <= 36 ? 35 : (type >= DOZ1 ? 2 : 1); }

    public static String typeName(int type) {
        if (type <= 36) return "straight " + type;
        return switch (type) {
            case RED -> "red";
            case BLACK -> "black";
            case ODD -> "odd";
            case EVEN -> "even";
            case LOW -> "1-18";
            case HIGH -> "19-36";
            case DOZ1 -> "1st dozen";
            case DOZ2 -> "2nd dozen";
            case DOZ3 -> "3rd dozen";
            case COL1 -> "left column";
            case COL2 -> "middle column";
            case COL3 -> "right column";
            default -> "?";
        };
    }

    public record Bet(UUID player, int type, long amount) {}

    /**
     * Settle one spin: each winning bet returns its stake plus {@code paysToOne} times the stake.
     *
     * @return per-player total return (stake included)
     */
    public static Map<UUID, Long> settle(List<Bet> bets, int winningNumber) {
        Map<UUID, Long> credits = new HashMap<>();
        for (Bet b : bets) {
            if (wins(b.type(), winningNumber)) {
                // The stake comes back with the winnings. 100 on a straight returns 3600, and 100
                // on red returns 200.
                long back = b.amount() * (paysToOne(b.type()) + 1L);
                // Several winning bets by one player are summed into a single credit.
                credits.merge(b.player(), back, Long::sum);
            }
        }
        return credits;
    }
}
