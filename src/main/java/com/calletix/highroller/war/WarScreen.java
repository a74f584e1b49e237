/*
 * Draws the Casino War table on the client from WarMenu's synced values and turns left clicks into
 * menu button ids sent to the server. Each frame, renderBackground fills the backdrop and calls
 * renderBg, which paints the header, the cards, a status line chosen by outcome, and the controls.
 * The layout arithmetic in renderBg and mouseClicked places the same buttons, so the two must
 * change together. menu.state() selects the controls: 1 shows GO TO WAR and SURRENDER, anything
 * else shows the stake slider and the deal button.
 */
package com.calletix.highroller.war;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;
import com.calletix.highroller.ui.StakeSlider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Casino War over the shared casino chrome: your card against the dealer's, face-down until dealt. */
public class WarScreen extends AbstractContainerScreen<WarMenu> {

    private static final int PANEL_W = 260;
    private static final int PANEL_H = 210;
    private static final int HEADER_H = 22;
    private static final int PAD = 10;
    private static final int CARD_W = 34;
    private static final int CARD_H = 46;

    private final StakeSlider stakeSlider = new StakeSlider("STAKE");

    public WarScreen(WarMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // The size is set before super.init() because that call centres the panel by computing
        // leftPos and topPos from imageWidth and imageHeight.
        imageWidth = PANEL_W;
        imageHeight = PANEL_H;
        super.init();
        // Vanilla title and inventory labels are moved 4000 pixels below the panel, so anything
        // drawn at those positions falls off screen; renderBg draws its own header text instead.
        inventoryLabelY = imageHeight + 4000;
        titleLabelY = imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The panel is drawn here, right after the full-screen backdrop, so it is part of the
        // background pass rather than a separate layer.
        g.fill(0, 0, width, height, CasinoUI.BACKDROP);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CasinoUI.panel(g, leftPos, topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, leftPos, topPos, PANEL_W, HEADER_H);
        g.drawString(font, "CASINO WAR", leftPos + PAD, topPos + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        // The balance is right-aligned: its x is the panel's right edge minus the padding minus
        // the text width.
        g.drawString(font, bal, leftPos + PANEL_W - PAD - font.width(bal), topPos + 7, CasinoUI.TEXT, false);

        // The reveal: your card vs the dealer's, with the war cards beside them once a war is fought.
        int cardsY = topPos + HEADER_H + PAD + 2;
        // With PANEL_W 260, CARD_W 34 and a 26-pixel offset, the cards sit at leftPos+70 and
        // leftPos+156, leaving a 52-pixel gap centred on x 130 where "VS" is drawn.
        int leftX = leftPos + PANEL_W / 2 - CARD_W - 26;
        int rightX = leftPos + PANEL_W / 2 + 26;
        g.drawString(font, "YOU", leftX + 6, cardsY - 10, CasinoUI.TEXT_DIM, false);
        g.drawString(font, "DEALER", rightX - 2, cardsY - 10, CasinoUI.TEXT_DIM, false);
        drawCard(g, leftX, cardsY, menu.myCard());
        drawCard(g, rightX, cardsY, menu.dealerCard());
        // A non-zero player war card means a war has been dealt; both war cards are then drawn 20
        // pixels further out and 14 lower, overlapping the main cards, and a zero dealer war card
        // still shows as a back.
        if (menu.myWarCard() != 0) {
            drawCard(g, leftX - 20, cardsY + 14, menu.myWarCard());
            drawCard(g, rightX + 20, cardsY + 14, menu.dealerWarCard());
        }
        CasinoUI.centered(g, font, "VS", leftPos + PANEL_W / 2, cardsY + CARD_H / 2 - 4, CasinoUI.GOLD_DIM);

        // Status line under the cards.
        int statusY = cardsY + CARD_H + 20;
        String status; int color = CasinoUI.TEXT_DIM;
        // Any outcome value not listed, including the one before the first deal, falls to the ante
        // prompt in dim text; a surrender also keeps the dim colour.
        switch (menu.outcome()) {
            case WarGame.OUT_WIN -> {
                status = "High card - you take " + CasinoUI.money(menu.payout()) + ".";
                color = CasinoUI.WIN_GREEN;
            }
            case WarGame.OUT_LOSE -> {
                status = "Outdrawn. The stake marches home with the house.";
                color = CasinoUI.RED;
            }
            case WarGame.OUT_TIE_PENDING -> {
                // The amount shown is the extra stake a war requires, which equals the current
                // stake.
                status = "TIE. Raise " + CasinoUI.money(menu.stake()) + " and fight, or fold half.";
                color = CasinoUI.GOLD;
            }
            case WarGame.OUT_WAR_WIN -> {
                status = "War won - " + CasinoUI.money(menu.payout()) + " back.";
                color = CasinoUI.WIN_GREEN;
            }
            case WarGame.OUT_WAR_TIE -> {
                status = "DOUBLE TIE! Bonus paid - " + CasinoUI.money(menu.payout()) + " back.";
                color = CasinoUI.GOLD;
            }
            case WarGame.OUT_WAR_LOSE -> {
                status = "The war is lost, both bets with it.";
                color = CasinoUI.RED;
            }
            case WarGame.OUT_SURRENDER -> status = "Folded. Half back: " + CasinoUI.money(menu.payout()) + ".";
            default -> status = "Ante up. High card wins, aces high.";
        }
        CasinoUI.centered(g, font, status, leftPos + PANEL_W / 2, statusY, color);

        // Controls: stake slider between rounds; GO TO WAR / SURRENDER on the tie decision.
        int rowY = topPos + HEADER_H + 96 + PAD;
        // rowY works out to topPos+128, below the status line at topPos+100; mouseClicked
        // recomputes the same value for its hit tests.
        if (menu.state() == 1) {
            // Two buttons share the inner width with a 6-pixel gap: (260 − 20 − 6) / 2 = 117, so
            // the right button starts at leftPos+133 and ends at leftPos+250.
            int half = (PANEL_W - PAD * 2 - 6) / 2;
            // GO TO WAR looks enabled only when the balance covers another stake; SURRENDER is
            // always enabled and shows stake / 2, rounded down, so a stake of 25 shows 12.
            CasinoUI.button2(g, font, leftPos + PAD, rowY, half, 24, "GO TO WAR",
                    "raise " + CasinoUI.money(menu.stake()), menu.balance() >= menu.stake(),
                    CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY, half, 24), CasinoUI.GOLD);
            CasinoUI.button2(g, font, leftPos + PAD + half + 6, rowY, half, 24, "SURRENDER",
                    "keep " + CasinoUI.money(menu.stake() / 2), true,
                    CasinoUI.hit(mouseX, mouseY, leftPos + PAD + half + 6, rowY, half, 24), CasinoUI.GOLD_DIM);
        } else {
            // The slider sits 4 pixels above rowY across the inner width, and is bounded by the
            // menu's min and max stake and the current balance.
            stakeSlider.render(g, font, leftPos + PAD, rowY - 4, PANEL_W - PAD * 2,
                    menu.minStake(), menu.maxStake(), menu.balance(), menu.gameEnabled(), mouseX, mouseY);
            // canDeal only decides how the deal button is drawn; mouseClicked does not consult it.
            boolean canDeal = menu.gameEnabled() && menu.balance() >= stakeSlider.value();
            // The same button reads GO AGAIN in state 2 and DEAL otherwise, and sends the same id
            // either way.
            CasinoUI.button(g, font, leftPos + PAD, rowY + 32, PANEL_W - PAD * 2, 20,
                    menu.state() == 2 ? "GO AGAIN" : "DEAL", canDeal,
                    CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 32, PANEL_W - PAD * 2, 20));
        }

        CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H,
                FooterCopy.WAR.line1(), FooterCopy.WAR.line2());
    }

    private void drawCard(GuiGraphics g, int x, int y, int card) {
        // A card value of 0 is drawn face down, so unset cards show as backs until the server
        // fills them.
        if (card == 0) CasinoUI.cardBack(g, x, y, CARD_W, CARD_H);
        else CasinoUI.card(g, font, x, y, CARD_W, CARD_H,
                WarGame.rankLabel(card), WarGame.suit(card), false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; every other click, and any click that misses these
        // controls, goes to the vanilla handler.
        if (button == 0) {
            int rowY = topPos + HEADER_H + 96 + PAD;
            if (menu.state() == 1) {
                int half = (PANEL_W - PAD * 2 - 6) / 2;
                if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY, half, 24)) { click(WarMenu.BTN_WAR); return true; }
                if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD + half + 6, rowY, half, 24)) {
                    click(WarMenu.BTN_SURRENDER); return true;
                }
            } else {
                // The slider gets the click first, so a press on it never also reaches the deal
                // button.
                if (stakeSlider.mouseClicked(mouseX, mouseY, button, menu.gameEnabled())) return true;
                if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 32, PANEL_W - PAD * 2, 20)) {
                    // The slider's value is committed for this container before BTN_DEAL is sent,
                    // so the deal request follows it.
                    stakeSlider.commit(menu.containerId);
                    click(WarMenu.BTN_DEAL);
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
        // Every release is passed to the slider, whatever the button and wherever the pointer is,
        // ahead of the normal handling.
        stakeSlider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        // handleInventoryButtonClick sends the id to the server, where it reaches the open menu's
        // clickMenuButton; when gameMode is null, nothing is sent.
        if (mc.gameMode != null) mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Labels are drawn in renderBg over the themed panel; nothing here.
    }
}
