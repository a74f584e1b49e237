/*
 * Draws the sic bo table on the client from the values SicBoMenu syncs and turns clicks on its
 * betting cells into menu button ids for the server. renderBg lays out the header with the
 * balance, the three dice, a status line built from the last roll, three sections of betting cells
 * and the stake slider. spotAt repeats the same cell geometry to map a cursor position back to a
 * SicBoGame bet code. A left click on a cell commits the slider and then sends BTN_BET_BASE plus
 * that code. The result comes back only through the synced slots and is drawn on a later frame.
 */
package com.calletix.highroller.sicbo;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;
import com.calletix.highroller.ui.StakeSlider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The sic bo table UI: three dice, the last roll's result below them and the
 * betting table underneath.
 *
 * <pre>
 *   row A (3): SMALL | ANY TRIPLE | BIG        1:1, 30:1, 1:1
 *   row B (6): six TRIPLE buttons              180:1
 *   totals:    TOTAL 4 .. 17 in two rows
 * </pre>
 */
public class SicBoScreen extends AbstractContainerScreen<SicBoMenu> {
    private static final int PANEL_W = 282;
    private static final int PANEL_H = 244;
    private static final int HEADER_H = 22;
    private static final int PAD = 8;

    /** Die face size in pixels. */
    private static final int DIE = 22;

    private final StakeSlider stakeSlider = new StakeSlider("STAKE");

