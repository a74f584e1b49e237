/*
 * Client screen for the plinko board. It draws the peg triangle, the bucket pay labels, a status
 * line, the risk selector, a stake slider and a DROP button, all from data synced through
 * PlinkoMenu. When the menu's event id changes, containerTick starts a tick counter that renderBg
 * uses to walk the ball down the stored bounce mask one row every TICKS_PER_ROW ticks. Clicks are
 * turned into menu button ids and sent to the server, which does all the settling. Clicks are
 * ignored while a drop is still animating.
 */
package com.calletix.highroller.plinko;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;
import com.calletix.highroller.ui.StakeSlider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class PlinkoScreen extends AbstractContainerScreen<PlinkoMenu> {

    private static final int PANEL_W = 260;
    private static final int PANEL_H = 262;
    private static final int HEADER_H = 22;
    private static final int PAD = 10;
    /**
     * The bucket pitch: 13 buckets at 18 px span 234 px, which fits inside the 260 px panel.
     */
    private static final int CELL = 18;

    /** Vertical spacing between peg rows on the board. */
    private static final int ROW_H = 8;

    /** Bucket-label stagger (down-offset on odd-indexed buckets). */
    private static final int LABEL_STAGGER_Y = 11;

    /**
     * Holds the client-side stake choice until commit sends it to the server.
     */
    private final StakeSlider stakeSlider = new StakeSlider("STAKE");

    /**
     * -1 means no id has been seen yet. The first tick adopts the current id without animating, so
     * reopening the screen does not replay the last drop.
     */
    private int lastEventId = -1;
    private int animTick = -1; // -1 idle, else ticks since the latest drop arrived

    public PlinkoScreen(PlinkoMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // Set before super.init so the base class centers leftPos and topPos on this panel size.
        imageWidth = PANEL_W;
        imageHeight = PANEL_H;
        super.init();
        // Pushes the vanilla labels far off the panel; renderLabels is also left empty.
        inventoryLabelY = imageHeight + 4000;
        titleLabelY = imageHeight + 4000;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The first tick only records the current id and starts no animation.
        if (lastEventId == -1) {
            lastEventId = menu.eventId();
        } else if (menu.eventId() != lastEventId) {
            lastEventId = menu.eventId();
            animTick = 0;
        }
        if (animTick >= 0) {
            animTick++;
            // Let the settled ball sit a beat on the buckets before clearing.
            if (animTick > PlinkoMenu.TICKS_PER_ROW * PlinkoGame.ROWS + 4) {
                animTick = -1;
            }
        }
    }

    private boolean animating() {
        return animTick >= 0;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, CasinoUI.BACKDROP);
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        CasinoUI.panel(graphics, leftPos, topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(graphics, leftPos, topPos, PANEL_W, HEADER_H);
        graphics.drawString(font, "PLINKO", leftPos + PAD, topPos + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        graphics.drawString(font, bal, leftPos + PANEL_W - PAD - font.width(bal),
                topPos + 7, CasinoUI.TEXT, false);

        // ---- Board: triangle of pegs, row r holding r + 2 pegs ----
        int BOARD_Y = topPos + HEADER_H + 6;
        int CENTER_X = leftPos + PANEL_W / 2;
        // Half of CELL, so the peg, ball and bucket x formulas share one grid and bucket k lines
        // up with a ball that took k right bounces.
        int PEG_DX = 9;
        int BUCKET_W = CELL;           // 18px bucket pitch, 13 across
        int BUCKET_H = 11;
        int BUCKET_PAD = 1;

        for (int r = 0; r < PlinkoGame.ROWS; r++) {
            // Row 0 holds 2 pegs and row 11 holds 13, one per bucket below.
            int pegCount = r + 2;
            int py = BOARD_Y + r * ROW_H;
            for (int k = 0; k < pegCount; k++) {
                // Centers each row; the two pegs of row 0 sit at -9 and +9 px.
                int px = CENTER_X + (2 * k - (pegCount - 1)) * PEG_DX;
                graphics.fill(px - 1, py, px + 1, py + 2, CasinoUI.GOLD_DIM);
            }
        }

        // ---- Ball: follows the bounce mask, one row per TICKS_PER_ROW ticks ----
        int rowDrawn = animating() ? Math.min(PlinkoGame.ROWS, animTick / PlinkoMenu.TICKS_PER_ROW) : PlinkoGame.ROWS;
        // A negative path means no drop has happened yet, so no ball is drawn.
        if (menu.path() >= 0) {
            int ones = 0;
            // Counts right bounces among the rows already passed; bit i belongs to row i.
            for (int i = 0; i < rowDrawn; i++) ones += (menu.path() >> i) & 1;
            // For example, after 4 rows with 3 rights the ball sits at (6 - 4) times 9 = +18 px;
            // after all 12 rows it sits over bucket bitCount(path).
            int bx = CENTER_X + (2 * ones - rowDrawn) * PEG_DX;
            int by = BOARD_Y + rowDrawn * ROW_H - 4;
            // 4px square ball.
            graphics.fill(bx - 2, by - 2, bx + 2, by + 2, CasinoUI.GOLD);
        }

        // ---- Bucket strip ----
        int BUCKETS_TOP = BOARD_Y + PlinkoGame.ROWS * ROW_H + 2;
        int shownRisk = (!animating() && menu.path() < 0)
                ? menu.riskSel() : Math.max(0, menu.lastRisk());
        // While animating, the table of the risk actually dropped is shown; otherwise the
        // currently selected risk's table is shown.
        PlinkoGame.Risk shown = PlinkoGame.Risk.ALL[animating() ? shownRisk : menu.riskSel()];
        // No bucket is highlighted until the ball has finished falling.
        int landedBucket = (animating() || menu.path() < 0)
                ? -1 : Integer.bitCount(menu.path());
        for (int k = 0; k < PlinkoGame.BUCKETS; k++) {
            int cx = CENTER_X + (2 * k - (PlinkoGame.BUCKETS - 1)) * PEG_DX;
            // The highlight appears only when the shown table matches the risk of the last drop,
            // so choosing another risk after landing clears it.
            boolean hit = landedBucket == k && menu.lastRisk() == shown.ordinal();
            graphics.fill(cx - BUCKET_W / 2 + BUCKET_PAD, BUCKETS_TOP,
                    cx + BUCKET_W / 2 - BUCKET_PAD, BUCKETS_TOP + BUCKET_H,
                    hit ? 0xFF27775A : CasinoUI.FELT_DARK);
            String pm = PlinkoGame.payLabel(shown.payTenths[k]);
            // Stagger labels down on odd-indexed buckets to de-collide text.
            int labelY = BUCKETS_TOP + 2 + (k % 2 == 0 ? 0 : LABEL_STAGGER_Y);
            // Pays of 100 tenths or more, meaning 10x and up, are drawn in dim gold.
            CasinoUI.centered(graphics, font, pm, cx, labelY,
                    hit ? CasinoUI.GOLD
                            : (shown.payTenths[k] >= 100 ? CasinoUI.GOLD_DIM : CasinoUI.TEXT_FAINT));
        }

        // ---- Status line ----
        int STATUS_Y = BUCKETS_TOP + BUCKET_H + 15;
        if (!animating() && menu.path() >= 0) {
            long p = menu.payout();
            if (p > 0) {
                CasinoUI.centered(graphics, font, "The puck lands - "
                        + CasinoUI.money(p) + " back.",
                        CENTER_X, STATUS_Y, p > 0 ? CasinoUI.WIN_GREEN : CasinoUI.TEXT_DIM);
            } else {
                CasinoUI.centered(graphics, font, "Swallowed by the middle. House keeps it.",
                        CENTER_X, STATUS_Y, CasinoUI.RED);
            }
        } else if (animating()) {
            CasinoUI.centered(graphics, font, "Bouncing...", CENTER_X, STATUS_Y, CasinoUI.TEXT_DIM);
        } else {
            CasinoUI.centered(graphics, font, "Pick a board, pick a stake, drop the puck.",
                    CENTER_X, STATUS_Y, CasinoUI.TEXT_DIM);
        }

        // ---- Controls: mutually exclusive risk selection + stake + DROP ----
        int RISK_BTN_Y = topPos + PANEL_H - 96;
        // Three buttons 77 px wide with 4 px gaps take 239 px of the 240 px content width.
        int SEL_W = 77;
        for (int i = 0; i < PlinkoGame.Risk.ALL.length; i++) {
            PlinkoGame.Risk r = PlinkoGame.Risk.ALL[i];
            int sbx = leftPos + PAD + i * (SEL_W + 4);
            boolean sel = menu.riskSel() == i;
            // RTP computed from the pay table itself.
            String rtp = String.format("%.2f%% back", r.exactRtpPercent());
            CasinoUI.button2(graphics, font, sbx, RISK_BTN_Y, SEL_W, 22,
                    r.label.toUpperCase(), rtp, true,
                    sel || CasinoUI.hit(mouseX, mouseY, sbx, RISK_BTN_Y, SEL_W, 22),
                    sel ? CasinoUI.GOLD : CasinoUI.GOLD_DIM);
        }
        int STAKE_Y = RISK_BTN_Y + 26;
        stakeSlider.render(graphics, font, leftPos + PAD, STAKE_Y, 240,
                menu.minStake(), menu.maxStake(), menu.balance(), menu.gameEnabled(), mouseX, mouseY);
        // Affects only how DROP is drawn; the server still checks funds and the enable switch.
        boolean canDrop = !animating() && menu.gameEnabled()
                && menu.balance() >= stakeSlider.value();
        CasinoUI.button(graphics, font, leftPos + PAD, STAKE_Y + 36, 240, 16,
                "DROP", canDrop,
                CasinoUI.hit(mouseX, mouseY, leftPos + PAD, STAKE_Y + 36, 240, 16));

        // ---- Footer ----
        CasinoUI.footer(graphics, font, leftPos, topPos, PANEL_W, PANEL_H,
                FooterCopy.PLINKO.line1(), null);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Our own header replaces the vanilla title/inventory labels.
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && !animating()) {
            // Risk selector row - mutually exclusive toggle.
            int RISK_BTN_Y = topPos + PANEL_H - 96;
            int SEL_W = 77;
            for (int i = 0; i < PlinkoGame.Risk.ALL.length; i++) {
                if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD + i * (SEL_W + 4),
                        RISK_BTN_Y, SEL_W, 22)) {
                    click(PlinkoMenu.BTN_RISK_BASE + i);
                    return true;
                }
            }

            // Stake slider - delegate before falling back to the DROP button.
            if (stakeSlider.mouseClicked(mouseX, mouseY, button, menu.gameEnabled())) {
                return true;
            }

            // DROP - sends the slider's stake first, then the drop.
            int STAKE_Y = RISK_BTN_Y + 26;
            if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, STAKE_Y + 36, 240, 16)) {
                // The stake-set click goes out before the drop click, so the server has the
                // slider's stake in STAKE_SEL when it resolves the drop.
                stakeSlider.commit(menu.containerId);
                click(PlinkoMenu.BTN_DROP);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The slider gets first claim on every drag.
        if (stakeSlider.mouseDragged(mouseX)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Forwarded on every release, so a drag ends even if the mouse was let go outside the
        // slider.
        stakeSlider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        // Sends the id to the server, where PlinkoMenu.clickMenuButton handles it; nothing is sent
        // while there is no game mode.
        if (mc.gameMode != null) mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }
}
