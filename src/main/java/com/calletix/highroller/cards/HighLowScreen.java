/*
 * Draws the High-Low panel entirely from HighLowMenu's synced accessors and turns left clicks into
 * button ids sent to the server, which resolves them and syncs the result back. renderBg and
 * mouseClicked test the same rectangles, so the layout constants and the rowY offset must be
 * changed in both together. Before a deal the stake slider and DEAL are live; during a run HIGHER,
 * LOWER and CASH OUT replace them, switched on menu.playing().
 */
package com.calletix.highroller.cards;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;
import com.calletix.highroller.ui.StakeSlider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The High-Low table surface, in the casino GUI kit: the resting card, the
 * HIGHER and LOWER call buttons, and a CASH OUT that names the pot. The card
 * shows a "?" until the deal.
 */
public class HighLowScreen extends AbstractContainerScreen<HighLowMenu> {
    private static final int PANEL_W = 260;
    private static final int PANEL_H = 200;
    private static final int HEADER_H = 22;
    private static final int PAD = 10;
    private static final int CARD_W = 36;
    private static final int CARD_H = 48;

    /** The stake picker shown before a deal. */
    private final StakeSlider stakeSlider = new StakeSlider("STAKE");

    public HighLowScreen(HighLowMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // Set before super.init, which centres the panel from these sizes to compute leftPos and
        // topPos.
        this.imageWidth = PANEL_W;
        this.imageHeight = PANEL_H;
        super.init();
        // Moves the vanilla title and inventory labels far below the panel so they never show;
        // renderLabels is also empty.
        this.inventoryLabelY = imageHeight + 4000;
        this.titleLabelY = imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen, then draws the panel from here so it sits beneath everything
        // else.
        g.fill(0, 0, this.width, this.height, CasinoUI.BACKDROP);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CasinoUI.panel(g, leftPos, topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, leftPos, topPos, PANEL_W, HEADER_H);
        g.drawString(font, "HIGH-LOW", leftPos + PAD, topPos + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        // Right-aligned against the panel edge by subtracting the measured text width.
        g.drawString(font, bal, leftPos + PANEL_W - PAD - font.width(bal), topPos + 7, CasinoUI.TEXT, false);

        // The card: a "?" until the deal, ranked once it's on the table.
        int cx = leftPos + PANEL_W / 2 - CARD_W / 2;
        int cy = topPos + HEADER_H + 8;
        CasinoUI.well(g, cx - 2, cy - 2, CARD_W + 4, CARD_H + 4);
        // The menu reports -1 before a deal and after a run closes, so any positive value is a
        // real rank from 2 to 14.
        if (menu.card() > 0) {
            CasinoUI.cardRankOnly(g, cx, cy, CARD_W, CARD_H,
                    HighLowGame.rankLabel(menu.card()), CasinoUI.SUIT_BLACK, false);
        } else {
            g.fill(cx, cy, cx + CARD_W, cy + CARD_H, CasinoUI.CARD_FACE);
            CasinoUI.centered(g, font, "?", cx + CARD_W / 2, cy + CARD_H / 2 - 4, CasinoUI.TEXT_FAINT);
        }

        // The message line sits below the card.
        int messageY = cy + CARD_H + 8;
        String message;
        int colour = CasinoUI.TEXT_DIM;
        // Checked in priority order: a bust or cash-out message outlives the run, whose STATE is
        // already 0, until the next deal resets OUTCOME to none.
        if (menu.outcome() == HighLowMenu.OUT_BUST) {
            message = "Drew " + HighLowGame.rankLabel(menu.lastDraw()) + " - BUST. The pot is the house's.";
            colour = CasinoUI.RED;
        } else if (menu.outcome() == HighLowMenu.OUT_CASHOUT) {
            message = "Cashed out. Nice climb.";
            colour = CasinoUI.GOLD;
        } else if (menu.playing()) {
            message = menu.outcome() == HighLowMenu.OUT_WIN
                    ? "Drew " + HighLowGame.rankLabel(menu.lastDraw()) + " - pot $" + String.format("%,d", menu.pot())
                    : "Pot $" + String.format("%,d", menu.pot()) + " - call it or bank it.";
            if (menu.outcome() == HighLowMenu.OUT_WIN) colour = CasinoUI.WIN_GREEN;
        } else {
            message = "Pick a stake and deal.";
        }
        CasinoUI.centered(g, font, message, leftPos + PANEL_W / 2, messageY, colour);

        // Buttons: before a deal — the stake slider and DEAL; during a run — the two calls and the CASH OUT naming the pot.
        int rowY = topPos + 122;
        if (!menu.playing()) {
            stakeSlider.render(g, font, leftPos + PAD, rowY - 16, PANEL_W - 2 * PAD,
                    menu.minStake(), menu.maxStake(), menu.balance(), menu.gameEnabled(), mouseX, mouseY);
            // canDeal only shades the button; the click handler does not check it, and the
            // server's debit decides whether the deal happens.
            boolean canDeal = menu.gameEnabled() && menu.balance() >= stakeSlider.value();
            CasinoUI.button(g, font, leftPos + PAD, rowY + 24, PANEL_W - 2 * PAD, 20,
                    "DEAL", canDeal, CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 24, PANEL_W - 2 * PAD, 20));
        } else {
            // Two equal halves with a 6-pixel gap: (260 - 20 - 6) / 2 = 117 pixels each.
            int half = (PANEL_W - 2 * PAD - 6) / 2;
            int winsHigher = HighLowGame.winCount(menu.card(), true);
            int winsLower = HighLowGame.winCount(menu.card(), false);
            drawCall(g, leftPos + PAD, rowY, half, "HIGHER", winsHigher, mouseX, mouseY);
            drawCall(g, leftPos + PAD + half + 6, rowY, half, "LOWER", winsLower, mouseX, mouseY);
            CasinoUI.button(g, font, leftPos + PAD, rowY + 30, PANEL_W - 2 * PAD, 20,
                    "CASH OUT  $" + String.format("%,d", menu.pot()), true,
                    CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 30, PANEL_W - 2 * PAD, 20));
        }

