/*
 * Draws the finish-line menu on the client and turns left clicks into menu button ids. All numbers
 * come from the menu's synced getters. Rider names and the last winner are read straight from the
 * block entity when the menu has one. renderBg picks one of three layouts from the phase: idle
 * with an OPEN button, registration with rider rows, stake slider, BACK and VOID buttons, or live
 * with rows and a hint only. mouseClicked hit-tests the same rectangles that renderBg draws, so
 * positions must change in both places together. click() sends an id to the server, where
 * FinishLineMenu.clickMenuButton handles it.
 */
package com.calletix.highroller.race;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.StakeSlider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class FinishLineScreen extends AbstractContainerScreen<FinishLineMenu> {
    private static final int PANEL_W = 276, PANEL_H = 262, HEADER_H = 22, PAD = 10;
    /**
     * 276 - 2 * 10 = 256 pixels, the width every row, button and clipped line uses.
     */
    private static final int INNER_W = PANEL_W - PAD * 2;
    private static final int BANNER_Y = HEADER_H + 2;
    private static final int BANNER_H = 22;
    /**
     * Rows start 58 px below the top and step 14 px. Each row fills 13 px, leaving a 1 px gap.
     * Eight rows end at 170, just above the slider at 172.
     */
    private static final int LIST_Y = HEADER_H + 36;
    private static final int ROW_H = 14;

    private final StakeSlider stakeSlider = new StakeSlider("STAKE");

    public FinishLineScreen(FinishLineMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override
    protected void init() {
        imageWidth = PANEL_W;
        imageHeight = PANEL_H;
        super.init();
        // Both vanilla labels are moved far below the panel; renderLabels draws nothing as well.
        inventoryLabelY = imageHeight + 4000;
        titleLabelY = imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Covers the whole screen with the backdrop and then draws the panel itself.
        g.fill(0, 0, width, height, CasinoUI.BACKDROP);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    private String racerName(int i) {
        // racerCount comes from synced slots while names come from the block entity's list, so an
        // index past that list shows "?".
        if (menu.line() == null || i >= menu.line().racers().size()) {
            return "?";
        }
        return menu.line().racers().get(i).name();
    }

    private String rakeString() {
        // Whole rakes print without a decimal, so 5.0 gives "5" and 2.5 gives "2.5".
        return menu.rakePercent() == Math.floor(menu.rakePercent())
                ? String.valueOf((int) menu.rakePercent()) : String.valueOf(menu.rakePercent());
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CasinoUI.panel(g, leftPos, topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, leftPos, topPos, PANEL_W, HEADER_H);
        g.drawString(font, "THE RACES", leftPos + PAD, topPos + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        g.drawString(font, bal, leftPos + PANEL_W - PAD - font.width(bal), topPos + 7, CasinoUI.TEXT, false);

        int phase = menu.phase();
        drawBanner(g, phase);

        // Idle has no rider list or betting row, so drawIdle draws the rest and nothing below
        // runs.
        if (phase == FinishLineBlockEntity.PHASE_IDLE) {
            drawIdle(g, mouseX, mouseY);
            return;
        }

        if (menu.racerCount() == 0) {
            CasinoUI.centeredClipped(g, font, RaceCopy.HINT_NEED_RIDERS, leftPos + PANEL_W / 2,
                    topPos + LIST_Y + 24, INNER_W, CasinoUI.GOLD_DIM);
        }

        for (int i = 0; i < menu.racerCount(); i++) {
            int y = topPos + LIST_Y + i * ROW_H;
            boolean selected = menu.selRacer() == i;
            boolean hover = CasinoUI.hit(mouseX, mouseY, leftPos + PAD, y, INNER_W, ROW_H - 1);
            // Selected wins over hover, which wins over the plain row colour.
            int bg = selected ? 0xFF224E3D : hover ? 0xFF14372B : 0xFF0F2C21;
            g.fill(leftPos + PAD, y, leftPos + PANEL_W - PAD, y + ROW_H - 1, bg);
            if (selected) {
                g.fill(leftPos + PAD, y, leftPos + PAD + 2, y + ROW_H - 1, CasinoUI.GOLD);
            }
            long mine = menu.myStakeOn(i);
            // For example, pool 1000 with 250 on this rider at a 5% rake gives 1000 * 95 / 100 /
            // 250 = 3.8, shown as "x3.8".
            String payout = RaceCopy.impliedPayout(menu.pool(), menu.poolOn(i), menu.rakePercent());
            String meta = payout + "  " + CasinoUI.money(menu.poolOn(i))
                    + (mine > 0 ? "  you " + CasinoUI.money(mine) : "");
            int metaW = font.width(meta);
            // The odds and amounts are right-aligned. The rider label below is clipped to the
            // space left of them, with a 6 px gap.
            int metaX = leftPos + PANEL_W - PAD - 4 - metaW;
            g.drawString(font, meta, metaX, y + 3, mine > 0 ? CasinoUI.GOLD : CasinoUI.TEXT_DIM, false);

            String label = (i + 1) + ". " + racerName(i);
            label = CasinoUI.clip(font, label, metaX - (leftPos + PAD + 6) - 6);
            g.drawString(font, label, leftPos + PAD + 6, y + 3, CasinoUI.TEXT, false);
        }

        // The hint only fits under a list shorter than MAX_RACERS rows.
        if (menu.racerCount() > 0 && menu.racerCount() < FinishLineBlockEntity.MAX_RACERS) {
            String hint = phase == FinishLineBlockEntity.PHASE_REGISTRATION
                    ? RaceCopy.HINT_BET : RaceCopy.HINT_LIVE;
            CasinoUI.centeredClipped(g, font, hint, leftPos + PANEL_W / 2,
                    topPos + LIST_Y + menu.racerCount() * ROW_H + 4, INNER_W, CasinoUI.GOLD_DIM);
        }

        // 262 - 74 = 188. The slider sits 16 px above it, and the BACK and VOID buttons sit 22 px
        // below.
        int rowY = topPos + PANEL_H - 74;
        if (phase == FinishLineBlockEntity.PHASE_REGISTRATION) {
            stakeSlider.render(g, font, leftPos + PAD, rowY - 16, INNER_W,
                    menu.minStake(), menu.maxStake(), menu.balance(), menu.gameEnabled(), mouseX, mouseY);
            // This only decides whether the button is drawn enabled. It compares the balance with
            // the slider's value, not with the stake held in the menu.
            boolean canBet = menu.gameEnabled() && menu.racerCount() > 0
                    && menu.balance() >= stakeSlider.value();
            // 190 + 6 gap + 60 for VOID = 256, the full inner width used when VOID is hidden.
            int betW = menu.isOpener() ? 190 : INNER_W;
            CasinoUI.button(g, font, leftPos + PAD, rowY + 22, betW, 20,
                    "BACK No." + (menu.selRacer() + 1) + " WITH " + CasinoUI.money(stakeSlider.value()),
                    canBet, CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 22, betW, 20));
            if (menu.isOpener()) {
                CasinoUI.button(g, font, leftPos + PAD + betW + 6, rowY + 22, 60, 20, "VOID", true,
                        CasinoUI.hit(mouseX, mouseY, leftPos + PAD + betW + 6, rowY + 22, 60, 20));
            }
            CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H,
                    RaceCopy.footerRake(rakeString()), RaceCopy.FOOTER_LIVE_ODDS);
        } else {
            CasinoUI.centeredClipped(g, font, RaceCopy.HINT_LIVE, leftPos + PANEL_W / 2,
                    rowY + 16, INNER_W, CasinoUI.TEXT_DIM);
            CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H,
                    RaceCopy.footerRake(rakeString()), RaceCopy.FOOTER_REFUND);
        }
    }

    private void drawBanner(GuiGraphics g, int phase) {
        int y = topPos + BANNER_Y;
        g.fill(leftPos + 1, y, leftPos + PANEL_W - 1, y + BANNER_H, CasinoUI.FELT_DARK);
        g.fill(leftPos + 1, y + BANNER_H - 1, leftPos + PANEL_W - 1, y + BANNER_H, CasinoUI.GOLD_DIM);

        String headline;
        int color;
        if (phase == FinishLineBlockEntity.PHASE_IDLE) {
            headline = RaceCopy.HEADLINE_IDLE;
            color = CasinoUI.TEXT_DIM;
        } else if (phase == FinishLineBlockEntity.PHASE_REGISTRATION) {
            headline = RaceCopy.HEADLINE_REGISTRATION;
            color = CasinoUI.GOLD;
        } else {
            headline = RaceCopy.HEADLINE_LIVE;
            color = 0xFFDC5050;
        }
        g.drawString(font, headline, leftPos + PAD, y + 7, color, false);

        if (phase == FinishLineBlockEntity.PHASE_REGISTRATION) {
            // Minutes and zero-padded seconds, so 75 s reads "1:15". It turns red at 10 s or less.
            String clock = String.format("%d:%02d",
                    menu.secondsLeft() / 60, menu.secondsLeft() % 60);
            int clockColor = menu.secondsLeft() <= 10 ? 0xFFDC5050 : CasinoUI.GOLD;
            // The clock is drawn at double scale, so its width is doubled to right-align it at the
            // panel padding.
            int w = font.width(clock) * 2;
            g.pose().pushPose();
            g.pose().translate(leftPos + PANEL_W - PAD - w, y + 3, 0);
            g.pose().scale(2f, 2f, 1f);
            g.drawString(font, clock, 0, 0, clockColor, false);
            g.pose().popPose();
        }
        if (phase != FinishLineBlockEntity.PHASE_IDLE) {
            // The pool line sits just under the banner. It is red while the race is live.
            CasinoUI.centeredClipped(g, font,
                    RaceCopy.poolLine(menu.pool(), menu.racerCount()),
                    leftPos + PANEL_W / 2, y + BANNER_H + 4, INNER_W,
                    phase == FinishLineBlockEntity.PHASE_LIVE ? 0xFFDC5050 : CasinoUI.TEXT);
        }
    }

    private void drawIdle(GuiGraphics g, int mouseX, int mouseY) {
        int y = topPos + LIST_Y + 8;
        // An empty name means no line to show. When a winner is shown, the body text moves down 18
        // px.
        String winner = menu.line() != null ? menu.line().lastWinner() : "";
        if (!winner.isEmpty()) {
            CasinoUI.centeredClipped(g, font, RaceCopy.lastWinner(winner),
                    leftPos + PANEL_W / 2, y, INNER_W, CasinoUI.GOLD);
            y += 18;
        }
        CasinoUI.centeredClipped(g, font, RaceCopy.IDLE_BODY_1, leftPos + PANEL_W / 2, y, INNER_W, CasinoUI.TEXT_DIM);
        CasinoUI.centeredClipped(g, font, RaceCopy.IDLE_BODY_2, leftPos + PANEL_W / 2, y + 12, INNER_W, CasinoUI.TEXT_DIM);
        CasinoUI.centeredClipped(g, font, RaceCopy.IDLE_BODY_3, leftPos + PANEL_W / 2, y + 24, INNER_W, CasinoUI.TEXT_DIM);
        CasinoUI.centeredClipped(g, font, RaceCopy.HINT_IDLE, leftPos + PANEL_W / 2,
                topPos + PANEL_H - 92, INNER_W, CasinoUI.GOLD_DIM);

        // Same rectangle as the idle hit-test in mouseClicked.
        CasinoUI.button(g, font, leftPos + PAD, topPos + PANEL_H - 74, INNER_W, 20,
                "OPEN A RACE", menu.gameEnabled(),
                CasinoUI.hit(mouseX, mouseY, leftPos + PAD, topPos + PANEL_H - 74, INNER_W, 20));
        CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H,
                RaceCopy.footerRake(rakeString()), RaceCopy.FOOTER_REFUND);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {}

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks in the idle and registration phases are handled here; the live phase
        // has no buttons of its own.
        if (button == 0) {
            int phase = menu.phase();
            if (phase == FinishLineBlockEntity.PHASE_IDLE) {
                if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, topPos + PANEL_H - 74, INNER_W, 20)) {
                    click(FinishLineMenu.BTN_OPEN);
                    return true;
                }
            } else if (phase == FinishLineBlockEntity.PHASE_REGISTRATION) {
                for (int i = 0; i < menu.racerCount(); i++) {
                    int y = topPos + LIST_Y + i * ROW_H;
                    if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, y, INNER_W, ROW_H - 1)) {
                        click(FinishLineMenu.BTN_RACER_BASE + i);
                        return true;
                    }
                }
                // Rows are tested before the slider, and the slider before the buttons, so the
                // first hit claims the click.
                if (stakeSlider.mouseClicked(mouseX, mouseY, button, menu.gameEnabled())) {
                    return true;
                }
                int rowY = topPos + PANEL_H - 74;
                int betW = menu.isOpener() ? 190 : INNER_W;
                if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 22, betW, 20)) {
                    // The slider's value is committed before BTN_BET. The menu's bet reads the
                    // stake from its SEL_STAKE slot, which only stake-set ids change.
                    stakeSlider.commit(menu.containerId);
                    click(FinishLineMenu.BTN_BET);
                    return true;
                }
                if (menu.isOpener() && CasinoUI.hit(mouseX, mouseY,
                        leftPos + PAD + betW + 6, rowY + 22, 60, 20)) {
                    click(FinishLineMenu.BTN_VOID);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags go to the slider first in every phase.
        if (stakeSlider.mouseDragged(mouseX)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Every release is forwarded so that a drag started on the slider always ends.
        stakeSlider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        // With no game mode there is no connection to the server, and the click is dropped.
        if (mc.gameMode != null) {
            mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }
}
