/*
 * Draws the vending menu as a panel with a grid of item tiles, and turns a left click on a tile
 * into a menu button click whose id is the tile index. The balance, the on/off gate, the offer
 * items and their prices are all read each frame from the menu's synced data slots. Tile i
 * therefore shows offer i from the server's list, and the server does the real gate and wallet
 * checks.
 */
package com.calletix.highroller.vending;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Vending hall: a grid of item tiles, one click = one purchase. */
public class VendingScreen extends AbstractContainerScreen<VendingMenu> {

    private static final int PANEL_W = 236;
    private static final int PANEL_H = 190;
    private static final int HEADER_H = 22;
    private static final int PAD = 10;

    private static final int COLS = 4;
    private static final int TILE_W = 50;
    private static final int TILE_H = 38;
    private static final int TILE_GAP = 5;

    public VendingScreen(VendingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // Set before super.init(), which centres leftPos and topPos using imageWidth and
        // imageHeight.
        imageWidth = PANEL_W;
        imageHeight = PANEL_H;
        super.init();
        // Pushes the vanilla title and inventory labels far below the panel; renderLabels is also
        // empty, so neither is drawn.
        inventoryLabelY = imageHeight + 4000;
        titleLabelY = imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        g.fill(0, 0, width, height, CasinoUI.BACKDROP);
        // Draws the panel straight after the backdrop fill, so the panel sits on top of the dimmed
        // screen.
        renderBg(g, partialTicks, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CasinoUI.panel(g, leftPos, topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, leftPos, topPos, PANEL_W, HEADER_H);

        g.drawString(font, "VENDING MACHINE", leftPos + PAD, topPos + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        g.drawString(font, bal, leftPos + PANEL_W - PAD - font.width(bal), topPos + 7, CasinoUI.TEXT, false);

        int count = menu.offerCount();
        if (count == 0) {
            CasinoUI.centered(g, font, "Sold out. (No offers configured.)",
                    leftPos + PANEL_W / 2, topPos + 80, CasinoUI.TEXT_DIM);
        }
        for (int i = 0; i < count; i++) {
            int x = tileX(i);
            int y = tileY(i);
            // Only a visual hint: the client still sends clicks on unaffordable tiles, and the
            // server's debit decides.
            boolean affordable = menu.gameEnabled() && menu.balance() >= menu.offerPrice(i);
            boolean hovered = CasinoUI.hit(mouseX, mouseY, x, y, TILE_W, TILE_H);

            // Tile: a framed slot you can afford (brass frame) or can't (grey frame).
            g.fill(x - 1, y - 1, x + TILE_W + 1, y + TILE_H + 1,
                    affordable ? CasinoUI.GOLD_DIM : 0xFF4A4A4A);
            // The hover highlight appears only on tiles the player can afford.
            g.fill(x, y, x + TILE_W, y + TILE_H, hovered && affordable ? CasinoUI.BTN_HOVER : CasinoUI.FELT_DARK);

            ItemStack stack = menu.offerStack(i);
            g.renderItem(stack, x + (TILE_W - 16) / 2, y + 4);

            String price = CasinoUI.money(menu.offerPrice(i));
            CasinoUI.centered(g, font, price, x + TILE_W / 2, y + TILE_H - 12,
                    affordable ? CasinoUI.TEXT : CasinoUI.TEXT_FAINT);

            if (hovered) g.renderTooltip(font, stack, mouseX, mouseY);
        }

        if (!menu.gameEnabled()) {
            CasinoUI.centeredClipped(g, font, "The house switched the machines off.",
                    leftPos + PANEL_W / 2, topPos + PANEL_H - 28, PANEL_W - 20, CasinoUI.RED);
        }
        CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H, FooterCopy.VENDING.line1(), null);
    }

    private int tileX(int i) {
        // With 4 columns of 50 px and 5 px gaps, the grid is 215 px wide, leaving a 10 px margin
        // on each side of the 236 px panel; tile 5 lands in column 1, at leftPos + 10 + 55.
        int gridW = COLS * TILE_W + (COLS - 1) * TILE_GAP;
        return leftPos + (PANEL_W - gridW) / 2 + (i % COLS) * (TILE_W + TILE_GAP);
    }

    private int tileY(int i) {
        // Rows are i / COLS, each 43 px apart; with 12 offers, the third row starts at topPos +
        // 118.
        return topPos + HEADER_H + 10 + (i / COLS) * (TILE_H + TILE_GAP);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            for (int i = 0; i < menu.offerCount(); i++) {
                // Uses the same tileX and tileY as the drawing code, so click areas match the
                // tiles exactly.
                if (CasinoUI.hit(mouseX, mouseY, tileX(i), tileY(i), TILE_W, TILE_H)) {
                    Minecraft mc = Minecraft.getInstance();
                    // The tile index is the button id; the server rejects any id outside its offer
                    // list.
                    if (mc.gameMode != null) mc.gameMode.handleInventoryButtonClick(menu.containerId, i);
                    // The click is consumed even when gameMode is null and nothing is sent.
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {}
}
