package com.calletix.highroller.game;

/**
 * Single source of truth for the shared bet-panel vertical layout: result line, stake
 * editor, action row and footer stacked upward from the bottom of the panel, each band
 * separated by the same gap.
 */
public final class BetPanelLayout {
    public static final int STAKE_H = 32;    // stake editor band
    public static final int RESULT_H = 10;   // result line band
    public static final int BUTTON_H = 20;   // default action row height
    public static final int FOOTER_H = 26;   // footer band
    public static final int GAP = 5;         // spacing between every band

    public final int topPos;
    public final int panelH;
    public final int resultY;
    public final int stakeY;
    public final int buttonY;
    public final int buttonH;
    public final int footerTop;

    private BetPanelLayout(int topPos, int panelH, int buttonH) {
        this.topPos = topPos;
        this.panelH = panelH;
        this.buttonH = buttonH;
        // Bands stack upward from the panel bottom. For topPos 0 and panelH 200: footerTop 174,
        // buttonY 149, stakeY 112, resultY 97, game area bottom 92.
        footerTop = topPos + panelH - FOOTER_H;
        buttonY = footerTop - GAP - buttonH;
        stakeY = buttonY - GAP - STAKE_H;
        resultY = stakeY - GAP - RESULT_H;
    }

    /** The bands anchored to the bottom of a panel of height panelH at topPos. */
    public static BetPanelLayout bottomOf(int topPos, int panelH) {
        return new BetPanelLayout(topPos, panelH, BUTTON_H);
    }

    /** Same bands with a non-default action-row height. */
    public static BetPanelLayout bottomOf(int topPos, int panelH, int buttonH) {
        return new BetPanelLayout(topPos, panelH, buttonH);
    }

    /** The panel height needed to fit all bands below a game area ending at gameBottom,
     *  with the default action-row height. */
    public static int minPanelHeight(int gameBottom) {
        return minPanelHeight(gameBottom, BUTTON_H);
    }

    /** As above, for an action row buttonH high. */
    public static int minPanelHeight(int gameBottom, int buttonH) {
        // Must match the constructor's stacking. Then bottomOf(t, minPanelHeight(g) -
        // t).gameAreaBottom() == g. With defaults this is gameBottom + 108.
        return gameBottom + GAP + RESULT_H + GAP + STAKE_H + GAP + buttonH + GAP + FOOTER_H;
    }

    /** Bottom of the game area: one gap above the result line. */
    public int gameAreaBottom() {
        // Equals topPos + panelH - 108 with the default button height.
        return resultY - GAP;
    }
}
