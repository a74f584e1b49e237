package com.calletix.highroller.baccarat;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.quest.CasinoAdvancements;

import java.util.Optional;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * Punto Banco with the standard tableau rules: hands totalling 8 or 9 are
 * naturals and end the coup; otherwise the player draws on 0-5, the banker
 * follows a table keyed on its total and the player's third card (stand
 * always on 7). Cards are drawn with replacement; face cards and tens are
 * worth 0, aces 1.
 *
 * <p>Player pays 1:1, banker 19:20 and tie 8:1; the player and banker bets
 * push on a tie.
 */
public final class BaccaratGame {

    public static final int BET_PLAYER = 0;
    public static final int BET_BANKER = 1;
    public static final int BET_TIE    = 2;
    public static final String[] BET_NAMES = {"Player", "Banker", "Tie"};

    public static final int OUT_PLAYER = 1;
    public static final int OUT_BANKER = 2;
    public static final int OUT_TIE    = 3;

    /**
     * Edges are display figures only; nothing here computes or reads them.
     */
    public static final double PLAYER_EDGE_PERCENT = 1.2281;
    public static final double BANKER_EDGE_PERCENT = 1.0640;
    public static final double TIE_EDGE_PERCENT    = 14.117;

    /** One settled coup. {@code bet} is a BET_* index. */
    public record Coup(int[] playerCards, int[] bankerCards, int playerTotal, int bankerTotal,
                       int outcome, int bet, long stake, long payout) {}

    private BaccaratGame() {}

    /** Card code: rank 1-13 in the low nibble, suit (0-3) in the high nibble. */
    public static int rank(int card) { return card & 0xF; }

    public static int suit(int card) { return card >> 4; }

    /** Numeric value: ace 1, ten through king 0. */
    public static int value(int card) {
        int r = rank(card);
        return r >= 10 ? 0 : r;
    }

    public static String rankLabel(int card) {
        return switch (rank(card)) {
            case 1 -> "A";
            case 11 -> "J";
            case 12 -> "Q";
            case 13 -> "K";
            default -> String.valueOf(rank(card));
        };
    }

    /** One card from an effectively-infinite shoe. */
    public static int draw(RandomSource random) {
        // Suit 0-3 lands in the high nibble and rank 1-13 in the low one. For example, suit 2 and
        // rank 12 give 2*16+12 = 44, and rank(44)=12, suit(44)=2.
        return random.nextInt(4) * 16 + (1 + random.nextInt(13));
    }

    /**
     * The tableau on point values. Returns
     * {@code [playerTotal, bankerTotal, playerThirdUsed, bankerThirdUsed]}
     * with 1/0 flags for the draws.
     */
    public static int[] tableau(int pc1, int pc2, int bc1, int bc2, int pThird, int bThird) {
        // Totals keep only the last digit, so 7+6 counts as 3.
        int player = (pc1 + pc2) % 10;
        int banker = (bc1 + bc2) % 10;
        // A natural on either side ends the coup with no third card for anyone, and both draw
        // flags are 0.
        if (player >= 8 || banker >= 8) {
            return new int[]{player, banker, 0, 0};
        }

        boolean playerDrew = false;
        // The -1 is never compared, because the banker table below only runs when the player drew.
        int playerThirdValue = -1;
        if (player <= 5) {
            playerDrew = true;
            playerThirdValue = pThird;
            player = (player + pThird) % 10;
        }

        boolean bankerDrew;
        // When the player stands on 6 or 7, the banker ignores the table and draws on 0-5 like the
        // player.
        if (!playerDrew) {
            bankerDrew = banker <= 5;
        } else {
            bankerDrew = switch (banker) {
                case 0, 1, 2 -> true;
                case 3 -> playerThirdValue != 8;
                case 4 -> playerThirdValue >= 2 && playerThirdValue <= 7;
                case 5 -> playerThirdValue >= 4 && playerThirdValue <= 7;
                case 6 -> playerThirdValue == 6 || playerThirdValue == 7;
                default -> false;   // 7 stands
            };
        }
        // bThird counts only here. The caller always supplies one whether or not it is used.
        if (bankerDrew) banker = (banker + bThird) % 10;

        return new int[]{player, banker, playerDrew ? 1 : 0, bankerDrew ? 1 : 0};
    }

    /** Total return (stake included) for a bet against an outcome. */
    public static long payoutFor(int bet, int outcome, long stake) {
        // Any bet other than BET_TIE or BET_PLAYER settles as a banker bet. For example, a banker
        // stake of 30 returns 30 + 570/20 = 58, and the half unit is dropped.
        if (bet == BET_TIE) {
            return outcome == OUT_TIE ? stake * 9 : 0;          // 8:1
        }
        if (outcome == OUT_TIE) {
            return stake;                                       // pushes on Tie
        }
        if (bet == BET_PLAYER) {
            return outcome == OUT_PLAYER ? stake * 2 : 0;       // 1:1
        }
        // Banker bet: 19:20 profit, rounded down
        return outcome == OUT_BANKER ? stake + (stake * 19) / 20 : 0;
    }

    /** Runs one coup and settles it into the wallet. Empty when the stake can't be covered. */
    public static Optional<Coup> resolve(Player player, int bet, long stake, RandomSource random) {
        // The stake is taken before any card is drawn. A failed debit returns empty with the
        // wallet untouched, and a lost coup keeps the stake.
        if (!Highroller.WALLET.debit(player, stake)) return Optional.empty();

        int pc1 = draw(random);
        int pc2 = draw(random);
        int bc1 = draw(random);
        int bc2 = draw(random);
        // Both third cards are always drawn. The tableau flags decide whether they count and
        // whether they are shown.
        int pExtra = draw(random);
        int bExtra = draw(random);

        int[] tab = tableau(value(pc1), value(pc2), value(bc1), value(bc2),
                value(pExtra), value(bExtra));
        int playerTotal = tab[0];
        int bankerTotal = tab[1];
        int outcome = playerTotal > bankerTotal ? OUT_PLAYER
                : playerTotal < bankerTotal ? OUT_BANKER : OUT_TIE;

        long payout = payoutFor(bet, outcome, stake);
        // Zero means the bet lost. A push credits back exactly the stake.
        if (payout > 0) Highroller.WALLET.credit(player, payout);

        if (bet == BET_TIE && outcome == OUT_TIE) CasinoAdvancements.grant(player, CasinoAdvancements.BACCARAT_TIE);

        int[] playerCards = tab[2] == 1 ? new int[]{pc1, pc2, pExtra} : new int[]{pc1, pc2};
        int[] bankerCards = tab[3] == 1 ? new int[]{bc1, bc2, bExtra} : new int[]{bc1, bc2};
        return Optional.of(new Coup(playerCards, bankerCards, playerTotal, bankerTotal,
                outcome, bet, stake, payout));
    }
}