    public SicBoScreen(SicBoMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // The size is set before super.init so the leftPos and topPos it computes centre this 282
        // x 244 panel.
        imageWidth = PANEL_W;
        imageHeight = PANEL_H;
        super.init();
        // Both built-in labels are moved 4,000 pixels below the panel, off the screen, and
        // renderLabels is also empty.
        inventoryLabelY = imageHeight + 4000;
        titleLabelY = imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Replaces the default backdrop with one flat fill, then calls renderBg itself.
        g.fill(0, 0, width, height, CasinoUI.BACKDROP);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CasinoUI.panel(g, leftPos, topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, leftPos, topPos, PANEL_W, HEADER_H);
        g.drawString(font, "SIC BO", leftPos + PAD, topPos + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        g.drawString(font, bal, leftPos + PANEL_W - PAD - font.width(bal), topPos + 7, CasinoUI.TEXT, false);

        // The three dice, centred.
        int diceX = leftPos + 100;
        // The dice start at x 100 with a 30 px step and 22 px faces, spanning 100 .. 182. Their
        // midpoint, 141, is half the 282 panel width.
        int diceY = topPos + 27;
        for (int i = 0; i < 3; i++) {
            drawDie(g, diceX + i * 30, diceY, menu.die(i));
        }

        // Result line: the last roll and what it paid.
        int statusColor;
        String status;
        final int muted = 0xFFB8AE93;
        final int win = 0xFF5FD37A;
        final int loss = 0xFFDC5A50;
        // A negative last bet means no roll has been synced yet, so the prompt shows instead of
        // dice values.
        if (menu.lastBet() < 0) {
            status = "Pick a stake, pick a spot - three dice decide.";
            statusColor = muted;
        } else {
            String rolled = menu.die(0) + "-" + menu.die(1) + "-" + menu.die(2)
                    + " (total " + (menu.die(0) + menu.die(1) + menu.die(2)) + ")";
            // The synced payout includes the stake, so a 100 win on Small shows 200 paid.
            if (menu.payout() > 0) {
                status = rolled + " - " + SicBoGame.typeName(menu.lastBet())
                        + " pays " + CasinoUI.money(menu.payout());
                statusColor = win;
            } else {
                status = rolled + " - " + SicBoGame.typeName(menu.lastBet()) + " misses.";
                statusColor = loss;
            }
        }
        CasinoUI.centered(g, font, status, leftPos + PANEL_W / 2, topPos + 56, statusColor);

        // ---- betting table -------------------------------------------------
        final int btn = 22;
        // Cells look live only when the game is enabled and the synced balance covers the slider's
        // value. This is display only: clicks are sent either way, and the server checks the
        // enabled flag and the debit.
        boolean live = menu.gameEnabled() && menu.balance() >= stakeSlider.value();

        // Row A: small, any triple, big.
        int rowA = topPos + 68;
        int wA = 86;
        // Three cells of 86 px with 4 px gaps end at 8 + 3 x 86 + 2 x 4 = 274, leaving PAD on the
        // right of the 282 panel.
        CasinoUI.button2(g, font, leftPos + PAD, rowA, wA, btn, "SMALL 4-10", "1:1, triples lose",
                live, CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowA, wA, btn), CasinoUI.GOLD_DIM);
        CasinoUI.button2(g, font, leftPos + PAD + wA + 4, rowA, wA, btn, "ANY TRIPLE", "30:1",
                live, CasinoUI.hit(mouseX, mouseY, leftPos + PAD + wA + 4, rowA, wA, btn), CasinoUI.GOLD_DIM);
        CasinoUI.button2(g, font, leftPos + PAD + 2 * (wA + 4), rowA, wA, btn, "BIG 11-17", "1:1, triples lose",
                live, CasinoUI.hit(mouseX, mouseY, leftPos + PAD + 2 * (wA + 4), rowA, wA, btn), CasinoUI.GOLD_DIM);

        // Row B: the six specific triples.
        int rowB = rowA + 26;
        int wB = 41;
        for (int n = 1; n <= 6; n++) {
            // Six cells of 41 px with 3 px gaps, so triple n starts at PAD + (n - 1) x 44.
            int x = leftPos + PAD + (n - 1) * (wB + 3);
            CasinoUI.button2(g, font, x, rowB, wB, btn, n + "-" + n + "-" + n, "180:1",
                    live, CasinoUI.hit(mouseX, mouseY, x, rowB, wB, btn), CasinoUI.GOLD_DIM);
        }

        // Totals 4 .. 17 in two rows of seven.
        int wC = 35;
        for (int t = 4; t <= 17; t++) {
            int row = t <= 10 ? 0 : 1;
            // Totals 4 .. 10 fill the top row and 11 .. 17 the bottom row. Total 13 goes to row 1,
            // column 2, at x = PAD + 2 x 38 = 84.
            int col = t <= 10 ? t - 4 : t - 11;
            int x = leftPos + PAD + col * (wC + 3);
            int y = rowB + 26 + row * 26;
            CasinoUI.button2(g, font, x, y, wC, btn, String.valueOf(t),
                    SicBoGame.paysToOne(SicBoGame.TOTAL_BASE + t - 4) + ":1",
                    live, CasinoUI.hit(mouseX, mouseY, x, y, wC, btn), CasinoUI.GOLD_DIM);
        }

        // STAKE picker - below the betting table.
        int rowY = rowB + 26 + 52 + 4;
        // The slider sits under the total rows: rowB + 26 reaches the first total row, 52 covers
        // both rows, then a 4 px gap, which is topPos + 176.
        stakeSlider.render(g, font, leftPos + PAD, rowY, PANEL_W - PAD * 2,
                menu.minStake(), menu.maxStake(), menu.balance(), menu.gameEnabled(), mouseX, mouseY);

        CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H,
                FooterCopy.SICBO.line1(), FooterCopy.SICBO.line2());
    }

    /** Draw one die face: a light square with a pip grid, or "?" before the first roll. */
    private void drawDie(GuiGraphics g, int x, int y, int value) {
        CasinoUI.well(g, x - 1, y - 1, DIE + 2, DIE + 2);
        // A zero die value, as synced before any roll, draws a "?" in place of pips.
        if (value <= 0) {
            CasinoUI.centered(g, font, "?", x + DIE / 2, y + DIE / 2 - 3, CasinoUI.TEXT_FAINT);
            return;
        }
        g.fill(x, y, x + DIE, y + DIE, 0xFFF5F5F0);
        int c = 0xFF1A1A1A;
        int mid = 10;
        int lo = 4;
        // With lo 4, mid 10 and hi 16, the 2 px pips sit at the corners and centre of the 22 px
        // face. A 5 draws the centre plus four corners; a 6 draws the four corners plus the two
        // middle-side pips and no centre.
        int hi = DIE - 6;
        // Odd values get the centre pip; the rest are corners and side pips.
        if (value % 2 == 1) {
            pip(g, x + mid, y + mid, c);
        }
        if (value >= 2) {
            pip(g, x + lo, y + lo, c);
            pip(g, x + hi, y + hi, c);
        }
        if (value >= 4) {
            pip(g, x + hi, y + lo, c);
            pip(g, x + lo, y + hi, c);
        }
        if (value == 6) {
            pip(g, x + lo, y + mid, c);
            pip(g, x + hi, y + mid, c);
        }
    }

    private void pip(GuiGraphics g, int x, int y, int color) {
        g.fill(x, y, x + 2, y + 2, color);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Bet cells are tested before the slider, so a click on a cell is never passed to the
            // slider.
            Integer type = spotAt(mouseX, mouseY);
            if (type != null) {
                // The slider is committed before the bet id is sent, so whatever it sends for this
                // container goes out ahead of the bet.
                stakeSlider.commit(menu.containerId);
                click(SicBoMenu.BTN_BET_BASE + type);
                return true;
            }
            if (stakeSlider.mouseClicked(mouseX, mouseY, button, menu.gameEnabled())) {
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
        // The release reaches the slider for every mouse button, not only the left one.
        stakeSlider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /** The bet type under the cursor, or null. */
    private Integer spotAt(double mouseX, double mouseY) {
        // These rectangles must match the ones drawn in renderBg. A layout change in one and not
        // the other sends a different bet than the one under the cursor.
        int rowA = topPos + 68;
        int wA = 86;
        if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowA, wA, 22)) {
            return SicBoGame.SMALL;
        }
        if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD + wA + 4, rowA, wA, 22)) {
            return SicBoGame.ANY_TRIPLE;
        }
        if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD + 2 * (wA + 4), rowA, wA, 22)) {
            return SicBoGame.BIG;
        }
        int rowB = rowA + 26;
        int wB = 41;
        for (int n = 1; n <= 6; n++) {
            int x = leftPos + PAD + (n - 1) * (wB + 3);
            if (CasinoUI.hit(mouseX, mouseY, x, rowB, wB, 22)) {
                return SicBoGame.TRIPLE_BASE + n - 1;
            }
        }
        int wC = 35;
        for (int t = 4; t <= 17; t++) {
            int row = t <= 10 ? 0 : 1;
            int col = t <= 10 ? t - 4 : t - 11;
            int x = leftPos + PAD + col * (wC + 3);
            int y = rowB + 26 + row * 26;
            if (CasinoUI.hit(mouseX, mouseY, x, y, wC, 22)) {
                // Total t maps to code TOTAL_BASE + t - 4, so total 4 is code 9 and total 17 is
                // code 22.
                return SicBoGame.TOTAL_BASE + (t - 4);
            }
        }
        return null;
    }

    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        // With no gameMode the click is dropped; otherwise the id goes to the server, where
        // SicBoMenu.clickMenuButton resolves it.
        if (mc.gameMode != null) {
            mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }
}
