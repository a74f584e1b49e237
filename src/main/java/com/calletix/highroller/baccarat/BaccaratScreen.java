/*
 * Client screen for the baccarat menu. It draws every element in renderBg from values the menu
 * reads out of its synced slots, and it sends bets back as inventory button clicks. The panel
 * shows the balance, both hands side by side, a status line for the last coup, the stake slider
 * and three bet buttons. renderBg and mouseClicked compute the same button geometry from
 * BetPanelLayout, so the drawn buttons and the clickable areas line up; changing one without the
 * other breaks clicks.
 */
package com.calletix.highroller.baccarat;

import com.calletix.highroller.game.BetPanelLayout;
import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;
import com.calletix.highroller.ui.StakeSlider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class BaccaratScreen extends AbstractContainerScreen<BaccaratMenu> {

    private static final int PANEL_W = 260;
    private static final int PANEL_H = 220;
    private static final int HEADER_H = 22;
    private static final int PAD = 10;
    private static final int CARD_W = 24;
    private static final int CARD_H = 32;
    private static final int BET_H = 24;

    private final StakeSlider stakeSlider = new StakeSlider("STAKE");

    public BaccaratScreen(BaccaratMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
    }

    @Override
    protected void init() {
        // Set before super.init so that leftPos and topPos centre the 260×220 panel.
        imageWidth = PANEL_W;
        imageHeight = PANEL_H;
        super.init();
        // Moves the default title and inventory labels far off the panel; renderLabels is also
        // empty.
        inventoryLabelY = imageHeight + 4000;
        titleLabelY = imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Fills the whole screen with the backdrop, then draws the panel on top of it.
        g.fill(0, 0, width, height, CasinoUI.BACKDROP);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CasinoUI.panel(g, leftPos, topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, leftPos, topPos, PANEL_W, HEADER_H);
        g.drawString(font, "BACCARAT", leftPos + PAD, topPos + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        g.drawString(font, bal, leftPos + PANEL_W - PAD - font.width(bal),
                topPos + 7, CasinoUI.TEXT, false);

        int midX = PANEL_W / 2;
        // Each half is 130 px wide, so a side gets 130 − 10 − 8 = 112 px, with the gold divider
        // drawn at the panel's centre between the two sides.
        drawSide(g, false, leftPos + PAD, topPos + 30, midX - PAD - 8);
        drawSide(g, true, leftPos + midX + 8, topPos + 30, midX - PAD - 8);
        g.fill(leftPos + midX - 1, topPos + 28, leftPos + midX, topPos + 106, CasinoUI.GOLD_DIM);

        BetPanelLayout layout = BetPanelLayout.bottomOf(topPos, PANEL_H, BET_H);
        int statusY = layout.resultY;
        String status;
        int statusColor = CasinoUI.TEXT_DIM;
        // lastBet is -1 until the first coup, so the prompt shows instead of a result.
        if (menu.lastBet() < 0) {
            status = "Pick a stake, back a side.";
        } else {
            String result = switch (menu.outcome()) {
                // The winner's total is printed first: player 7 over banker 4 reads PLAYER wins
                // 7-4, and banker 7 over player 4 reads BANKER wins 7-4.
                case BaccaratGame.OUT_PLAYER ->
                        "PLAYER wins " + menu.sideTotal(false) + "-" + menu.sideTotal(true);
                case BaccaratGame.OUT_BANKER ->
                        "BANKER wins " + menu.sideTotal(true) + "-" + menu.sideTotal(false);
                default -> "TIE at " + menu.sideTotal(false);
            };
            // Judged on total return against stake. A 100 banker win returns 195 and shows as
            // paid. A player or banker bet on a tie returns exactly 100 and shows as a push. A
            // zero return is a loss.
            if (menu.payout() > menu.stake()) {
                status = result + " - paid " + CasinoUI.money(menu.payout());
                statusColor = CasinoUI.WIN_GREEN;
            } else if (menu.payout() == menu.stake() && menu.payout() > 0) {
                status = result + " - your bet pushes.";
            } else {
                status = result + " - the house thanks you.";
                statusColor = CasinoUI.RED;
            }
        }
        CasinoUI.centeredClipped(g, font, status, leftPos + PANEL_W / 2, statusY, PANEL_W - PAD * 2, statusColor);

        stakeSlider.render(g, font, leftPos + PAD, layout.stakeY, PANEL_W - PAD * 2,
                menu.minStake(), menu.maxStake(), menu.balance(), menu.gameEnabled(),
                mouseX, mouseY);

        int betY = layout.buttonY;
        // Three buttons share the inner width with two 6 px gaps: (260 − 20 − 12) / 3 = 76, so
        // they start at PAD, PAD + 82 and PAD + 164.
        int bw = (PANEL_W - PAD * 2 - 12) / 3;
        // This only dims the buttons. Clicks are still sent, and the server refuses any stake the
        // wallet cannot cover.
        boolean can = menu.gameEnabled() && menu.balance() >= stakeSlider.value();
        CasinoUI.button2(g, font, leftPos + PAD, betY, bw, BET_H, "PLAYER", "pays 1:1",
                can, CasinoUI.hit(mouseX, mouseY, leftPos + PAD, betY, bw, BET_H),
                0xFF2C4E8A);
        CasinoUI.button2(g, font, leftPos + PAD + bw + 6, betY, bw, BET_H, "BANKER", "pays 19:20",
                can, CasinoUI.hit(mouseX, mouseY, leftPos + PAD + bw + 6, betY, bw, BET_H),
                0xFF8A2C2C);
        CasinoUI.button2(g, font, leftPos + PAD + 2 * (bw + 6), betY, bw, BET_H, "TIE", "8:1, edge 14%",
                can, CasinoUI.hit(mouseX, mouseY, leftPos + PAD + 2 * (bw + 6), betY, bw, BET_H),
                CasinoUI.GOLD_DIM);

        CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H,
                FooterCopy.BACCARAT.line1(), FooterCopy.BACCARAT.line2());
    }

    private void drawSide(GuiGraphics g, boolean banker, int x, int y, int w) {
        String label = banker ? "BANKER" : "PLAYER";
        int color = banker ? 0xFFE08A8A : 0xFF8AB4E0;
        g.drawString(font, label, x, y, color, false);
        int count = menu.sideCount(banker);
        // There are no cards before the first coup, since the count slots start at 0, so an empty
        // well fills the card area.
        if (count == 0) {
            CasinoUI.well(g, x, y + 12, w, CARD_H + 4);
            return;
        }
        int cx = x;
        for (int i = 0; i < count; i++) {
            int card = menu.sideCard(banker, i);
            CasinoUI.card(g, font, cx, y + 12, CARD_W, CARD_H,
                    BaccaratGame.rankLabel(card), BaccaratGame.suit(card), false);
            // Cards step 28 px apart, so three cards take 80 of the 112 px width.
            cx += CARD_W + 4;
        }
        String total = String.valueOf(menu.sideTotal(banker));
        // The total turns green only for the side that won; on a tie neither side turns green.
        boolean won = (banker && menu.outcome() == BaccaratGame.OUT_BANKER)
                || (!banker && menu.outcome() == BaccaratGame.OUT_PLAYER);
        g.drawString(font, total, x + w - font.width(total), y, won ? CasinoUI.WIN_GREEN : CasinoUI.TEXT, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // The slider gets first claim on a left click, so a press on it never reaches the bet
            // buttons.
            if (stakeSlider.mouseClicked(mouseX, mouseY, button, menu.gameEnabled())) return true;
            int betY = BetPanelLayout.bottomOf(topPos, PANEL_H, BET_H).buttonY;
            int bw = (PANEL_W - PAD * 2 - 12) / 3;
            // Uses the same geometry as renderBg; i maps to BTN_PLAYER + i, giving ids 10, 11 and
            // 12.
            for (int i = 0; i < 3; i++) {
                if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD + i * (bw + 6), betY, bw, BET_H)) {
                    // The slider's stake is committed before the bet id is sent, because the
                    // server plays the coup with the stake selection it last stored.
                    stakeSlider.commit(menu.containerId);
                    click(BaccaratMenu.BTN_PLAYER + i);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (stakeSlider.mouseDragged(mouseX)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Released for any mouse button, so a drag always ends on release.
        stakeSlider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        // handleInventoryButtonClick sends the id to the server, where
        // BaccaratMenu.clickMenuButton handles it.
        if (mc.gameMode != null) {
            mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }
}
