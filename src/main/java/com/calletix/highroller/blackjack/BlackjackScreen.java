/*
 * Draws the whole blackjack panel on the client from values read off the menu (state, cards,
 * balance, stake, payout, outcomes) and turns left clicks into inventory button ids sent to the
 * server. Rendering and click handling work out the same rectangles separately, so a button moved
 * in renderBg must also be moved in mouseClicked. The stake slider and the odds toggle are the
 * only state the screen keeps. Rendering and clicks share them across frames. In the bet stage the
 * slider's value is committed just before the DEAL id is sent.
 */
package com.calletix.highroller.blackjack;

import com.calletix.highroller.game.BetPanelLayout;
import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;
import com.calletix.highroller.ui.StakeSlider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Hand-drawn blackjack surface, casino language throughout.
 *
 * Two stages: bet (stake slider, DEAL) and play (HIT, STAND, DOUBLE,
 * SPLIT - DOUBLE and SPLIT drawn disabled when the cards held do not
 * allow them). The dealer's hole card stays face-down until resolution.
 */
public class BlackjackScreen extends AbstractContainerScreen<BlackjackMenu> {

    /**
     * Also assigned to imageWidth and imageHeight in init, so the container screen centres the
     * panel through leftPos and topPos.
     */
    private static final int PANEL_W = 260;
    private static final int PANEL_H = 224;
    private static final int HEADER_H = 22;
    private static final int PAD = 10;
    private static final int CARD_W = 22;
    private static final int CARD_H = 30;

    /**
     * While true, renderBg draws only the odds text, and mouseClicked ignores every control except
     * the ODDS toggle.
     */
    private boolean oddsOpen;

    /**
     * Holds the chosen stake between frames; render, click, drag and release all go through this
     * one instance.
     */
    private final StakeSlider stakeSlider = new StakeSlider("STAKE");

