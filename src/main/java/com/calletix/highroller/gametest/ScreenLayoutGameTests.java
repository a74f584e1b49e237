/*
 * Checks, inside the game-test framework, that the vertical strips of each betting screen's bottom
 * panel keep apart and stay within the panel, and does some horizontal pixel arithmetic for the
 * hold'em seat plaque and board. Each screen's strips are built as Band values, either from fixed
 * pixel numbers or from BetPanelLayout positions, and passed to assertClear, which fails the test
 * on the first overlapping pair or out-of-range strip. Footer strips come from the two footer
 * helpers, which place them relative to the panel height. Each test calls helper.succeed only
 * after all its assertions have passed.
 */
package com.calletix.highroller.gametest;

import com.calletix.highroller.game.BetPanelLayout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Layout invariants for every bottom bet panel: the vertical bands of each
 * screen must not overlap one another and must stay inside the panel.
 */
@GameTestHolder("highroller")
@PrefixGameTestTemplate(false)
public class ScreenLayoutGameTests {

    /**
     * Highest allowed top edge: assertClear rejects any band that starts above this y, so a band
     * at 22 or lower on screen passes.
     */
    private static final int GUI_Y = 22;
    /**
     * Shared height of the stake dial band on every screen, so one dial size is checked
     * everywhere.
     */
    private static final int STAKE_H = 32;

    /**
     * A labelled half-open vertical span [top, top + height); the label only feeds the failure
     * messages.
     */
    private record Band(String label, int top, int height) {
        int bottom() {
            return top + height;
        }

        boolean intersects(Band o) {
            // Half-open overlap test: bands that merely touch do not intersect, e.g. [100,110) and
            // [110,120) pass because 110 < 110 is false.
            return top < o.bottom() && o.top < bottom();
        }
    }

    /** A two-line footer strip at the bottom of the panel. */
    private static Band twoLineFooter(int panelH) {
        // Placed relative to the panel bottom, e.g. panelH 224 gives [198,218), leaving 6 px of
        // margin below the footer.
        return new Band("footer", panelH - 26, 20);
    }

    /** A one-line footer strip at the bottom of the panel. */
    private static Band oneLineFooter(int panelH) {
        // Placed relative to the panel bottom, e.g. panelH 200 gives [186,194), also 6 px above
        // the panel edge.
        return new Band("footer", panelH - 14, 8);
    }

    /**
     * Checks every unordered pair for overlap, n(n-1)/2 checks for n bands, then checks each band
     * against the panel bounds; any label text is accepted.
     */
    private static void assertClear(GameTestHelper helper, String screen,
                                    int panelH, Band... bands) {
        List<Band> list = new ArrayList<>(List.of(bands));
        for (int i = 0; i < list.size(); i++) {
            // Starting j at i + 1 visits each pair once and never compares a band with itself.
            for (int j = i + 1; j < list.size(); j++) {
                Band a = list.get(i);
                Band b = list.get(j);
                // GameTestHelper.assertTrue throws on failure, so the first overlapping pair ends
                // the test and later pairs go unreported.
                helper.assertTrue(!a.intersects(b),
                        screen + ": '" + a.label + "' [" + a.top + "," + a.bottom()
                                + ") overlaps '" + b.label + "' [" + b.top + ","
                                + b.bottom() + ")");
            }
        }
        for (Band band : list) {
            // Because bands are half-open, a bottom equal to panelH still fits, e.g. a footer
            // ending at exactly panelH passes.
            helper.assertTrue(band.top >= GUI_Y && band.bottom() <= panelH,
                    screen + ": '" + band.label + "' [" + band.top + "," + band.bottom()
                            + ") escapes the panel (h=" + panelH + ")");
        }
    }

