package com.calletix.highroller.gametest;

import com.calletix.highroller.baccarat.BaccaratGame;
import com.calletix.highroller.blackjack.BlackjackGame;
import com.calletix.highroller.cards.HighLowGame;
import com.calletix.highroller.game.CardFont;
import com.calletix.highroller.holdem.HandEval;
import com.calletix.highroller.vpoker.VideoPokerGame;
import com.calletix.highroller.war.WarGame;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Card art must never ship an invisible game. A rank string the card
 * font cannot draw renders as an empty face, so every card game's rank
 * labels and suit indices walk the real deck and must come back good.
 */
@GameTestHolder("highroller")
@PrefixGameTestTemplate(false)
public class CardArtGameTests {

    @GameTest(template = "empty")
    public static void cardFontCoversEveryRankAndSuit(GameTestHelper ctx) {
        // assertRank bounds every suit index by suitCount, so pin that count to 4 first; otherwise
        // a wrongly sized font would move the bound along with it.
        ctx.assertTrue(CardFont.suitCount() == 4,
                "expected 4 suit pips, got " + CardFont.suitCount());

        // Every rank of every suit, per game.
        for (int suit = 0; suit < 4; suit++) {
            // These four games number ranks 1 to 13, while hold'em below uses 2 to 14, so each
            // loop walks its own game's range.
            for (int rank = 1; rank <= 13; rank++) {
                // Suit in bits 4-5, rank in bits 0-3.
                int card = suit * 16 + rank;
                // For example, suit 3 with rank 13 packs to 61. Each game must unpack it to a
                // drawable label and a suit below suitCount.
                assertRank(ctx, "blackjack", BlackjackGame.rankLabel(card), BlackjackGame.suit(card));
                assertRank(ctx, "baccarat", BaccaratGame.rankLabel(card), BaccaratGame.suit(card));
                assertRank(ctx, "war", WarGame.rankLabel(card), WarGame.suit(card));
                assertRank(ctx, "video_poker", VideoPokerGame.rankLabel(card), VideoPokerGame.suit(card));
            }
        }

        // Hold'em: ranks 2-14, cards built through HandEval.
        for (int suit = 0; suit < 4; suit++) {
            for (int rank = 2; rank <= 14; rank++) {
                int card = HandEval.card(suit, rank);
                // The label comes from the rank read back out of the built card, so a card/rank
                // round trip that drifted shows up as a bad label.
                assertRank(ctx, "holdem", HandEval.rankLabel(HandEval.rank(card)), HandEval.suit(card));
            }
        }

        // High-low.
        for (int rank = 2; rank <= 14; rank++) {
            String label = HighLowGame.rankLabel(rank);
            ctx.assertTrue(CardFont.covers(label),
                    "high_low rank '" + label + "' has an undrawable glyph");
        }
        // A failed assertTrue throws, so this is reached only when every label and suit passed.
        ctx.succeed();
    }

    private static void assertRank(GameTestHelper ctx, String game, String label, int suit) {
        ctx.assertTrue(CardFont.covers(label),
                game + " rank '" + label + "' has an undrawable glyph");
        ctx.assertTrue(suit >= 0 && suit < CardFont.suitCount(),
                game + " suit index " + suit + " out of range");
    }
}
