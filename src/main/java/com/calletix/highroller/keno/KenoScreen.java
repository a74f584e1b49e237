/*
 * Draws the keno panel from the menu's synced slots and turns mouse input back into menu button
 * ids. renderBg lays out a 10×8 number grid, a pay table for the current pick count taken from
 * PAY10, a status line, the stake slider and the clear and draw buttons. mouseClicked repeats the
 * same layout arithmetic to find what was hit, then sends the id through
 * handleInventoryButtonClick, which runs the menu's clickMenuButton on the server. Any change to
 * sizes or offsets in one method must be made in the other.
 */
package com.calletix.highroller.keno;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;
import com.calletix.highroller.ui.StakeSlider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * 10×8 keno board: tap up to ten cells, set a stake, draw. The draw happens
 * in one move, with no ball-by-ball animation.
 */
public class KenoScreen extends AbstractContainerScreen<KenoMenu> {

    /**
     * The panel is centered on the screen from these sizes in both rendering and hit testing.
     */
    private static final int PANEL_W = 300;
    private static final int PANEL_H = 248;
    private static final int HEADER_H = 22;
    private static final int PAD = 8;

    /**
     * Stride is 17 px, so the grid spans 170 px across ten columns and 136 px down eight rows.
     */
    private static final int CELL = 16;
    private static final int GAP = 1;

    /**
     * Colours are ARGB with full alpha.
     */
    private static final int NUM_IDLE = 0xFF24303A;
    private static final int NUM_HOVER = 0xFF35485A;
    private static final int NUM_PICKED = 0xFF6B5416;
    private static final int NUM_DRAWN = 0xFF20424E;
    private static final int NUM_CATCH = 0xFF2E6B2E;

    private static final int TXT_GOLD = 0xFFE0B341;
    private static final int TXT_CREAM = 0xFFF2EAD3;
    private static final int TXT_DIM = 0xFF837B64;
    private static final int TXT_LABEL = 0xFFB8AE93;
    private static final int TXT_HEADER = 0xFF8A6B24;

    /**
     * Holds the stake chosen on screen until it is committed just before a draw.
     */
    private final StakeSlider stakeSlider = new StakeSlider("STAKE");