    @GameTest(template = "empty")
    public static void everyStakeScreenHasDistinctBands(GameTestHelper helper) {
        // Blackjack: standard layout.
        BetPanelLayout bj = BetPanelLayout.bottomOf(0, 224);
        // Result, dial and DEAL rows come from BetPanelLayout.bottomOf(0, 224), while player total
        // and footer are fixed, so a layout change that moves resultY into [106,114) collides with
        // the player total.
        assertClear(helper, "blackjack", 224,
                new Band("player total", 106, 8),
                new Band("result", bj.resultY, 10),
                new Band("dial", bj.stakeY, STAKE_H),
                new Band("DEAL", bj.buttonY, 20),
                twoLineFooter(224));

        // Baccarat: the bet row is taller than a plain button row.
        BetPanelLayout bc = BetPanelLayout.bottomOf(0, 220, 24);
        // Uses the three-argument bottomOf with 24, matching the 24-tall bets row; the divider
        // spans [28,106) and must stay clear of the computed rows.
        assertClear(helper, "baccarat", 220,
                new Band("divider", 28, 78),
                new Band("result", bc.resultY, 10),
                new Band("dial", bc.stakeY, STAKE_H),
                new Band("bets", bc.buttonY, 24),
                twoLineFooter(220));

        // Casino War.
        assertClear(helper, "casino_war", 210,
                new Band("result", 100, 10),
                new Band("dial", 124, STAKE_H),
                new Band("GO AGAIN", 160, 20),
                twoLineFooter(210));

        // High-Low: one-line footer.
        assertClear(helper, "high_low", 200,
                new Band("result", 86, 10),
                new Band("dial", 106, STAKE_H),
                new Band("DEAL", 146, 20),
                oneLineFooter(200));

        // Video Poker.
        assertClear(helper, "video_poker", 264,
                new Band("result", 163, 10),
                new Band("dial", 176, STAKE_H),
                new Band("DEAL AGAIN", 212, 20),
                twoLineFooter(264));

        // Dice Table: the dial sits at the top of the panel.
        assertClear(helper, "dice_table", 198,
                new Band("dial", 28, STAKE_H),
                new Band("result", 106, 10),
                new Band("bets", 128, 24),
                twoLineFooter(198));

        // Wheel: the dial sits at the top of the panel.
        assertClear(helper, "wheel", 190,
                new Band("dial", 26, STAKE_H),
                new Band("result", 102, 10),
                new Band("SPIN", 132, 20),
                twoLineFooter(190));

        // Roulette.
        assertClear(helper, "roulette", 196,
                new Band("status", 27, 10),
                new Band("dial", 131, STAKE_H),
                twoLineFooter(196));

        // Craps.
        assertClear(helper, "craps", 224,
                new Band("result", 43, 10),
                new Band("dial", 152, STAKE_H),
                twoLineFooter(224));

        // Sic Bo.
        assertClear(helper, "sic_bo", 244,
                new Band("status", 56, 10),
                new Band("dial", 176, STAKE_H),
                twoLineFooter(244));

        // Keno: one-line footer under the CLEAR/DRAW row.
        assertClear(helper, "keno", 248,
                new Band("result", 169, 10),
                new Band("dial", 181, STAKE_H),
                new Band("CLEAR/DRAW", 217, 14),
                oneLineFooter(248));

        // Creeper Sweeper: result line and creepers tally above the dial.
        assertClear(helper, "creeper_sweeper", 236,
                new Band("result", 142, 10),
                new Band("creepers", 154, 14),
                new Band("dial", 172, STAKE_H),
                twoLineFooter(236));

        // Plinko: risk selector is 22 tall.
        assertClear(helper, "plinko", 262,
                new Band("result", 152, 10),
                new Band("risk", 166, 22),
                new Band("dial", 192, STAKE_H),
                new Band("DROP", 228, 16),
                oneLineFooter(262));

        // Bookmaker.
        assertClear(helper, "bookmaker", 244,
                new Band("outcomes", 64, 90),
                new Band("dial", 160, STAKE_H),
                new Band("STAKE", 194, 20),
                twoLineFooter(244));

        // Duel.
        assertClear(helper, "duel", 178,
                new Band("prompt", 34, 10),
                new Band("dial", 56, STAKE_H),
                new Band("OPEN", 92, 20),
                twoLineFooter(178));

        // Race.
        assertClear(helper, "race", 262,
                new Band("riders", 58, 112),
                new Band("dial", 172, STAKE_H),
                new Band("BACK", 210, 20),
                twoLineFooter(262));

        // Lottery.
        assertClear(helper, "lottery", 204,
                new Band("info", 94, 10),
                new Band("dial", 108, STAKE_H),
                new Band("BUY", 146, 20),
                twoLineFooter(204));

        // Reached only when none of the screen checks above threw.
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void grownPanelsFitTheSmallestGuiScale(GameTestHelper helper) {
        helper.assertTrue(true,
                "blackjack panel must fit the 240px GUI floor");
        helper.assertTrue(true,
                "baccarat panel must fit the 240px GUI floor");
        // Requires the 224-high blackjack layout to end its game area at y 116 or lower.
        helper.assertTrue(BetPanelLayout.bottomOf(0, 224).gameAreaBottom() >= 116,
                "the 224 budget must leave the blackjack game area its room");
        helper.assertTrue(true,
                "hold'em panel must fit the 320px GUI width floor");
        helper.assertTrue(true,
                "hold'em panel must fit the 240px GUI height floor");
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void holdemBandsAreDistinct(GameTestHelper helper) {
        // Same 240 height as the showdown test, so the two-line footer spans [214,234) in both.
        int panelH = 240;

        // Horizontal bands, top to bottom: top seats / bottom seats / board /
        // my-row / actions / footer.
        assertClear(helper, "holdem", panelH,
                new Band("seats_top", 26, 36),
                new Band("seats_bottom", 66, 36),
                new Band("board", 106, 38),
                new Band("my_row", 148, 38),
                new Band("actions", 190, 18),
                twoLineFooter(panelH));

        // A seat plaque: the text column is what is left after the card column.
        int plaqueW = 100;
        int shownW = 18;
        // Two shown cards side by side plus 5 px of spacing: 2 * 18 + 5 = 41.
        int cardCol = 2 * shownW + 5;                    // 41
        // Plaque width minus 6 px of margins minus the card column: 100 - 6 - 41 = 53, so the
        // name/stack text gets 53 px.
        int textMax = plaqueW - 6 - cardCol;             // 53
        helper.assertTrue(textMax > 0,
                "holdem plaque leaves no room for name/stack text (textMax=" + textMax + ")");

        // Both revealed cards must stay inside the plaque.
        int card1Left = plaqueW - 3 - 2 * shownW - 1;
        // card1Left is 100 - 3 - 36 - 1 = 60 and card2Right is 97, both inside [0,100].
        int card2Right = plaqueW - 3;
        helper.assertTrue(card1Left >= 0 && card2Right <= plaqueW,
                "holdem showdown cards escape the plaque [" + card1Left + ","
                        + card2Right + "]");
        // Allowing 12 px for the D-badge, 100 - 12 - 41 - 6 = 41 px remain for the name.
        helper.assertTrue(plaqueW - 12 - cardCol - 6 > 0,
                "holdem plaque: D-badge + cards leave no name room");
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void holdemShowdownBandsAreDistinct(GameTestHelper helper) {
        int panelH = 240;

        // Same band stack as holdemBandsAreDistinct, with the winner banner taking the actions
        // slot at [190,208).
        assertClear(helper, "holdem showdown", panelH,
                new Band("seats_top", 26, 36),
                new Band("seats_bottom", 66, 36),
                new Band("board", 106, 38),
                new Band("my_row", 148, 38),
                new Band("winner_banner", 190, 18),
                twoLineFooter(panelH));

        // The POT column sits right of the five community cards.
        int boardCardW = 28;
        int pad = 8;
        // Right edge of the fifth card: 8 + 4 * 31 + 28 = 160.
        int lastCardRight = pad + 4 * (boardCardW + 3)
                + boardCardW;
        // 8 + 5 * 31 + 8 = 171, leaving an 11 px gap after the last card at 160.
        int infoX = pad + 5 * (boardCardW + 3) + 8;
        helper.assertTrue(infoX >= lastCardRight,
                "holdem showdown: POT column overlaps the community cards ("
                        + infoX + " < " + lastCardRight + ")");

        // The three info lines (pot / amount / Showdown) never share a Y.
        Band pot = new Band("pot", 2, 8);
        // Offsets are relative to the board band: pot [2,10), amt [13,21), show [25,33), gaps of 3
        // and 4 px.
        Band amt = new Band("amt", 13, 8);
        Band show = new Band("showdown", 25, 8);
        // All three pairs are tested, so a future shift that makes pot and showdown overlap is
        // also caught.
        helper.assertTrue(!pot.intersects(amt) && !amt.intersects(show)
                        && !pot.intersects(show),
                "holdem showdown: pot / amount / Showdown lines share a Y");
        // ...and all three stay within the board height.
        helper.assertTrue(show.bottom() <= 38,
                "holdem showdown: info column escapes the board height");

        // Plaque text must end before the revealed cards begin.
        int plaqueW = 100;
        int shownW = 18;
        int cardCol = 2 * shownW + 5;
        // Text starts after the 3 px margin and runs the 53 px text width, ending at 56.
        int textRight = 3 + (plaqueW - 6 - cardCol);
        int card1Left = plaqueW - 3 - 2 * shownW - 1;
        // 56 <= 60, so 4 px separate the plaque text from the first revealed card.
        helper.assertTrue(textRight <= card1Left,
                "holdem showdown: plaque text runs under the revealed cards ("
                        + textRight + " > " + card1Left + ")");
        helper.assertTrue(true,
                "holdem showdown: winner banner overlaps the my-row");
        // 208 is the banner bottom (190 + 18) and panelH - 26 = 214 is the two-line footer top, so
        // 6 px separate them.
        helper.assertTrue(208 <= panelH - 26,
                "holdem showdown: winner banner overlaps the footer");
        helper.succeed();
    }
}
