/*
 * Draws a bingo table panel from the state that BingoMenu exposes. The panel has a header with the
 * balance, a 5x5 card whose cells are daubed once their numbers are drawn, and a right column with
 * the pot, the card count, the phase status, the last ball and a buy button. renderBackground
 * fills the backdrop and then calls renderBg, which does all the drawing. mouseClicked repeats
 * renderBg's button arithmetic, so both methods must keep the same layout.
 */
package com.calletix.highroller.bingo;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class BingoScreen extends AbstractContainerScreen<BingoMenu> {

    /**
     * Sizes are in GUI pixels. CELL is the pitch of one card cell: 22 pixels are filled and 2 are
     * left as a gap.
     */
    private static final int PANEL_W = 276;
    private static final int PANEL_H = 226;
    private static final int HEADER_H = 22;
    private static final int PAD = 10;
    private static final int CELL = 24;

    public BingoScreen(BingoMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // The image size must be set before super.init, because super.init centres the panel by
        // computing leftPos and topPos from it.
        this.imageWidth = PANEL_W;
        this.imageHeight = PANEL_H;
        super.init();
        // Moves the default title and inventory label positions far below the panel, so no stock
        // label lands on the custom layout.
        this.inventoryLabelY = this.imageHeight + 4000;
        this.titleLabelY = this.imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, this.width, this.height, CasinoUI.BACKDROP);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CasinoUI.panel(g, leftPos, topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, leftPos, topPos, PANEL_W, HEADER_H);

        g.drawString(this.font, "BINGO NIGHT", leftPos + PAD, topPos + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        g.drawString(this.font, bal, leftPos + PANEL_W - PAD - this.font.width(bal), topPos + 7, CasinoUI.TEXT, false);

        int cardX = leftPos + PAD;
        int cardY = topPos + HEADER_H + 10;
        String letters = "BINGO";
        for (int col = 0; col < 5; col++) {
            CasinoUI.centered(g, this.font, String.valueOf(letters.charAt(col)), cardX + col * CELL + CELL / 2, cardY - 10, CasinoUI.GOLD);
        }

        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
                // Cells are numbered row by row, so row 2, column 3 is index 13.
                int index = row * 5 + col;
                int x = cardX + col * CELL;
                int y = cardY + row * CELL;
                int number = menu.cardNumber(index);
                boolean free = index == BingoBlockEntity.FREE_INDEX;
                // A cell is daubed only when the player holds a card and the cell is either the
                // free cell or holds a positive number that has been drawn. Without a card, every
                // cell shows "?".
                boolean daubed = menu.haveCard() && (free || (number > 0 && menu.isDrawn(number)));

                g.fill(x, y, x + CELL - 2, y + CELL - 2, daubed ? 0xFF1A5741 : CasinoUI.FELT_DARK);
                if (daubed) {
                    g.fill(x, y, x + CELL - 2, y + 1, CasinoUI.GOLD_DIM);
                    g.fill(x, y + CELL - 3, x + CELL - 2, y + CELL - 2, CasinoUI.GOLD_DIM);
                }
                String label = !menu.haveCard() ? "?" : (free ? "*" : String.valueOf(number));
                CasinoUI.centered(g, this.font, label, x + (CELL - 2) / 2, y + (CELL - 2) / 2 - 3,
                        daubed ? CasinoUI.GOLD : (menu.haveCard() ? CasinoUI.TEXT : CasinoUI.TEXT_FAINT));
            }
        }

        // The right column starts 12 pixels past the five cells, which is 132 pixels from the card
        // edge. Its width is 276 - 10 - 142 = 124.
        int rightX = cardX + 5 * CELL + 12;
        int rightW = leftPos + PANEL_W - PAD - rightX;
        int y = cardY - 2;

        g.drawString(this.font, "POT", rightX, y, CasinoUI.TEXT_DIM, false);
        g.drawString(this.font, CasinoUI.money(menu.pot()), rightX, y + 10, CasinoUI.GOLD, false);
        g.drawString(this.font, menu.players() + (menu.players() == 1 ? " card in" : " cards in"), rightX, y + 24, CasinoUI.TEXT_DIM, false);

        String status;
        int statusColor = CasinoUI.TEXT;
        switch (menu.phase()) {
            case BingoBlockEntity.PHASE_SELLING -> {
                // Prints minutes and zero-padded seconds, so 125 seconds reads "Starts in 2:05".
                status = String.format("Starts in %d:%02d", menu.secondsLeft() / 60, menu.secondsLeft() % 60);
                statusColor = CasinoUI.GOLD;
            }
            case BingoBlockEntity.PHASE_PLAYING -> {
                status = "Ball " + menu.callCount() + " of 75";
                statusColor = 0xFF5FD37A;
            }
            default -> status = menu.lastWin() > 0 ? "Last win " + CasinoUI.money(menu.lastWin()) : "Cards on sale.";
        }
        g.drawString(this.font, status, rightX, y + 42, statusColor, false);

        // The last ball is shown only while a round is playing and at least one ball has been
        // called. Its box is capped at 64 pixels wide.
        if (menu.lastCall() > 0 && menu.phase() == BingoBlockEntity.PHASE_PLAYING) {
            CasinoUI.well(g, rightX, y + 56, Math.min(rightW, 64), 26);
            CasinoUI.centered(g, this.font, BingoBlockEntity.callLabel(menu.lastCall()), rightX + Math.min(rightW, 64) / 2, y + 56 + 9, CasinoUI.GOLD);
        }

        // The buy button is drawn as enabled only when the game is on, no card is held, no round
        // is playing and the balance covers the price.
        boolean canBuy = menu.gameEnabled() && !menu.haveCard()
                && menu.phase() != BingoBlockEntity.PHASE_PLAYING
                && menu.balance() >= menu.cardPrice();
        String buyLabel = menu.haveCard() ? "CARD IN PLAY" : "BUY A CARD - " + CasinoUI.money(menu.cardPrice());
        CasinoUI.button(g, this.font, rightX, y + 92, rightW, 20, buyLabel, canBuy, CasinoUI.hit(mouseX, mouseY, rightX, y + 92, rightW, 20));

        // A whole rake percentage prints without decimals, so 5.0 becomes "5" while 2.5 stays
        // "2.5". The result fills the slot in the footer's second line.
        String rake = menu.rakePercent() == Math.floor(menu.rakePercent())
                ? String.valueOf((int) menu.rakePercent()) : String.valueOf(menu.rakePercent());
        CasinoUI.footer(g, this.font, leftPos, topPos, PANEL_W, PANEL_H, FooterCopy.BINGO.line1(), String.format(FooterCopy.BINGO.line2(), rake));
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Uses the same geometry as renderBg: rightX is leftPos + 142, rightW is 124, and the
            // button sits at topPos + 122 with a height of 20. The hit test ignores canBuy, so a
            // click on a dimmed button still sends the id.
            int rightX = leftPos + PAD + 5 * CELL + 12;
            int rightW = leftPos + PANEL_W - PAD - rightX;
            int y = topPos + HEADER_H + 10 - 2;
            if (CasinoUI.hit(mouseX, mouseY, rightX, y + 92, rightW, 20)) {
                click(BingoMenu.BTN_BUY);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Sends the button id for this container through the client game mode. Nothing is sent when
     * there is no game mode.
     */
    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }
}
