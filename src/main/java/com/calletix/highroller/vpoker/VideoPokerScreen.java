/*
 * Draws a video poker panel on the client from values synced into the menu, and turns left clicks
 * into menu button ids sent to the server. renderBg lays out the paytable, five cards, a status
 * line and a bottom row. In the hold phase that row is a DRAW button; otherwise it is a stake
 * slider over a DEAL button. mouseClicked recomputes the same coordinates from leftPos and topPos,
 * so each layout offset exists twice, and changing one copy without the other makes clicks miss
 * what is drawn. The slider keeps the chosen stake locally until a deal click commits it.
 */
package com.calletix.highroller.vpoker;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;
import com.calletix.highroller.ui.StakeSlider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class VideoPokerScreen extends AbstractContainerScreen<VideoPokerMenu> {
    private static final int PANEL_W = 260;
    private static final int PANEL_H = 264;
    private static final int HEADER_H = 22;
    private static final int PAD = 10;
    private static final int CARD_W = 40;
    private static final int CARD_H = 50;
    /**
     * Holds the player's stake choice across frames. Its value drives the DEAL enabled look and is
     * committed only when DEAL is clicked.
     */
    private final StakeSlider stakeSlider = new StakeSlider("STAKE");

    public VideoPokerScreen(VideoPokerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // The size has to be set before super.init(), which centres the panel into leftPos and
        // topPos from imageWidth and imageHeight.
        imageWidth = PANEL_W;
        imageHeight = PANEL_H;
        super.init();
        // Moves the vanilla title and inventory labels far below the panel. renderLabels is also
        // empty, so neither shows.
        inventoryLabelY = imageHeight + 4000;
        titleLabelY = imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Replaces the default background with a full-screen backdrop fill and then paints the
        // panel itself.
        g.fill(0, 0, width, height, CasinoUI.BACKDROP);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // The paytable picked by the menu supplies the header label, each row's multiplier and the
        // footer return percent.
        VideoPokerGame.Paytable table = menu.paytableShown();
        CasinoUI.panel(g, leftPos, topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, leftPos, topPos, PANEL_W, HEADER_H);
        g.drawString(font, "VIDEO POKER " + table.label, leftPos + PAD, topPos + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        g.drawString(font, bal, leftPos + PANEL_W - PAD - font.width(bal), topPos + 7, CasinoUI.TEXT, false);

        // Paytable: categories 9..1 (highest first), value right-aligned in a column.
        int tableY = topPos + HEADER_H + 5;
        CasinoUI.well(g, leftPos + PAD - 2, tableY - 2, PANEL_W - 2 * PAD + 4, 60);
        int colW = (PANEL_W - 2 * PAD) / 2;
        // row counts from 0 at CAT_ROYAL. Rows 0 to 4 fill the left column and later rows the
        // right one, at r = row % 5; for example row 7 lands in column 1 at r 2, y = tableY + 23.
        for (int cat = VideoPokerGame.CAT_ROYAL; cat >= VideoPokerGame.CAT_JACKS; cat--) {
            int row = VideoPokerGame.CAT_ROYAL - cat;
            int col = row < 5 ? 0 : 1;
            int r = row % 5;
            int x = leftPos + PAD + col * colW;
            int y = tableY + 1 + r * 11;
            // A row lights only after the draw and only when the synced category matches it.
            boolean lit = menu.state() == VideoPokerBlockEntity.PHASE_RESULT && menu.category() == cat;
            int nameColor = lit ? CasinoUI.GOLD : (cat == VideoPokerGame.CAT_ROYAL ? CasinoUI.TEXT : CasinoUI.TEXT_DIM);
            String name = VideoPokerGame.CAT_NAMES[cat];
            // Roughly 30 pixels of the column are kept for the multiplier. Wider names are
            // shortened, and the chained replaces change only names that contain those phrases.
            if (font.width(name) > colW - 30) {
                name = name.replace("Three of a Kind", "Trips").replace("Four of a Kind", "Quads")
                        .replace("Straight Flush", "Str. Flush").replace("Jacks or Better", "Jacks+");
            }
            g.drawString(font, name, x, y, nameColor, false);
            String pay = table.pay(cat) + "x";
            // The multiplier is right-aligned 8 pixels inside the column's right edge.
            g.drawString(font, pay, x + colW - 8 - font.width(pay), y, lit ? CasinoUI.GOLD : CasinoUI.TEXT, false);
        }

        // Cards (real suit + rank). IDLE or an empty slot shows the card back.
        int cardsY = tableY + 66;
        int cardsX = leftPos + 18;
        for (int i = 0; i < 5; i++) {
            // Cards are 46 pixels apart and 40 wide, leaving a 6 pixel gap; mouseClicked uses the
            // same cardsX + i * 46.
            int x = cardsX + i * 46;
            if (menu.state() == 0 || menu.card(i) == 0) {
                CasinoUI.cardBack(g, x, cardsY, CARD_W, CARD_H);
            } else {
                int card = menu.card(i);
                // The held highlight on the card face applies only during the hold phase.
                CasinoUI.card(g, font, x, cardsY, CARD_W, CARD_H,
                        VideoPokerGame.rankLabel(card), VideoPokerGame.suit(card),
                        menu.state() == VideoPokerBlockEntity.PHASE_HOLD && menu.held(i));
            }
            int tabY = cardsY + CARD_H + 3;
            if (menu.state() == VideoPokerBlockEntity.PHASE_HOLD) {
                boolean held = menu.held(i);
                // The HOLD tab sits 3 pixels under the card and 13 high. It is drawn pressed when
                // the card is held or hovered.
                CasinoUI.button(g, font, x, tabY, CARD_W, 13, held ? "HELD" : "HOLD", true,
                        held || CasinoUI.hit(mouseX, mouseY, x, tabY, CARD_W, 13));
            }
        }

        // Status line.
        int statusY = cardsY + CARD_H + 20;
        String status;
        int color = CasinoUI.TEXT_DIM;
        if (menu.state() == 0) {
            status = "Pick a stake and deal.";
        } else if (menu.state() == VideoPokerBlockEntity.PHASE_HOLD) {
            status = "Hold what you like, then draw.";
        } else {
            if (menu.payout() > 0) {
                status = VideoPokerGame.CAT_NAMES[menu.category()] + " - paid " + CasinoUI.money(menu.payout());
                // Categories at or above CAT_QUADS show in gold, and smaller wins in green.
                color = menu.category() >= VideoPokerGame.CAT_QUADS ? CasinoUI.GOLD : CasinoUI.WIN_GREEN;
            } else {
                status = "Nothing. The house thanks you.";
                color = CasinoUI.RED;
            }
        }
        CasinoUI.centered(g, font, status, leftPos + PANEL_W / 2, statusY, color);

        // Bottom row: stake slider (betting states) or DRAW (dealt).
        int rowY = topPos + PANEL_H - 52;
        // In the hold phase the slider is hidden and the whole bottom row becomes DRAW.
        if (menu.state() == VideoPokerBlockEntity.PHASE_HOLD) {
            CasinoUI.button(g, font, leftPos + PAD, rowY, PANEL_W - 2 * PAD, 20, "DRAW", true,
                    CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY, PANEL_W - 2 * PAD, 20));
        } else {
            // The slider sits 36 pixels above the button row and is bounded by the synced min and
            // max stake, the balance and the enabled flag.
            stakeSlider.render(g, font, leftPos + PAD, rowY - 36, PANEL_W - 2 * PAD, menu.minStake(), menu.maxStake(), menu.balance(), menu.gameEnabled(), mouseX, mouseY);
            // canDeal only changes how the button is drawn. mouseClicked sends the deal without
            // this check.
            boolean canDeal = menu.gameEnabled() && menu.balance() >= stakeSlider.value();
            CasinoUI.button(g, font, leftPos + PAD, rowY, PANEL_W - 2 * PAD, 20,
                    menu.state() == VideoPokerBlockEntity.PHASE_RESULT ? "DEAL AGAIN" : "DEAL", canDeal,
                    CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY, PANEL_W - 2 * PAD, 20));
        }
        // The footer's first line is a format string filled with the paytable label and the return
        // percent to two decimals; for example 99.5 becomes "99.50".
        CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H,
                String.format(FooterCopy.VIDEO_POKER.line1(), table.label, String.format("%.2f", table.rtpPercent)),
                FooterCopy.VIDEO_POKER.line2());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here. Other buttons and unhandled clicks fall through to
        // the superclass.
        if (button == 0) {
            int tableY = topPos + HEADER_H + 5;
            int cardsY = tableY + 66;
            int cardsX = leftPos + 18;
            if (menu.state() == VideoPokerBlockEntity.PHASE_HOLD) {
                for (int i = 0; i < 5; i++) {
                    int x = cardsX + i * 46;
                    // The hit box is CARD_H + 16 = 66 pixels tall. That is exactly the card (50)
                    // plus the 3 pixel gap plus the 13 pixel tab, so clicking either toggles the
                    // hold.
                    if (CasinoUI.hit(mouseX, mouseY, x, cardsY, CARD_W, CARD_H + 16)) {
                        // Hold ids are BTN_HOLD_BASE + 0 to 4, one per card position.
                        click(VideoPokerMenu.BTN_HOLD_BASE + i);
                        return true;
                    }
                }
                int rowY = topPos + PANEL_H - 52;
                if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY, PANEL_W - 2 * PAD, 20)) {
                    click(VideoPokerMenu.BTN_DRAW);
                    return true;
                }
            } else {
                int rowY = topPos + PANEL_H - 52;
                // The slider gets the click first. If it consumes the click, the DEAL button is
                // not tested.
                if (stakeSlider.mouseClicked(mouseX, mouseY, button, menu.gameEnabled())) return true;
                if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY, PANEL_W - 2 * PAD, 20)) {
                    // commit runs before BTN_DEAL is sent, so anything it sends for the stake goes
                    // out ahead of the deal request.
                    stakeSlider.commit(menu.containerId);
                    click(VideoPokerMenu.BTN_DEAL);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags go to the slider in any phase and with any button. The slider's return value says
        // whether it used the drag.
        if (stakeSlider.mouseDragged(mouseX)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Every release is forwarded, so a drag ends even when the mouse is released off the
        // slider.
        stakeSlider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        // handleInventoryButtonClick sends the id to the server, where the menu's clickMenuButton
        // handles it. Without a game mode nothing is sent.
        if (mc.gameMode != null) mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * Left empty so vanilla labels are never drawn; all text comes from renderBg.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }
}