    public BlackjackScreen(BlackjackMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // Set before super.init(), because the container screen computes leftPos and topPos from
        // imageWidth and imageHeight there.
        this.imageWidth = PANEL_W;
        this.imageHeight = PANEL_H;
        super.init();
        // No vanilla labels: the screen IS the panel.
        this.inventoryLabelY = imageHeight + 4000;
        this.titleLabelY = imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Paints a full-screen backdrop in place of the default background, then draws the panel
        // through renderBg.
        g.fill(0, 0, width, height, CasinoUI.BACKDROP);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CasinoUI.panel(g, leftPos, topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, leftPos, topPos, PANEL_W, HEADER_H);
        g.drawString(font, "BLACKJACK", leftPos + PAD, topPos + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        // Right-aligned so the text ends 40 px before the right padding, which leaves room for the
        // 34 px ODDS button and a 6 px gap.
        g.drawString(font, bal, leftPos + PANEL_W - PAD - 40 - font.width(bal), topPos + 7, CasinoUI.TEXT, false);
        // This rectangle must match the ODDS hit test in mouseClicked.
        CasinoUI.button(g, font, leftPos + PANEL_W - PAD - 34, topPos + 4, 34, 14, "ODDS",
                                        true, CasinoUI.hit(mouseX, mouseY, leftPos + PANEL_W - PAD - 34, topPos + 4, 34, 14));

        if (oddsOpen) {
            renderOdds(g);
            return;
        }

        // State 0 is the idle table: both card rows stay empty and the status line asks for a
        // stake.
        int state = menu.state();

        // --- Dealer row ---
        int dY = topPos + HEADER_H + 8;
        g.drawString(font, "DEALER", leftPos + PAD, dY, CasinoUI.TEXT_DIM, false);
        if (state != 0) {
            // A negative index makes cards() read the dealer's cards instead of a player hand.
            List<Integer> dealer = cards(-1);
            // Cards start 44 px right of the row label and advance CARD_W + 3 = 25 px each.
            int cx = leftPos + PAD + 44;
            for (int c : dealer) {
                CasinoUI.card(g, font, cx, dY - 2, CARD_W, CARD_H,
                                            BlackjackGame.rankLabel(c), BlackjackGame.suit(c), false);
                cx += CARD_W + 3;
            }
            // During the player phase a card back is added after the known cards. The total then
            // counts only the cards already received.
            if (state == BlackjackBlockEntity.PHASE_PLAYER) {
                CasinoUI.cardBack(g, cx, dY - 2, CARD_W, CARD_H);
                // Showing is not a total: the face-down card keeps its
                // secrets until the player's hands are settled.
                g.drawString(font, "showing " + BlackjackGame.total(dealer),
                        leftPos + PANEL_W - PAD - font.width("showing " + BlackjackGame.total(dealer)),
                        dY, CasinoUI.TEXT_DIM, false);
            } else {
                String t = String.valueOf(BlackjackGame.total(dealer));
                // A dealer bust is coloured green because it favours the player.
                if (BlackjackGame.total(dealer) > 21) t += " BUST";
                g.drawString(font, t,
                        leftPos + PANEL_W - PAD - font.width(t), dY,
                        BlackjackGame.total(dealer) > 21 ? CasinoUI.WIN_GREEN : CasinoUI.TEXT, false);
            }
        }

        // --- Player hand(s) ---
        int pY = dY + 44;
        g.drawString(font, "YOU", leftPos + PAD, pY, CasinoUI.TEXT_DIM, false);
        if (state != 0) {
            // Draws at least one hand slot even if handCount reports zero.
            int hands = Math.max(1, menu.handCount());
            for (int h = 0; h < hands; h++) {
                // Each hand gets a column CARD_W * 4 + 16 = 104 px wide, so the second hand starts
                // at leftPos + 158.
                int hx = leftPos + PAD + 44 + h * (CARD_W * 4 + 16);
                List<Integer> hand = cards(h);
                // The highlight only appears after a split, to mark which hand the buttons act on.
                boolean active = state == BlackjackBlockEntity.PHASE_PLAYER
                                        && menu.activeHand() == h && hands > 1;
                int cx = hx;
                // Above four cards the spacing drops from 25 to 14 px: five cards then span 4 * 14
                // + 22 = 78 px and stay inside the 104 px column.
                int step = hand.size() > 4 ? 14 : CARD_W + 3;
                for (int c : hand) {
                    CasinoUI.card(g, font, cx, pY - 2, CARD_W, CARD_H,
                                                BlackjackGame.rankLabel(c), BlackjackGame.suit(c), active);
                    cx += step;
                }
                int t = BlackjackGame.total(hand);
                String tag = String.valueOf(t);
                if (menu.doubled(h)) tag += " (2x)";
                int tc = t > 21 ? CasinoUI.RED : CasinoUI.TEXT;
                g.drawString(font, tag, hx + 2, pY + CARD_H + 2, tc, false);
                if (hands > 1 && state == BlackjackBlockEntity.PHASE_PLAYER
                                        && menu.activeHand() == h) {
                    g.drawString(font, "^", hx + 30, pY + CARD_H + 2, CasinoUI.GOLD, false);
                }
            }
        }

        // --- Bottom action zone: stake chooses, play resolves ---
        BetPanelLayout layout = BetPanelLayout.bottomOf(topPos, PANEL_H);
        // Centred on the panel and clipped to its inner width, so long payout messages do not
        // overrun the edges.
        CasinoUI.centeredClipped(g, font, statusLine(state), leftPos + PANEL_W / 2,
                layout.resultY, PANEL_W - PAD * 2, statusColor(state));

        // --- Actions. Enabled is re-read client-side from the cards we
        //     hold (plain reads). ---
        if (state == BlackjackBlockEntity.PHASE_PLAYER) {
            // Four 57 px buttons with 4 px gaps fill exactly 240 px, which is PANEL_W - 2 * PAD.
            int bw = 57;
            String[] names = {"HIT", "STAND", "DOUBLE", "SPLIT"};
            // Only the drawn enabled state comes from these checks; the click handler sends the id
            // either way.
            boolean[] en = {true, true, canDoubleClient(), canSplitClient()};
            for (int i = 0; i < 4; i++) {
                int bx = leftPos + PAD + i * (bw + 4);
                CasinoUI.button(g, font, bx, layout.stakeY, bw, 20, names[i], en[i],
                                                CasinoUI.hit(mouseX, mouseY, bx, layout.stakeY, bw, 20));
            }
        } else {
            // Idle and post-hand share the same stake zone: drag the
            // value, then DEAL commits it.
            stakeSlider.render(g, font, leftPos + PAD, layout.stakeY, PANEL_W - PAD * 2,
                    menu.minStake(), menu.maxStake(), menu.balance(),
                    menu.gameEnabled(), mouseX, mouseY);

            // DEAL is lit only when the table is enabled and the balance covers the slider's
            // current value.
            boolean live = menu.gameEnabled() && menu.balance() >= stakeSlider.value();
            CasinoUI.button(g, font, leftPos + PAD, layout.buttonY, PANEL_W - PAD * 2, 20,
                                            state == BlackjackBlockEntity.PHASE_RESULT ? "DEAL AGAIN" : "DEAL",
                                            live, CasinoUI.hit(mouseX, mouseY, leftPos + PAD, layout.buttonY,
                                                    PANEL_W - PAD * 2, 20));
        }

        // Rules footer.
        CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H,
                        FooterCopy.BLACKJACK.line1(), FooterCopy.BLACKJACK.line2());
    }

