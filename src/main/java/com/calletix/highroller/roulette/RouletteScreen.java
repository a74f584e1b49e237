/*
 * Client screen that draws a roulette felt from the synced RouletteMenu data and turns clicks on
 * its cells into menu button ids sent to the server. Each frame renderBg lays out the zero cell,
 * the 12 by 3 number grid, the column, dozen and outside cells, a status line, the stake slider
 * and a CLEAR button. While drawing, the cell under the cursor writes its payout and this player's
 * stake into hoverText, and the footer line shows it. The layout is computed in renderBg, spotAt
 * and mouseClicked, and the three must use the same arithmetic or clicks will land on different
 * spots from the ones drawn.
 */
package com.calletix.highroller.roulette;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;
import com.calletix.highroller.ui.StakeSlider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Standard European roulette layout: the 0 cell on the left, the number
 * grid in three rows (columns ordered 1-3..34-36 reading left to right,
 * top row = top number in each column), then the column bets, the dozens,
 * and the outside bets. Clicking any spot places a bet at the wager the
 * player has selected with the stake slider below the layout.
 */
public class RouletteScreen extends AbstractContainerScreen<RouletteMenu> {
    private static final int PANEL_W = 282;
    private static final int PANEL_H = 196;
    private static final int HEADER_H = 22;
    private static final int PAD = 8;
    private static final int CELL_W = 19;
    private static final int CELL_H = 15;
    private static final int BOARD_Y = HEADER_H + 18;

    private static final int RED_CELL = 0xFFA33327;
    private static final int BLACK_CELL = 0xFF20242B;
    private static final int GREEN_CELL = 0xFF1D7A44;

    /**
     * Cleared at the start of each renderBg and set by whichever cell is hovered, so it only ever
     * describes the current frame.
     */
    private String hoverText = "";
    private final StakeSlider stakeSlider = new StakeSlider("STAKE");

