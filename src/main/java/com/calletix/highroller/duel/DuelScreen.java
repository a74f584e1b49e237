/*
 * Client screen that draws the duel panel from the menu's synced values and turns left clicks into
 * menu button ids. renderBg picks one of three layouts by phase: setup with a stake slider and
 * open button, an open challenge with cancel for the challenger or accept for anyone else, and a
 * matchup view for the countdown and live phases. mouseClicked repeats the same button rectangles
 * and row offsets as renderBg, so the two must change together or clicks will miss the drawn
 * buttons. Player names come straight from the client's pedestal block entity, not from synced
 * data. Button ids go to the server through the game mode, where DuelMenu.clickMenuButton handles
 * them.
 */
package com.calletix.highroller.duel;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;
import com.calletix.highroller.ui.StakeSlider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class DuelScreen extends AbstractContainerScreen<DuelMenu> {

    /**
     * The panel size becomes imageWidth/imageHeight, from which the base screen centres
     * leftPos/topPos.
     */
    private static final int PANEL_W = 260;
    private static final int PANEL_H = 178;
    private static final int HEADER_H = 22;
    private static final int PAD = 10;

    private final StakeSlider stakeSlider = new StakeSlider("STAKE");

    public DuelScreen(DuelMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // Set before super.init(), which computes leftPos and topPos from these sizes.
        imageWidth = PANEL_W;
        imageHeight = PANEL_H;
        super.init();
        // Moves the vanilla title and inventory labels far below the panel; renderLabels is also
        // empty, so neither is drawn.
        inventoryLabelY = imageHeight + 4000;
        titleLabelY = imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Replaces the vanilla background with a full-screen backdrop plus the panel itself.
        g.fill(0, 0, width, height, CasinoUI.BACKDROP);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    private String challengerName() {
        // Falls back to an empty name when the client had no pedestal.
        return menu.pedestal() != null ? menu.pedestal().challengerName() : "";
    }

    private String opponentName() {
        return menu.pedestal() != null ? menu.pedestal().opponentName() : "";
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CasinoUI.panel(g, leftPos, topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, leftPos, topPos, PANEL_W, HEADER_H);

        g.drawString(font, "DUEL WAGER", leftPos + PAD, topPos + 7, CasinoUI.GOLD, false); //$NON-NLS-1$
        String bal = CasinoUI.money(menu.balance());
        g.drawString(font, bal, leftPos + PANEL_W - PAD - font.width(bal), topPos + 7, CasinoUI.TEXT, false);

        int midY = topPos + 34;
        int phase = menu.phase();
        // The winner gets both stakes minus a rake rounded down. For example, stake 333 at 2.5%
        // makes a pot of 666; the rake is 16.65, floored to 16, so the prize is 650.
        long prize = menu.stake() * 2 - (long) Math.floor(menu.stake() * 2 * menu.rakePercent() / 100.0);

        if (phase == DuelBlockEntity.PHASE_NONE) {
            CasinoUI.centered(g, font,
                    "Pick a stake. Open the challenge. Survive.", //$NON-NLS-1$
                    leftPos + PANEL_W / 2, midY, CasinoUI.TEXT);

            int rowY = topPos + 56;
            stakeSlider.render(g, font, leftPos + PAD, rowY, PANEL_W - 2 * PAD,
                    menu.minStake(), menu.maxStake(), menu.balance(), menu.gameEnabled(),
                    mouseX, mouseY);

            // Only changes how the button is drawn; the click handler sends BTN_OPEN whether or
            // not this is true.
            boolean can = menu.gameEnabled() && menu.balance() >= stakeSlider.value();
            CasinoUI.button(g, font, leftPos + PAD, rowY + 36, PANEL_W - 2 * PAD, 20,
                    "OPEN CHALLENGE - STAKE " + CasinoUI.money(stakeSlider.value()), can, //$NON-NLS-1$
                    CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 36, PANEL_W - 2 * PAD, 20));
        } else if (phase == DuelBlockEntity.PHASE_CHALLENGE) {
            CasinoUI.centered(g, font,
                    challengerName() + " has thrown down " + CasinoUI.money(menu.stake()) + ".", //$NON-NLS-1$
                    leftPos + PANEL_W / 2, midY, CasinoUI.TEXT);
            CasinoUI.centered(g, font,
                    "Winner takes " + CasinoUI.money(prize) + ".", //$NON-NLS-1$
                    leftPos + PANEL_W / 2, midY + 14, CasinoUI.GOLD);

            // The challenge layout puts its button lower than the setup layout; mouseClicked uses
            // the same topPos + 80 and rowY + 22.
            int rowY = topPos + 80;
            if (menu.isChallenger()) {
                CasinoUI.centered(g, font, "Waiting for someone brave...", //$NON-NLS-1$
                        leftPos + PANEL_W / 2, midY + 32, CasinoUI.TEXT_DIM);
                CasinoUI.button(g, font, leftPos + PAD, rowY + 22, PANEL_W - 2 * PAD, 20,
                        "CANCEL - TAKE THE STAKE BACK", true, //$NON-NLS-1$
                        CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 22, PANEL_W - 2 * PAD, 20));
            } else {
                boolean can = menu.gameEnabled() && menu.balance() >= menu.stake();
                CasinoUI.button(g, font, leftPos + PAD, rowY + 22, PANEL_W - 2 * PAD, 20,
                        "ACCEPT - MATCH " + CasinoUI.money(menu.stake()), can, //$NON-NLS-1$
                        CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 22, PANEL_W - 2 * PAD, 20));
            }
        } else {
            // Every phase other than setup and challenge lands here.
            String vs = challengerName() + "  vs  " + opponentName(); //$NON-NLS-1$
            CasinoUI.centered(g, font, vs, leftPos + PANEL_W / 2, midY, CasinoUI.TEXT);

            if (phase == DuelBlockEntity.PHASE_COUNTDOWN) {
                CasinoUI.centered(g, font, "The count-in is running...", //$NON-NLS-1$
                        leftPos + PANEL_W / 2, midY + 16, CasinoUI.GOLD);
            } else {
                CasinoUI.centered(g, font, "LIVE - " + CasinoUI.money(prize) + " to the survivor", //$NON-NLS-1$ //$NON-NLS-2$
                        leftPos + PANEL_W / 2, midY + 16, CasinoUI.RED);
                CasinoUI.centered(g, font,
                        String.format("%d:%02d gone", menu.elapsedSeconds() / 60, menu.elapsedSeconds() % 60), //$NON-NLS-1$
                        leftPos + PANEL_W / 2, midY + 30, CasinoUI.TEXT_DIM);
            }
            CasinoUI.centered(g, font, "Any death settles it - the arena counts.", //$NON-NLS-1$
                    leftPos + PANEL_W / 2, midY + 48, CasinoUI.TEXT_DIM);
        }

        // A whole-number rake drops its decimal: 3.0 shows as "3" and 2.5 as "2.5".
        String rake = menu.rakePercent() == Math.floor(menu.rakePercent())
                ? String.valueOf((int) menu.rakePercent()) : String.valueOf(menu.rakePercent());
        CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H,
                String.format(FooterCopy.DUEL.line1(), rake),
                String.format(FooterCopy.DUEL.line2(), String.valueOf(menu.graceSeconds())));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int phase = menu.phase();
            if (phase == DuelBlockEntity.PHASE_NONE) {
                int rowY = topPos + 56;
                // The slider gets the click first, so a press on it never falls through to the
                // open button.
                if (stakeSlider.mouseClicked(mouseX, mouseY, button, menu.gameEnabled())) return true;
                if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 36, PANEL_W - 2 * PAD, 20)) {
                    // The slider value is committed before BTN_OPEN is sent, because the server
                    // opens the challenge with the stake already stored in STAKE_SEL.
                    stakeSlider.commit(menu.containerId);
                    click(DuelMenu.BTN_OPEN);
                    return true;
                }
            } else if (phase == DuelBlockEntity.PHASE_CHALLENGE) {
                int rowY = topPos + 80;
                if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 22, PANEL_W - 2 * PAD, 20)) {
                    // One button rectangle serves both roles: the challenger cancels, and anyone
                    // else accepts.
                    click(menu.isChallenger() ? DuelMenu.BTN_CANCEL : DuelMenu.BTN_ACCEPT);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The slider gets the drag first and consumes it when it reports true.
        if (stakeSlider.mouseDragged(mouseX)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Called on every release, whatever the button or position, before the default handling.
        stakeSlider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        // With no game mode (no connected level), the click is dropped silently.
        if (mc.gameMode != null) mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * Left empty so nothing is drawn over the custom panel.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }
}