    /**
     * After the two fixed messages for idle and play, the result text is chosen by comparing the
     * payout against the total staked across both hands.
     */
    private String statusLine(int state) {
        if (state == 0) {
            return "Pick a stake and deal.";
        }
        if (state == BlackjackBlockEntity.PHASE_PLAYER) {
            if (menu.handCount() > 1) {
                return "Hand " + (menu.activeHand() + 1) + " of 2 - your call.";
            }
            return "Your call.";
        }
        long payout = menu.payout();
        int o = menu.outcome(0);
        if (o == BlackjackGame.OUT_BLACKJACK) {
            return "BLACKJACK! Paid " + CasinoUI.money(payout) + " at 3:2.";
        }
        if (o == BlackjackGame.OUT_DEALER_BJ) {
            return "Dealer blackjack. The stake is the house's.";
        }
        // Example: a stake of 10 with hand 0 doubled and an undoubled split hand gives 20 + 10 =
        // 30 staked, so a payout of 30 reads as a push.
        long staked = menu.stake() * (menu.doubled(0) ? 2 : 1)
                + (menu.handCount() > 1 ? menu.stake() * (menu.doubled(1) ? 2 : 1) : 0);
        if (payout > staked) {
            return "WIN - " + CasinoUI.money(payout) + " back on "
                    + CasinoUI.money(staked) + " staked.";
        }
        if (payout == staked) {
            return "Push. Stake returned.";
        }
        if (payout > 0) {
            return CasinoUI.money(payout) + " back on " + CasinoUI.money(staked) + " staked.";
        }
        return "The house thanks you.";
    }

    /**
     * Uses the same staked sum as statusLine: gold for a natural, green when the payout exceeds
     * the stake, dim for a push, red otherwise.
     */
    private int statusColor(int state) {
        if (state == BlackjackBlockEntity.PHASE_RESULT) {
            long staked = menu.stake() * (menu.doubled(0) ? 2 : 1)
                    + (menu.handCount() > 1
                        ? menu.stake() * (menu.doubled(1) ? 2 : 1) : 0);
            if (menu.outcome(0) == BlackjackGame.OUT_BLACKJACK) return CasinoUI.GOLD;
            if (menu.payout() > staked) return CasinoUI.WIN_GREEN;
            if (menu.payout() == staked) return CasinoUI.TEXT_DIM;
            return CasinoUI.RED;
        }
        return CasinoUI.TEXT_DIM;
    }

    /**
     * Copies the cards out of the menu one index at a time, reading the dealer for a negative hand
     * and player hand `hand` otherwise.
     */
    private List<Integer> cards(int hand) {
        List<Integer> out = new ArrayList<>();
        if (hand < 0) {
            for (int i = 0; i < menu.dealerCount(); i++) out.add(menu.dealerCard(i));
        } else {
            for (int i = 0; i < menu.handSize(hand); i++) out.add(menu.handCard(hand, i));
        }
        return out;
    }

