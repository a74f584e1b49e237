/*
 * Draws the sweeper cabinet and turns left-clicks into container button ids sent to the server.
 * renderBg reads everything it shows from the menu on each frame: state, revealed-tile bitmask,
 * pot, stake bounds and rtp. It lays out the header, a 5-column tile grid, a status line and a
 * control row beneath it. mouseClicked recomputes the same geometry to map a click back to a tile,
 * the cash-out button, a creeper-count choice, the stake slider or the board. Apart from the stake
 * slider, which also takes drag and release events, the screen keeps no game state of its own.
 */
package com.calletix.highroller.sweeper;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;
import com.calletix.highroller.ui.StakeSlider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The Creeper Sweeper cabinet: a 5x5 board of hidden tiles. */
public class SweeperScreen extends AbstractContainerScreen<SweeperMenu> {
    /**
     * Panel size in pixels; init copies these into imageWidth and imageHeight so the base class
     * centres leftPos and topPos on them.
     */
    private static final int PANEL_W = 260;
    private static final int PANEL_H = 236;
    private static final int HEADER_H = 22;
    private static final int PAD = 10;

    /**
     * Tile side and spacing give a 22 px pitch per column and row, so five tiles span 5 * 20 + 4 *
     * 2 = 108 px.
     */
    private static final int TILE = 20;
    private static final int GAP = 2;

    private static final int TILE_HIDDEN = 0xFF24303A;
    private static final int TILE_HIDDEN_HOVER = 0xFF35485A;
    private static final int TILE_SAFE = 0xFF2E5C3A;
    private static final int TILE_CREEPER = 0xFF7A2020;

    /**
     * Carries its own drag state between mouseClicked, mouseDragged and mouseReleased.
     */
    private final StakeSlider stakeSlider = new StakeSlider("STAKE");

