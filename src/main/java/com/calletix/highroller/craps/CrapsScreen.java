/*
 * Draws a craps table on the client from values read off CrapsMenu every frame, and turns mouse
 * input into container button clicks for the server. renderBackground paints a full-screen
 * backdrop, then renderBg draws the header, dice, phase text, countdown, pot, round result, three
 * bet zones, stake slider, CLEAR button and footer. A click on a bet zone first commits the
 * slider's stake and then sends BTN_BET_BASE plus the zone index; CLEAR sends BTN_CLEAR. The
 * layout constants are used by both the drawing and the hit tests, so a change to one moves both.
 */
package com.calletix.highroller.craps;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;
import com.calletix.highroller.ui.StakeSlider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Craps table screen, in the same visual language as the other games.
 *
 * Top row: the two dice, the puck (or the roll's name once resolved), a countdown
 * while a round is live, and the table pot. Three bet zones — Pass, Don't Pass and
 * Field — each showing the player's own stake on it. Once a point is set, Pass and
 * Don't Pass are locked (greyed). Stakes are chosen with the shared StakeSlider.
 */
public class CrapsScreen extends AbstractContainerScreen<CrapsMenu> {
    /**
     * Panel size in GUI pixels; init copies these into imageWidth and imageHeight so the base
     * class centres the panel and sets leftPos and topPos from them.
     */
    private static final int PANEL_W = 276;
    private static final int PANEL_H = 224;
    private static final int HEADER_H = 22;
    private static final int PAD = 10;

    /**
     * Offset of the bet zones below topPos; the hit area is BET_H (34) tall while the button is
     * drawn 22 tall, so the "You:" line under it is clickable too.
     */
    private static final int BET_Y = 92;
    private static final int BET_H = 34;

    private static final int STAKE_Y = 152;

    /**
     * Holds its drag state across mouseClicked, mouseDragged and mouseReleased, so each screen
     * keeps one instance.
     */
    private final StakeSlider stakeSlider = new StakeSlider("STAKE");

    public CrapsScreen(CrapsMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // These must be set before super.init, which centres the panel using imageWidth and
        // imageHeight.
        imageWidth = PANEL_W;
        imageHeight = PANEL_H;
        super.init();
        // Moves the default labels far below the panel; renderLabels is also empty, so neither
        // label appears.
        inventoryLabelY = imageHeight + 4000;
        titleLabelY = imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, CasinoUI.BACKDROP);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    /**
     * Draws a 22×22 well; a value of 0 or less leaves it empty, and otherwise the number is
     * centred on x + 11.
     */
    private void die(GuiGraphics g, int x, int y, int value) {
        CasinoUI.well(g, x, y, 22, 22);
        if (value > 0) {
            g.fill(x + 1, y + 1, x + 21, y + 21, 0xFFF0EFE6);
            String f = String.valueOf(value);
            g.drawString(font, f, x + 11 - font.width(f) / 2, y + 7, 0xFF0A0A0A, false);
        }
    }

    /** Bet zone x origin and width. */
    private int betX(int type) {
        // Three equal zones with two 4-pixel gaps: (276 - 20 - 8) / 3 = 82, so the zones start at
        // leftPos + 10, + 96 and + 182.
        int bw = (PANEL_W - PAD * 2 - 8) / 3;
        return leftPos + PAD + type * (bw + 4);
    }

    /**
     * Must give the same width as betX, or drawing and hit testing would disagree.
     */
    private int betW() {
        return (PANEL_W - PAD * 2 - 8) / 3;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CasinoUI.panel(g, leftPos, topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, leftPos, topPos, PANEL_W, HEADER_H);
        g.drawString(font, "CRAPS", leftPos + PAD, topPos + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        g.drawString(font, bal, leftPos + PANEL_W - PAD - font.width(bal), topPos + 7, CasinoUI.TEXT, false);

        int rowY = topPos + 30;
        // The dice sit 26 pixels apart: a 22-pixel well plus a 4-pixel gap.
        die(g, leftPos + PAD, rowY, menu.die(0));
        die(g, leftPos + PAD + 26, rowY, menu.die(1));

        // phase: 1 = coming out, 2 = point set, 3 = result shown
        int phase = menu.phase();
        // Any phase other than the three named ones shows "TABLE OPEN".
        String puck = phase == CrapsBlockEntity.PHASE_POINT ? "POINT IS " + menu.point()
                : phase == CrapsBlockEntity.PHASE_COMEOUT ? "COMING OUT"
                : phase == CrapsBlockEntity.PHASE_RESULT ? rollLabel() : "TABLE OPEN";
        g.drawString(font, puck, leftPos + PAD + 58, rowY + 2,
                phase == CrapsBlockEntity.PHASE_POINT ? CasinoUI.GOLD : CasinoUI.TEXT, false);
        if (phase == CrapsBlockEntity.PHASE_COMEOUT || phase == CrapsBlockEntity.PHASE_POINT) {
            // Ticks become whole seconds rounded up: 39 ticks shows "Roll in 2s", and 0 ticks
            // still shows 1s rather than 0.
            g.drawString(font, "Roll in " + (menu.ticksLeft() / 20 + 1) + "s", leftPos + PAD + 58, rowY + 13,
                    CasinoUI.TEXT_DIM, false);
        }
        String pot = "Table pot " + CasinoUI.money(menu.tablePot());
        g.drawString(font, pot, leftPos + PANEL_W - PAD - font.width(pot), rowY + 2, CasinoUI.TEXT_DIM, false);
        // Only shown in the result phase; a positive lastWin reads as a green payout and anything
        // else as the red loss line.
        long win = menu.lastWin();
        if (phase == CrapsBlockEntity.PHASE_RESULT) {
            String r = win > 0 ? "You collect " + CasinoUI.money(win) : "The house thanks you.";
            g.drawString(font, r, leftPos + PANEL_W - PAD - font.width(r),
                    rowY + 13, win > 0 ? CasinoUI.WIN_GREEN : CasinoUI.RED, false);
        }

        CasinoUI.centered(g, font, "Line bets ride the round. Field: one roll.", leftPos + PANEL_W / 2, topPos + 66, CasinoUI.TEXT_DIM);
        CasinoUI.centered(g, font, "Line bets go down before the come-out only.", leftPos + PANEL_W / 2, topPos + 78, CasinoUI.TEXT_FAINT);

        // --- the three bet zones
        String[] names = {"PASS", "DON'T PASS", "FIELD"};
        String[] edges = {"edge 1.41%", "edge 1.36%", "edge 5.56%"};
        boolean lineLocked = phase == CrapsBlockEntity.PHASE_POINT; // line bets are locked once a point is set
        for (int type = 0; type < CrapsGame.TYPE_COUNT; type++) {
            int x = betX(type);
            int y = topPos + BET_Y;
            // type 2 is the Field, which stays open while a point is set
            boolean legal = menu.gameEnabled() && phase != CrapsBlockEntity.PHASE_RESULT
                    && (!lineLocked || type == CrapsGame.BET_FIELD);
            boolean hover = CasinoUI.hit(mouseX, mouseY, x, y, betW(), BET_H);
            CasinoUI.button2(g, font, x, y, betW(), 22, names[type], edges[type], legal, legal && hover, CasinoUI.GOLD_DIM);
            // The player's own stake on this zone is shown in green under the button; a zero stake
            // draws nothing.
            long riding = menu.myBet(type);
            String mine = riding > 0 ? "You: " + CasinoUI.money(riding) : "";
            if (!mine.isEmpty()) {
                CasinoUI.centered(g, font, mine, x + betW() / 2, y + BET_H - 8, 0xFF5FD37A);
            }
        }

        // --- own stake row
        int stakeY = topPos + STAKE_Y;
        // The slider spans leftPos + 10 to + 216, leaving 6 pixels before the CLEAR button at
        // leftPos + 222.
        stakeSlider.render(g, font, leftPos + PAD, stakeY, 206,
                menu.minStake(), menu.maxStake(), menu.balance(), menu.gameEnabled(), mouseX, mouseY);
        int clearX = leftPos + PANEL_W - PAD - 44;
        // CLEAR is drawn enabled only while the player has something staked.
        CasinoUI.button(g, font, clearX, stakeY, 44, 14, "CLEAR", menu.myTotal() > 0,
                CasinoUI.hit(mouseX, mouseY, clearX, stakeY, 44, 14));

        CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H, FooterCopy.CRAPS.line1(), FooterCopy.CRAPS.line2());
    }

    /**
     * Names the totals 2, 7, 11 and 12; for example 3 + 4 gives "SEVEN", and 4 + 5 gives "ROLLED
     * 9".
     */
    private String rollLabel() {
        int total = menu.die(0) + menu.die(1);
        return switch (total) {
            case 7 -> "SEVEN";
            case 11 -> "YO ELEVEN";
            case 2 -> "SNAKE EYES";
            case 12 -> "BOXCARS";
            default -> "ROLLED " + total;
        };
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go straight to the base class.
        if (button == 0) {
            for (int type = 0; type < CrapsGame.TYPE_COUNT; type++) {
                // The zones are tested before the slider; this check does not use the greyed-out
                // state computed in renderBg.
                if (CasinoUI.hit(mouseX, mouseY, betX(type), topPos + BET_Y, betW(), BET_H)) {
                    // Runs before the bet id is sent, so a stake it passes on for this container
                    // arrives ahead of the bet.
                    stakeSlider.commit(menu.containerId);
                    // bet button ids are 100 + bet type
                    clickButton(CrapsMenu.BTN_BET_BASE + type);
                    return true;
                }
            }
            // The slider gets the click only if no bet zone took it, and consumes it when it
            // returns true.
            if (stakeSlider.mouseClicked(mouseX, mouseY, button, menu.gameEnabled())) {
                return true;
            }
            int stakeY = topPos + STAKE_Y;
            // Same geometry as clearX in renderBg.
            if (CasinoUI.hit(mouseX, mouseY, leftPos + PANEL_W - PAD - 44, stakeY, 44, 14)) {
                // clear own bets
                clickButton(CrapsMenu.BTN_CLEAR);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags go to the slider first, so an active slider drag is not passed on to the base
        // screen.
        if (stakeSlider.mouseDragged(mouseX)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Always forwarded, so a drag ends even when the button is released outside the slider.
        stakeSlider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void clickButton(int id) {
        // gameMode is null when no game session is active; the id then goes nowhere.
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) {
            mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * Left empty so the default title and inventory labels are not drawn over the panel.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {}
}