        // Basis points divided by 100 give a percentage, so 9600 becomes "96.0" in the footer's
        // first line.
        CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H,
                String.format(FooterCopy.HIGHLOW.line1(), String.valueOf(menu.rtpBasisPoints() / 100.0)), null);
    }

    /** One call button: the call name and its ways-to-win multiplier underneath. */
    private void drawCall(GuiGraphics g, int x, int y, int w, String label, int winCount, int mouseX, int mouseY) {
        // Zero ways to win means the server would ignore this call, so the button is drawn
        // disabled.
        boolean possible = winCount > 0;
        // The multiplier is RTP times 13 over winCount, kept in thousandths to match stepPayout:
        // with 9600 basis points and 6 winning ranks, 9600 × 13 / 60 = 2080, shown as "6/13 pays
        // x2.080".
        String sub = possible
                ? (winCount + "/13 pays x" + (menu.rtpBasisPoints() * 13L / (10L * winCount)) / 1000 + "."
                        + String.format("%03d", (menu.rtpBasisPoints() * 13L / (10L * winCount)) % 1000))
                : "impossible";
        CasinoUI.button2(g, font, x, y, w, 24, label, sub, possible,
                CasinoUI.hit(mouseX, mouseY, x, y, w, 24), CasinoUI.GOLD_DIM);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled, and each hit box repeats the one drawn in renderBg.
        if (button == 0) {
            int rowY = topPos + 122;
            if (!menu.playing()) {
                // The slider takes the click first, so a press on the slider is never read as
                // DEAL.
                if (stakeSlider.mouseClicked(mouseX, mouseY, button, menu.gameEnabled())) return true;
                if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 24, PANEL_W - 2 * PAD, 20)) {
                    // Commits the slider's value ahead of the DEAL id, since the server deals at
                    // the stake it has stored in STAKE_SEL.
                    stakeSlider.commit(menu.containerId);
                    click(HighLowMenu.BTN_DEAL);
                    return true;
                }
            } else {
                int half = (PANEL_W - 2 * PAD - 6) / 2;
                if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY, half, 24)) { click(HighLowMenu.BTN_HIGHER); return true; }
                if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD + half + 6, rowY, half, 24)) { click(HighLowMenu.BTN_LOWER); return true; }
                if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 30, PANEL_W - 2 * PAD, 20)) { click(HighLowMenu.BTN_CASHOUT); return true; }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag and release go to the slider whatever the game state.
        if (stakeSlider.mouseDragged(mouseX)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        stakeSlider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        // gameMode is null outside a world; otherwise the id reaches the server's clickMenuButton.
        if (mc.gameMode != null) mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }
}