    /**
     * Doubling is offered only while the active hand holds exactly its first two cards.
     */
    private boolean canDoubleClient() {
        return menu.handSize(menu.activeHand()) == 2;
    }

    /**
     * Splitting is offered only before any split, on two cards. They are compared by
     * BlackjackGame.value, not by card id.
     */
    private boolean canSplitClient() {
        if (menu.handCount() != 1 || menu.handSize(0) != 2) return false;
        int c0 = menu.handCard(0, 0);
        int c1 = menu.handCard(0, 1);
        return BlackjackGame.value(c0) == BlackjackGame.value(c1);
    }

    private void renderOdds(GuiGraphics g) {
        int y = topPos + HEADER_H + 8;
        String[] lines = {
            "Blackjack pays 3:2, floored to the dollar.",
            "Dealer stands on ALL 17s, soft included.",
            "Double on any first two cards, once per hand.",
            "Split once, any pair by value. Double after",
            "split allowed. Split aces get one card each.",
            "No insurance, no surrender - fewer sucker",
            "bets, and the odds below assume it.",
            "Infinite deck: every card an independent draw.",
            "",
            "House edge 0.57% under perfect basic strategy",
            "(proven by exhaustive computation in the mod's",
            "test suite). Play worse, pay more - the best",
            "table in the house only helps if you use it."
        };
        // Lines are spaced 12 px apart, and only the line starting with "House" is drawn in the
        // brighter colour.
        for (String line : lines) {
            g.drawString(font, line, leftPos + PAD, y,
                    line.startsWith("House") ? CasinoUI.TEXT : CasinoUI.TEXT_DIM, false);
            y += 12;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go straight to the superclass.
        if (button == 0) {
            // The ODDS toggle is checked first, so it works from both the odds view and the table
            // view.
            if (CasinoUI.hit(mouseX, mouseY, leftPos + PANEL_W - PAD - 34, topPos + 4, 34, 14)) {
                oddsOpen = !oddsOpen;
                return true;
            }
            if (!oddsOpen) {
                int state = menu.state();
                BetPanelLayout layout = BetPanelLayout.bottomOf(topPos, PANEL_H);
                if (state == BlackjackBlockEntity.PHASE_PLAYER) {
                    int bw = 57;
                    // Button ids: hit, stand, double, split.
                    int[] ids = {BlackjackMenu.BTN_HIT, BlackjackMenu.BTN_STAND, BlackjackMenu.BTN_DOUBLE, BlackjackMenu.BTN_SPLIT};
                    // Index i lines up with the names array in renderBg, so the button drawn at
                    // position i sends ids[i].
                    for (int i = 0; i < 4; i++) {
                        int bx = leftPos + PAD + i * (bw + 4);
                        if (CasinoUI.hit(mouseX, mouseY, bx, layout.stakeY, bw, 20)) {
                            click(ids[i]);
                            return true;
                        }
                    }
                } else {
                    // The slider gets the click first; only if it declines is the DEAL rectangle
                    // tested.
                    if (stakeSlider.mouseClicked(mouseX, mouseY, button, menu.gameEnabled())) {
                        return true;
                    }
                    if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, layout.buttonY, PANEL_W - PAD * 2, 20)) {
                        // The slider value is committed with the container id before the DEAL id
                        // is sent.
                        stakeSlider.commit(menu.containerId);
                        // Deal button id.
                        click(BlackjackMenu.BTN_DEAL);
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags go to the slider whatever the state; if the slider does not take the drag, the
        // superclass handles it.
        if (stakeSlider.mouseDragged(mouseX)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Release always reaches the slider, so a drag ends even when the button is let go outside
        // it.
        stakeSlider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Sends the button id to the server through the client game mode. Nothing is sent when there
     * is no game mode.
     */
    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) {
            mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * Left empty so the container screen draws no title or inventory labels over the panel.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Nothing - the screen is the panel, not a widget on it.
    }
}
