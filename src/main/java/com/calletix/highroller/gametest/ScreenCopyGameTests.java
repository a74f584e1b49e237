package com.calletix.highroller.gametest;

import com.calletix.highroller.plinko.PlinkoGame;
import com.calletix.highroller.race.RaceCopy;
import com.calletix.highroller.ui.FooterCopy;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The screen-copy invariants: every line the player reads must fit the panel
 * it was laid out for. There is no client font in gametests, so this is
 * checked with a WIDTH ESTIMATE from per-glyph advances (narrow glyphs and
 * space = 4px, '@' and '~' = 8px, everything else = 6px).
 */
@GameTestHolder("highroller")
@PrefixGameTestTemplate(false)
public class ScreenCopyGameTests {
    /**
     * Example: "NO RACE ON" is eight 6px glyphs plus two 4px spaces, which gives 56px.
     */
    private static int advance(char c) {
        if (c == ' ') return 4;
        if (c == '@' || c == '~') return 8;
        if (c == 'i' || c == 'l' || c == '.' || c == ',' || c == ':' || c == ';' || c == '!' || c == '\'' || c == '|') return 4;
        // Everything else is estimated at 6px.
        return 6;
    }

    /**
     * Sums per UTF-16 char, so a surrogate pair counts as two 6px glyphs. An empty string measures
     * 0.
     */
    static int estimateWidth(String text) {
        int w = 0;
        for (char c : text.toCharArray()) w += advance(c);
        return w;
    }

    /**
     * Inclusive: text that measures exactly maxW passes.
     */
    private static void assertFits(GameTestHelper helper, String what, String text, int maxW) {
        int est = estimateWidth(text);
        helper.assertTrue(est <= maxW,
                what + " measures ~" + est + "px but must fit " + maxW + "px: \"" + text + "\"");
    }

    /** Every footer must fit its game's panel with worst-case data. */
    @GameTest(template = "arena")
    public static void footersFitTheirPanels(GameTestHelper helper) {
        for (FooterCopy footer : FooterCopy.ALL) {
            // An empty worst-case array means line1 is used verbatim and is never passed through
            // String.format.
            String line1 = footer.worst1().length == 0
                    ? footer.line1() : String.format(footer.line1(), footer.worst1());
            assertFits(helper, footer.game() + " footer line 1", line1, footer.innerWidth());
            // A null line2 means a single-line footer, which has nothing more to check.
            if (footer.line2() != null) {
                String line2 = footer.worst2().length == 0
                        ? footer.line2() : String.format(footer.line2(), footer.worst2());
                assertFits(helper, footer.game() + " footer line 2", line2, footer.innerWidth());
            }
        }
        helper.succeed();
    }

    /** The race booth strings at worst-case width. */
    @GameTest(template = "arena")
    public static void raceScreenCopyFits(GameTestHelper helper) {
        int w = 256;
        // Headline centered in the banner: 28px inset each side minimum.
        int headlineBudget = w - 56;
        assertFits(helper, "race headline (idle)", "NO RACE ON", headlineBudget);
        assertFits(helper, "race headline (registration)", "SIGN-ON & BETTING OPEN", headlineBudget);
        assertFits(helper, "race headline (live)", "THEY'RE OFF!", headlineBudget);
        // Pool line with a pool beyond the 32-bit range.
        assertFits(helper, "race pool line", RaceCopy.poolLine(99_999_999_999L, 8), w);
        // Last winner with a worst-case 16-character name.
        assertFits(helper, "race last winner", RaceCopy.lastWinner("WWWWWWWWWWWWWWWW"), w);
        // The idle desk's three body lines must each fit the panel.
        assertFits(helper, "race idle body 1", "Anyone can open a race here, free.", w);
        assertFits(helper, "race idle body 2", "Riders then enter at the Starting", w);
        assertFits(helper, "race idle body 3", "Gates nearby, and everyone bets.", w);
        // Hint strip, one line per phase.
        assertFits(helper, "race hint (idle)", "Next: hit OPEN A RACE below.", w);
        assertFits(helper, "race hint (need riders)", "Riders: right-click a Starting Gate. Free.", w);
        assertFits(helper, "race hint (bet)", "Pick a rider and a stake, then hit BACK.", w);
        assertFits(helper, "race hint (live)", "First rider across this line takes the pool.", w);
        // Footer rake at a worst-case figure.
        assertFits(helper, "race footer (rake, worst)", RaceCopy.footerRake("22.5"), w);
        assertFits(helper, "race footer (refund)", "No winner backed? Everyone refunds in full.", w);
        assertFits(helper, "race footer (live odds)", "Payouts shown are live - they move with bets.", w);
        helper.succeed();
    }

    /** Every plinko bucket payout label, for every risk level, must fit
     *  inside one bucket's 34px pitch. */
    @GameTest(template = "arena")
    public static void plinkoBucketLabelsFit(GameTestHelper helper) {
        // One label must fit one bucket's 34px pitch, for example five 6px glyphs plus a 4px '.'
        // (34px).
        int pitch = 34;
        for (PlinkoGame.Risk risk : PlinkoGame.Risk.values()) {
            // Checks buckets 0..12, which requires every risk's payTenths to have at least 13
            // entries or this throws.
            for (int k = 0; k < 13; k++) {
                assertFits(helper, "plinko " + risk.label + " bucket " + k,
                        PlinkoGame.payLabel(risk.payTenths[k]), pitch);
            }
        }
        helper.succeed();
    }
}
