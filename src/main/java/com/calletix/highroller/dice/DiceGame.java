package com.calletix.highroller.dice;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;

import java.util.Optional;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * The pure dice math — no world, no UI, just funds and a roll.
 *
 * Two dice; the player bets the total comes up under 7, exactly 7, or over 7.
 * Every bet returns 11/12 of the stake on average before the configured payout
 * scaling (see HighrollerConfig.scalePayout).
 */
public final class DiceGame {
    /** The exact RTP of every bet before the scale: 11/12. */
    public static final double TRUE_RTP_PERCENT = 91.66666666666667;

    public enum Bet {
        UNDER("Under 7"),
        SEVEN("Lucky 7"),
        OVER("Over 7");

        public final String label;

        Bet(String label) {
            this.label = label;
        }

        /**
         * Ordinal order is the wire order. DiceTableMenu maps button ids and LAST_BET through this
         * array, so reordering changes what clicks mean.
         */
        public static final Bet[] ALL = values();
    }

    /** One resolved roll. {@code payout} is 0 on a loss. */
    public record RollResult(int die1, int die2, Bet bet, long stake, long payout) {
        public int total() { return die1 + die2; }
        /**
         * A winning roll whose scaled payout comes to 0 reports as a loss.
         */
        public boolean win() { return payout > 0; }
    }

    private DiceGame() {}

    /** Does this total win the bet the player made? */
    public static boolean wins(Bet bet, int total) {
        return switch (bet) {
            case UNDER -> total < 7;
            case SEVEN -> total == 7;
            case OVER -> total > 7;
        };
    }

    /** The pre-scale amount returned on a win, stake included: 11/5 of the stake under/over, 11/2 on the seven. */
    public static long basePayout(Bet bet, long stake) {
        // Integer division floors the payout. A stake of 10 pays 22 under or over and 55 on the
        // seven, and a stake of 3 pays 6 and 16. Win odds are 15/36 and 6/36, and 15/36 × 11/5 =
        // 6/36 × 11/2 = 11/12.
        return bet == Bet.SEVEN ? stake * 11 / 2 : stake * 11 / 5;
    }

    /**
     * Take the stake up front, then roll. The wallet is debited before the dice
     * are rolled; an empty result means the player couldn't cover the stake.
     */
    public static Optional<RollResult> resolve(Player player, Bet bet, long stake, RandomSource random) {
        // If the debit fails, nothing is rolled and the random source is left untouched.
        if (!Highroller.WALLET.debit(player, stake)) return Optional.empty();
        // Each die is uniform over 1 to 6, so totals run from 2 to 12.
        int die1 = 1 + random.nextInt(6);
        int die2 = 1 + random.nextInt(6);
        long payout = 0;
        if (wins(bet, die1 + die2)) {
            // Only a winning roll is credited. On a loss the stake is already gone and the payout
            // stays 0.
            payout = HighrollerConfig.scalePayout(basePayout(bet, stake),
                    HighrollerConfig.DICE_TARGET_RTP.get(), TRUE_RTP_PERCENT);
            Highroller.WALLET.credit(player, payout);
        }
        return Optional.of(new RollResult(die1, die2, bet, stake, payout));
    }

}