    public RouletteScreen(RouletteMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // The size is set before super.init, which centres the panel and computes leftPos and
        // topPos from imageWidth and imageHeight.
        imageWidth = PANEL_W;
        imageHeight = PANEL_H;
        super.init();
        // Pushes the inherited title and inventory labels far below the panel; renderLabels is
        // also empty, so neither appears.
        inventoryLabelY = imageHeight + 4000;
        titleLabelY = imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, CasinoUI.BACKDROP);
        // The whole screen is dimmed and then the panel is drawn in the same pass, so renderBg
        // gets the same mouse position as the rest of the frame.
        renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        hoverText = "";
        CasinoUI.panel(g, leftPos, topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, leftPos, topPos, PANEL_W, HEADER_H);
        g.drawString(font, "ROULETTE", leftPos + PAD, topPos + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        g.drawString(font, bal, leftPos + PANEL_W - PAD - font.width(bal), topPos + 7, CasinoUI.TEXT, false);

        String status;
        int statusColor = CasinoUI.TEXT_DIM;
        if (menu.phase() == RouletteBlockEntity.PHASE_BETTING) {
            // The tick count is turned into whole seconds at 20 per second, rounded up with +1: 45
            // ticks shows 3s and 0 ticks shows 1s, so the countdown never reads 0.
            status = "Bets down - the wheel spins in " + (menu.ticksLeft() / 20 + 1)
                + "s. Pot " + CasinoUI.money(menu.tablePot());
        } else if (menu.phase() == RouletteBlockEntity.PHASE_RESULT) {
            status = "The ball lands: " + RouletteBlockEntity.numberLabel(menu.lastNumber()).toUpperCase();
            if (menu.lastWin() > 0) {
                status += "  -  you win " + CasinoUI.money(menu.lastWin());
                statusColor = CasinoUI.GOLD;
            } else {
                statusColor = CasinoUI.TEXT;
            }
        } else if (menu.lastNumber() >= 0) {
            status = "Last: " + RouletteBlockEntity.numberLabel(menu.lastNumber()) + ". First bet opens the next round.";
        } else {
            status = "First bet opens the round.";
        }
        CasinoUI.centered(g, font, status, leftPos + PANEL_W / 2, topPos + HEADER_H + 5, statusColor);

        int bx = leftPos + PAD;
        int by = topPos + BOARD_Y;

        // 0 spot spans all three rows.
        cell(g, bx, by, 16, CELL_H * 3, GREEN_CELL, "0",
            menu.myBet(0) > 0, CasinoUI.hit(mouseX, mouseY, bx, by, 16, CELL_H * 3),
            0);

        int gx = bx + 18;
        for (int c = 0; c < 12; c++) {
            for (int r = 0; r < 3; r++) {
                // Column c holds c*3+1 to c*3+3 with the highest at the top: c=0 gives 3, 2, 1
                // from top to bottom, and c=11 gives 36, 35, 34.
                int n = c * 3 + (3 - r); // top row of each column = highest number
                int x = gx + c * CELL_W;
                int y = by + r * CELL_H;
                int fill = RouletteGame.isRed(n) ? RED_CELL : BLACK_CELL;
                cell(g, x, y, CELL_W - 1, CELL_H - 1, fill, String.valueOf(n),
                    menu.myBet(n) > 0, CasinoUI.hit(mouseX, mouseY, x, y, CELL_W - 1, CELL_H - 1), n);
            }
        }

        // Column bets (2:1) beside the top, middle, bottom rows.
        int colX = gx + 12 * CELL_W + 1;
        // The top row ends in 3, 6, ... 36, so it gets COL3 and the bottom row gets COL1.
        int[] colRow = {RouletteGame.COL3, RouletteGame.COL2, RouletteGame.COL1};
        for (int r = 0; r < 3; r++) {
            int y = by + r * CELL_H;
            cell(g, colX, y, CELL_W - 2, CELL_H - 1, CasinoUI.FELT_LIGHT, "2:1",
                menu.myBet(colRow[r]) > 0, CasinoUI.hit(mouseX, mouseY, colX, y, CELL_W - 2, CELL_H - 1), colRow[r]);
        }

        // Dozens, then the six outside bets.
        int dozY = by + CELL_H * 3 + 2;
        String[] dozLabel = {"1st 12", "2nd 12", "3rd 12"};
        for (int d = 0; d < 3; d++) {
            // Each dozen spans four grid columns, which is the 12 numbers it covers.
            int x = gx + d * (4 * CELL_W);
            int type = RouletteGame.DOZ1 + d;
            cell(g, x, dozY, 4 * CELL_W - 1, CELL_H - 2, CasinoUI.FELT_LIGHT, dozLabel[d],
                menu.myBet(type) > 0, CasinoUI.hit(mouseX, mouseY, x, dozY, 4 * CELL_W - 1, CELL_H - 2), type);
        }
        // This reduces to dozY + CELL_H, because the dozen cells are CELL_H - 2 tall and are
        // followed by a 2-pixel gap.
        int evenY = dozY + CELL_H - 2 + 2;
        int[] outside = {RouletteGame.LOW, RouletteGame.EVEN, RouletteGame.RED, RouletteGame.BLACK, RouletteGame.ODD, RouletteGame.HIGH};
        String[] outsideLabel = {"1-18", "EVEN", "RED", "BLACK", "ODD", "19-36"};
        for (int i = 0; i < 6; i++) {
            // Six outside cells of two grid columns each fill the same 12-column width as the
            // grid.
            int x = gx + i * (2 * CELL_W);
            int fill = outside[i] == RouletteGame.RED ? RED_CELL
                : outside[i] == RouletteGame.BLACK ? BLACK_CELL : CasinoUI.FELT_LIGHT;
            cell(g, x, evenY, 2 * CELL_W - 1, CELL_H - 2, fill, outsideLabel[i],
                menu.myBet(outside[i]) > 0, CasinoUI.hit(mouseX, mouseY, x, evenY, 2 * CELL_W - 1, CELL_H - 2), outside[i]);
        }

        // Footer info + quick stake strip.
        int infoY = evenY + CELL_H + 2;
        String riding = "Riding: " + CasinoUI.money(menu.myTotal());
        // The hovered cell's text is known only after the cells have been drawn above, which is
        // why this line is built last.
        if (!hoverText.isEmpty()) {
            riding += "   " + hoverText;
        }
        g.drawString(font, riding, leftPos + PAD, infoY, CasinoUI.TEXT_DIM, false);

        int rowY = infoY + 12;
        stakeSlider.render(g, font, leftPos + PAD, rowY, 222, menu.minStake(), menu.maxStake(),
            menu.balance(), menu.gameEnabled(), mouseX, mouseY);
        int clearX = leftPos + PANEL_W - PAD - 38;
        CasinoUI.button(g, font, clearX, rowY, 38, 14, "CLEAR",
            menu.myTotal() > 0, CasinoUI.hit(mouseX, mouseY, clearX, rowY, 38, 14));

        CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H,
            FooterCopy.ROULETTE.line1(), FooterCopy.ROULETTE.line2());
    }

    /**
     * Draws a cell brighter when hovered, adds a 1-pixel gold frame when this player has money on
     * it, centres the label, and records the hover text for the info line.
     */
    private void cell(GuiGraphics g, int x, int y, int w, int h, int fill, String label,
                      boolean hasBet, boolean hovered, int type) {
        g.fill(x, y, x + w, y + h, hovered ? lighten(fill) : fill);
        if (hasBet) {
            g.fill(x, y, x + w, y + 1, CasinoUI.GOLD);
            g.fill(x, y + h - 1, x + w, y + h, CasinoUI.GOLD);
            g.fill(x, y, x + 1, y + h, CasinoUI.GOLD);
            g.fill(x + w - 1, y, x + w, y + h, CasinoUI.GOLD);
        }
        int tw = font.width(label);
        g.drawString(font, label, x + (w - tw) / 2, y + (h - 7) / 2, CasinoUI.TEXT, false);
        if (hovered) {
            long riding = menu.myBet(type);
            hoverText = RouletteGame.typeName(type) + " pays " + RouletteGame.paysToOne(type) + ":1"
                + (riding > 0 ? " (yours: " + CasinoUI.money(riding) + ")" : "");
        }
    }

    /**
     * Adds 30 to each colour channel, capped at 255, and forces full alpha: RED_CELL 0xFFA33327
     * becomes 0xFFC15145.
     */
    private static int lighten(int color) {
        int r = Math.min(255, ((color >> 16) & 0xFF) + 30);
        int gr = Math.min(255, ((color >> 8) & 0xFF) + 30);
        int b = Math.min(255, (color & 0xFF) + 30);
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Table spots are checked before the slider and the CLEAR button, so a spot takes the
            // click wherever their areas overlap.
            Integer type = spotAt(mouseX, mouseY);
            if (type != null) {
                // The server reads the selected stake when the bet id arrives, so whatever commit
                // sends for this container has to go out before the bet click.
                stakeSlider.commit(menu.containerId);
                click(RouletteMenu.BTN_BET_BASE + type);
                return true;
            }
            if (stakeSlider.mouseClicked(mouseX, mouseY, button, menu.gameEnabled())) {
                return true;
            }
            // This chain repeats renderBg's layout to find where CLEAR sits; a change to one has
            // to be made in the other.
            int bx = leftPos + PAD;
            int by = topPos + BOARD_Y;
            int dozY = by + CELL_H * 3 + 2;
            int evenY = dozY + CELL_H - 2 + 2;
            int infoY = evenY + CELL_H + 2;
            int rowY = infoY + 12;
            int clearX = leftPos + PANEL_W - PAD - 38;
            if (CasinoUI.hit(mouseX, mouseY, clearX, rowY, 38, 14)) {
                click(RouletteMenu.BTN_CLEAR);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (stakeSlider.mouseDragged(mouseX)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // The slider is told about every release, whatever the button, so it can end a drag that
        // began on it.
        stakeSlider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /** The bet type under the cursor, mirroring renderBg's geometry. */
    private Integer spotAt(double mouseX, double mouseY) {
        int bx = leftPos + PAD;
        int by = topPos + BOARD_Y;
        if (CasinoUI.hit(mouseX, mouseY, bx, by, 16, CELL_H * 3)) {
            return 0;
        }
        int gx = bx + 18;
        for (int c = 0; c < 12; c++) {
            for (int r = 0; r < 3; r++) {
                int x = gx + c * CELL_W;
                int y = by + r * CELL_H;
                if (CasinoUI.hit(mouseX, mouseY, x, y, CELL_W - 1, CELL_H - 1)) {
                    return c * 3 + (3 - r);
                }
            }
        }
        int colX = gx + 12 * CELL_W + 1;
        int[] colRow = {RouletteGame.COL3, RouletteGame.COL2, RouletteGame.COL1};
        for (int r = 0; r < 3; r++) {
            if (CasinoUI.hit(mouseX, mouseY, colX, by + r * CELL_H, CELL_W - 2, CELL_H - 1)) {
                return colRow[r];
            }
        }
        int dozY = by + CELL_H * 3 + 2;
        for (int d = 0; d < 3; d++) {
            int x = gx + d * (4 * CELL_W);
            if (CasinoUI.hit(mouseX, mouseY, x, dozY, 4 * CELL_W - 1, CELL_H - 2)) {
                return RouletteGame.DOZ1 + d;
            }
        }
        int evenY = dozY + CELL_H - 2 + 2;
        int[] outside = {RouletteGame.LOW, RouletteGame.EVEN, RouletteGame.RED, RouletteGame.BLACK, RouletteGame.ODD, RouletteGame.HIGH};
        for (int i = 0; i < 6; i++) {
            int x = gx + i * (2 * CELL_W);
            if (CasinoUI.hit(mouseX, mouseY, x, evenY, 2 * CELL_W - 1, CELL_H - 2)) {
                return outside[i];
            }
        }
        return null;
    }

    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) {
            // Sends the id to the server, where RouletteMenu.clickMenuButton interprets it;
            // nothing is changed locally, and the screen only updates when the next data sync
            // arrives.
            mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }
}