    public KenoScreen(KenoMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        this.imageWidth = PANEL_W;
        this.imageHeight = PANEL_H;
        super.init();
        // Moves the default title and inventory labels far below the panel; renderLabels is also
        // empty, so neither is drawn.
        this.inventoryLabelY = imageHeight + 4000;
        this.titleLabelY = imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Covers the whole screen with the backdrop and then draws the panel itself, so it does
        // not depend on any other caller reaching renderBg.
        g.fill(0, 0, this.width, this.height, CasinoUI.BACKDROP);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int left = (width - PANEL_W) / 2;
        int top = (height - PANEL_H) / 2;
        CasinoUI.panel(g, left, top, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, left, top, PANEL_W, HEADER_H);
        g.drawString(font, "KENO", left + PAD, top + 7, TXT_GOLD, false);

        String bal = CasinoUI.money(menu.balance());
        g.drawString(font, bal, left + PANEL_W - PAD - font.width(bal), top + 7,
                TXT_CREAM, false);

        KenoGame.Board picks = menu.picksShown();
        KenoGame.Board drawn = menu.drawnShown();
        boolean hasResult = menu.hasResult();

        int gridTop = top + HEADER_H + 6;
        int gridLeft = left + PAD;
        int cols = 10;
        // Cell n shows number n + 1; n = 23 sits in column 3, row 2, at gridLeft + 51, gridTop +
        // 34.
        for (int n = 0; n < KenoGame.NUMBERS; n++) {
            int cx = gridLeft + (n % cols) * (CELL + GAP);
            int cy = gridTop + (n / cols) * (CELL + GAP);
            boolean picked = picks.has(n);
            // Drawn cells only light up while a result is shown, matching the menu clearing
            // HAS_RESULT on every pick change.
            boolean hit = hasResult && drawn.has(n);
            int fill;
            // A caught pick beats a plain pick, which beats a drawn cell; hover only tints cells
            // that are none of these.
            if (picked && hit) fill = NUM_CATCH;
            else if (picked) fill = NUM_PICKED;
            else if (hit) fill = NUM_DRAWN;
            else fill = CasinoUI.hit(mouseX, mouseY, cx, cy, CELL, CELL) ? NUM_HOVER : NUM_IDLE;
            g.fill(cx, cy, cx + CELL, cy + CELL, fill);
            // Four 1-px strips make the frame.
            if (picked) { // gold frame = your pick, drawn or not
                g.fill(cx, cy, cx + CELL, cy + 1, TXT_GOLD);
                g.fill(cx, cy + CELL - 1, cx + CELL, cy + CELL, TXT_GOLD);
                g.fill(cx, cy, cx + 1, cy + CELL, TXT_GOLD);
                g.fill(cx + CELL - 1, cy, cx + CELL, cy + CELL, TXT_GOLD);
            }
            String label = String.valueOf(n + 1);
            g.drawString(font, label, cx + (CELL - font.width(label)) / 2 + 1, cy + 4 + 1,
                    picked || hit ? TXT_CREAM : TXT_DIM, false);
        }

        // Paytable for the current pick count, to the right of the grid.
        int payX = gridLeft + cols * (CELL + GAP) + 6;       // a gap after the grid
        // payX lands 176 px right of gridLeft, leaving payW = 108 px up to the right padding.
        int payW = left + PANEL_W - PAD - payX;
        int payY = gridTop;
        int picksUsed = picks.count();
        g.drawString(font, picksUsed > 0 ? "PICK " + picksUsed : "PICK 1-10",
                payX, payY, TXT_HEADER, false);
        if (picksUsed > 0) {
            payY += 12;
            long[] pays = KenoGame.PAY10[picksUsed];
            // Lists catches from highest to lowest, skips zero pays, and stops 20 px above the
            // grid's bottom so rows never overlap the RTP line drawn 12 px above it.
            for (int c = pays.length - 1; c >= 0 && payY < gridTop + (CELL + GAP) * 8 - 20; c--) {
                if (pays[c] == 0L) continue;
                String catchLabel = c + "/" + picksUsed;
                // pays are held in tenths; print the multiplier they are.
                String right = pays[c] % 10 == 0 ? (pays[c] / 10) + "x" : (pays[c] / 10.0) + "x";
                g.drawString(font, catchLabel, payX, payY, TXT_LABEL, false);
                g.drawString(font, right, payX + payW - font.width(right), payY,
                        hasResult && menu.catches() == c ? TXT_GOLD : TXT_CREAM, false);
                payY += 11;
            }
            g.drawString(font, "RTP " + KenoGame.RTP_PERCENT[picksUsed] + "%",
                    payX, gridTop + (CELL + GAP) * 8 - 12, TXT_DIM, false);
        }

        // Status line + stake + actions, below the grid.
        int rowY = gridTop + (CELL + GAP) * 8 + 5;
        String status;
        int color = TXT_LABEL;
        if (hasResult) {
            if (menu.payout() > 0) {
                // picksUsed comes from the synced picks, which are unchanged since the draw
                // because any pick change clears the result.
                status = "Caught " + menu.catches() + " of " + picksUsed + " - paid " + CasinoUI.money(menu.payout());
                // Gold uses the same 100× stake threshold as the server's broadcast.
                color = menu.payout() >= menu.stakeShown() * 100 ? TXT_GOLD : CasinoUI.WIN_GREEN;
            } else {
                status = "Caught " + menu.catches() + " of " + picksUsed + " - nothing this time.";
                color = CasinoUI.RED;
            }
        } else if (picksUsed == 0) {
            status = "Mark up to 10 numbers.";
        } else {
            status = picksUsed + " marked - set a stake and draw.";
        }
        CasinoUI.centered(g, font, status, left + PANEL_W / 2, rowY, color);

        rowY += 12;
        stakeSlider.render(g, font, left + PAD, rowY, PANEL_W - PAD * 2,
                menu.minStake(), menu.maxStake(), menu.balance(), menu.gameEnabled(), mouseX, mouseY);

        // These 12 and 36 px steps are repeated in mouseClicked's rowY and must stay equal.
        rowY += 36;
        int btnH = 14;
        int clearW = 60;
        int clearX = left + PAD;
        CasinoUI.button(g, font, clearX, rowY, clearW, btnH, "CLEAR",
                picksUsed > 0, CasinoUI.hit(mouseX, mouseY, clearX, rowY, clearW, btnH));
        int drawX = clearX + clearW + 4;
        int drawW = left + PANEL_W - PAD - drawX;
        // Only a visual hint; on the server the wallet debit decides whether the round goes ahead.
        boolean canDraw = menu.gameEnabled() && picksUsed > 0 && menu.balance() >= stakeSlider.value();
        CasinoUI.button(g, font, drawX, rowY, drawW, btnH, "DRAW",
                canDraw, CasinoUI.hit(mouseX, mouseY, drawX, rowY, drawW, btnH));

        CasinoUI.footer(g, font, left, top, PANEL_W, PANEL_H, FooterCopy.KENO.line1(), null);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {}

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; anything else goes straight to the default
        // handling.
        if (button == 0) {
            int left = (width - PANEL_W) / 2;
            int top = (height - PANEL_H) / 2;
            int gridTop = top + HEADER_H + 6;
            int gridLeft = left + PAD;
            int cols = 10;
            // The grid is tested first, then the slider, then the buttons.
            for (int n = 0; n < KenoGame.NUMBERS; n++) {
                int cx = gridLeft + (n % cols) * (CELL + GAP);
                int cy = gridTop + (n / cols) * (CELL + GAP);
                if (CasinoUI.hit(mouseX, mouseY, cx, cy, CELL, CELL)) {
                    click(KenoMenu.BTN_NUMBER_BASE + n);
                    return true;
                }
            }
            if (stakeSlider.mouseClicked(mouseX, mouseY, button, menu.gameEnabled())) return true;

            // Same offsets as renderBg: status row +5, slider +12, buttons +36.
            int rowY = gridTop + (CELL + GAP) * 8 + 5 + 12 + 36;
            int btnH = 14;
            int clearW = 60;
            int clearX = left + PAD;
            if (CasinoUI.hit(mouseX, mouseY, clearX, rowY, clearW, btnH)) {
                click(KenoMenu.BTN_CLEAR);
                return true;
            }
            int drawX = clearX + clearW + 4;
            int drawW = left + PANEL_W - PAD - drawX;
            if (CasinoUI.hit(mouseX, mouseY, drawX, rowY, drawW, btnH)) {
                // The stake is committed before the draw click is sent, keeping that order.
                stakeSlider.commit(menu.containerId);
                click(KenoMenu.BTN_DRAW);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The slider gets first claim on drags.
        if (stakeSlider.mouseDragged(mouseX)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Always forwarded, so a drag ends even if released off the slider.
        stakeSlider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        // The null check skips the send when there is no game mode, such as outside a world.
        if (mc.gameMode != null) mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }
}