    public SweeperScreen(SweeperMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override
    protected void init() {
        // Must come before super.init(), which centres leftPos and topPos using imageWidth and
        // imageHeight.
        imageWidth = PANEL_W;
        imageHeight = PANEL_H;
        super.init();
        // Pushes the base class's title and inventory labels 4000 px below the panel; with
        // renderLabels empty as well, only the text drawn in renderBg appears.
        inventoryLabelY = imageHeight + 4000;
        titleLabelY = imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen, then draws the panel in the same pass.
        g.fill(0, 0, width, height, CasinoUI.BACKDROP);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CasinoUI.panel(g, leftPos, topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, leftPos, topPos, PANEL_W, HEADER_H);
        g.drawString(font, "CREEPER SWEEPER", leftPos + PAD, topPos + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        // Right-aligned: x is the panel's right edge minus padding minus the text's width.
        g.drawString(font, bal, leftPos + PANEL_W - PAD - font.width(bal), topPos + 7, CasinoUI.TEXT, false);

        // The board: 5 columns, centered.
        int gridW = TILE * 5 + GAP * 4;
        // (260 - 108) / 2 = 76, so the grid starts 76 px in from the panel's left edge.
        int gridX = leftPos + (PANEL_W - gridW) / 2;
        int gridY = topPos + HEADER_H + 6;
        // Bit t set means tile t has been revealed.
        int mask = menu.revealedMask();
        // State 1 = sweeping, 2 = busted.
        boolean sweeping = menu.state() == 1;

        for (int t = 0; t < SweeperGame.TILES; t++) {
            // Tile t sits at column t % 5, row t / 5; e.g. t = 7 is column 2, row 1, drawn at
            // gridX + 44, gridY + 22.
            int x = gridX + (t % 5) * (TILE + GAP);
            int y = gridY + (t / 5) * (TILE + GAP);
            boolean open = (mask & (1 << t)) != 0;
            boolean bust = menu.state() == 2 && menu.bustTile() == t;
            int fill;
            // The bust tile's red takes precedence over the revealed green, and the hover shade
            // appears only while sweeping.
            if (bust) fill = TILE_CREEPER;
            else if (open) fill = TILE_SAFE;
            else fill = sweeping && CasinoUI.hit(mouseX, mouseY, x, y, TILE, TILE)
                    ? TILE_HIDDEN_HOVER : TILE_HIDDEN;
            // A 1 px gold-dim frame is filled first, and the tile fill then covers all of it but
            // the border.
            g.fill(x - 1, y - 1, x + TILE + 1, y + TILE + 1, CasinoUI.GOLD_DIM);
            g.fill(x, y, x + TILE, y + TILE, fill);
            if (open) {
                CasinoUI.centered(g, font, "$", x + TILE / 2, y + TILE / 2 - 4, CasinoUI.GOLD);
            } else if (bust) {
                // Creeper face: two eyes and a frown.
                g.fill(x + 4, y + 5, x + 8, y + 9, 0xFF1A1A1A);
                g.fill(x + TILE - 8, y + 5, x + TILE - 4, y + 9, 0xFF1A1A1A);
                g.fill(x + 8, y + 9, x + TILE - 8, y + 15, 0xFF1A1A1A);
            }
        }

        // Status line.
        int statusY = gridY + (TILE + GAP) * 5 + 4;
        String status;
        int color = CasinoUI.TEXT_DIM;
        if (menu.state() == 1) {
            // Only hidden tiles count: tilesLeft is the total minus the revealed bits, and
            // safeLeft removes the creepers from that.
            int tilesLeft = SweeperGame.TILES - Integer.bitCount(mask);
            int safeLeft = tilesLeft - menu.creepers();
            // Multiplier in thousandths, computed in long: (bp / 10000) * (tilesLeft / safeLeft) *
            // 1000 reduces to bp * tilesLeft / (10 * safeLeft); e.g. 9500 bp, 25 tiles left, 22
            // safe gives 237500 / 220 = 1079, shown as x1.079.
            long mult1000 = (long) menu.rtpBasisPoints() * tilesLeft / (10L * safeLeft);
            // %03d zero-pads the fraction so 1005 reads 1.005, not 1.5.
            status = "Pot " + CasinoUI.money(menu.pot())
                    + "  -  next tile x" + (mult1000 / 1000) + "."
                    + String.format("%03d", mult1000 % 1000)
                    + "  (" + safeLeft + "/" + tilesLeft + " safe)";
            color = CasinoUI.TEXT;
        } else if (menu.state() == 2) {
            status = "SSSSS... the creeper takes " + CasinoUI.money(menu.stakeShown()) + ".";
            color = CasinoUI.RED;
        } else {
            status = "Pick creepers and a stake, then hit the board.";
        }
        CasinoUI.centered(g, font, status, leftPos + PANEL_W / 2, statusY, color);

        // Controls.
        int rowY = statusY + 12;
        if (menu.state() == 1) {
            CasinoUI.button(g, font, leftPos + PAD, rowY, PANEL_W - PAD * 2, 20,
                    "CASH OUT  " + CasinoUI.money(menu.pot()), true,
                    CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY, PANEL_W - PAD * 2, 20));
        } else {
            String[] labels = {"3 creepers", "5 creepers", "10 creepers"};
            // Three equal buttons with two 4 px gaps across the 240 px inner width: (240 - 8) / 3
            // = 77, placed at offsets 0, 81 and 162.
            int choiceW = (PANEL_W - PAD * 2 - 8) / 3;
            for (int i = 0; i < 3; i++) {
                int x = leftPos + PAD + i * (choiceW + 4);
                boolean selected = menu.creeperSel() == i;
                CasinoUI.button(g, font, x, rowY, choiceW, 14, labels[i],
                        true, selected || CasinoUI.hit(mouseX, mouseY, x, rowY, choiceW, 14));
                // The selected choice also gets a 2 px gold underline along its bottom edge.
                if (selected) g.fill(x - 1, rowY + 13, x + choiceW + 1, rowY + 15, CasinoUI.GOLD);
            }
            stakeSlider.render(g, font, leftPos + PAD, rowY + 18, PANEL_W - PAD * 2,
                    menu.minStake(), menu.maxStake(), menu.balance(),
                    menu.gameEnabled(), mouseX, mouseY);
        }

        // Fills line1's %s with the live rtp as a percent, e.g. 9500 basis points becomes "95.0",
        // instead of using the record's worst1 argument.
        CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H,
                String.format(FooterCopy.SWEEPER.line1(), String.valueOf(menu.rtpBasisPoints() / 100.0)),
                FooterCopy.SWEEPER.line2());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; any other button goes straight to the base class.
        if (button == 0) {
            // Repeats renderBg's geometry; the two must change together or clicks will land on the
            // wrong controls.
            int gridW = TILE * 5 + GAP * 4;
            int gridX = leftPos + (PANEL_W - gridW) / 2;
            int gridY = topPos + HEADER_H + 6;
            if (menu.state() == 1) {
                for (int t = 0; t < SweeperGame.TILES; t++) {
                    int x = gridX + (t % 5) * (TILE + GAP);
                    int y = gridY + (t / 5) * (TILE + GAP);
                    // Revealed tiles are skipped, so a click on one falls through to the checks
                    // below.
                    if (CasinoUI.hit(mouseX, mouseY, x, y, TILE, TILE)
                            && (menu.revealedMask() & (1 << t)) == 0) {
                        // Tile buttons start at id 20.
                        click(SweeperMenu.BTN_TILE_BASE + t);
                        return true;
                    }
                }
            }
            int statusY = gridY + (TILE + GAP) * 5 + 4;
            int rowY = statusY + 12;
            if (menu.state() == 1) {
                // Same rectangle as the cash-out button drawn in renderBg.
                if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY, PANEL_W - PAD * 2, 20)) {
                    // Cash out.
                    click(SweeperMenu.BTN_CASHOUT);
                    return true;
                }
            } else {
                int choiceW = (PANEL_W - PAD * 2 - 8) / 3;
                for (int i = 0; i < 3; i++) {
                    if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD + i * (choiceW + 4), rowY, choiceW, 14)) {
                        // Creeper-count choices are ids 6..8.
                        click(SweeperMenu.BTN_CREEPERS_BASE + i);
                        return true;
                    }
                }
                if (stakeSlider.mouseClicked(mouseX, mouseY, button, menu.gameEnabled())) return true;
                // Outside a round, the whole 108 x 108 board acts as the start button.
                if (CasinoUI.hit(mouseX, mouseY, gridX, gridY, gridW, gridW)) {
                    // The slider's stake is committed under this container id before the start id
                    // is sent.
                    stakeSlider.commit(menu.containerId);
                    // Start a round.
                    click(SweeperMenu.BTN_START);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The slider gets drag events first; otherwise they go to the base class.
        if (stakeSlider.mouseDragged(mouseX)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Forwarded on every release whatever the button, and the event still reaches the base
        // class.
        stakeSlider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Drawn in renderBg.
    }

    /**
     * Sends the id to the open container through the client's game mode, keyed by
     * menu.containerId; nothing is sent while gameMode is null.
     */
    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) {
            mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }
}
