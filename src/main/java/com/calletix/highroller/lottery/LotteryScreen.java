/*
 * Draws the whole lottery panel in renderBg from values the menu synced, and lets the player
 * choose a ticket count with a slider and buy it. The buy button's enabled look is worked out
 * locally from balance, price and cap, but the click path does not check it; it commits the slider
 * value for the menu's container, and the server's buyTickets makes the real checks. Layout is
 * fixed in pixels from the panel's corner. The button rectangle is computed the same way in
 * renderBg and mouseClicked, so moving it means changing both.
 */
package com.calletix.highroller.lottery;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;
import com.calletix.highroller.ui.StakeSlider;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Server Lottery terminal: the prize pool, your own ticket count, and the
 * clock to the draw.
 */
public class LotteryScreen extends AbstractContainerScreen<LotteryMenu> {

    private static final int PANEL_W = 260;
    private static final int PANEL_H = 204;

    private static final int HEADER_H = 22;
    private static final int PAD = 10;

    /**
     * ARGB colours with full alpha.
     */
    private static final int GOLD = 0xFFE0B341;
    private static final int CREAM = 0xFFF2EAD3;
    private static final int MUTED = 0xFFB8AE93;

    private final StakeSlider countSlider = new StakeSlider("TICKETS", false);

    public LotteryScreen(LotteryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // Set before super.init, which derives leftPos and topPos from the image size.
        imageWidth = PANEL_W;
        imageHeight = PANEL_H;
        super.init();
        // Pushes the default title and inventory labels far below the panel so they never show.
        inventoryLabelY = imageHeight + 4000;
        titleLabelY = imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen, then draws the panel straight away.
        g.fill(0, 0, width, height, CasinoUI.BACKDROP);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CasinoUI.panel(g, leftPos, topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, leftPos, topPos, PANEL_W, HEADER_H);
        g.drawString(font, "SERVER LOTTERY", leftPos + PAD, topPos + 7, GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        g.drawString(font, bal, leftPos + PANEL_W - PAD - font.width(bal), topPos + 7, CREAM, false);

        int wellY = topPos + HEADER_H + 8;

        // Prize-pool well: a big number, and what the winner takes after the rake.
        CasinoUI.well(g, leftPos + PAD, wellY, PANEL_W - 2 * PAD, 44);
        CasinoUI.centered(g, font, "POT", leftPos + PANEL_W / 2, wellY + 6, MUTED);
        String pot = CasinoUI.money(menu.pot());
        CasinoUI.centered(g, font, pot, leftPos + PANEL_W / 2, wellY + 17, GOLD);
        // A running pot shows the prize. An empty pot shows the last draw's payout if there was
        // one, otherwise a prompt.
        String takes = menu.pot() > 0
                ? "winner takes " + CasinoUI.money(menu.prize())
                : (menu.lastWin() > 0 ? "last draw paid " + CasinoUI.money(menu.lastWin())
                        : "sell the first ticket");
        CasinoUI.centered(g, font, takes, leftPos + PANEL_W / 2, wellY + 31, MUTED);

        // Your own shares and the shared clock.
        int infoY = wellY + 52;
        String mine = menu.myTickets() + " of " + menu.totalTickets() + " tickets are yours";
        // With nothing sold, "0 of 0" is replaced by a plain message.
        if (menu.totalTickets() == 0) mine = "No tickets sold this cycle.";
        CasinoUI.centered(g, font, mine, leftPos + PANEL_W / 2, infoY, CREAM);

        String clock;
        if (menu.secondsLeft() > 0) {
            // 125 seconds reads "Draw in 2:05".
            clock = String.format("Draw in %d:%02d", menu.secondsLeft() / 60, menu.secondsLeft() % 60);
        } else {
            clock = "The first ticket starts the clock.";
        }
        CasinoUI.centered(g, font, clock, leftPos + PANEL_W / 2, infoY + 12,
                menu.secondsLeft() > 0 && menu.secondsLeft() <= 10 ? GOLD : MUTED);

        // The same row offset is used for the click test in mouseClicked.
        int rowY = topPos + PANEL_H - 96;

        countSlider.render(g, font, leftPos + PAD, rowY, PANEL_W - 2 * PAD,
                1, menu.maxTickets(), Long.MAX_VALUE, menu.gameEnabled(), mouseX, mouseY);

        int count = (int) countSlider.value();
        long cost = (long) menu.ticketPrice() * count;
        // Greyed when the game is off, the balance is short or the cap would be passed: at price
        // 100 with 3 held and a cap of 10, choosing 8 gives 11 > 10 and the button is disabled.
        boolean can = menu.gameEnabled() && menu.balance() >= cost
                && menu.myTickets() + count <= menu.maxTickets();
        CasinoUI.button(g, font, leftPos + PAD, rowY + 38, PANEL_W - 2 * PAD, 20,
                "BUY " + count + (count == 1 ? " TICKET - " : " TICKETS - ") + CasinoUI.money(cost),
                can, CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 38, PANEL_W - 2 * PAD, 20));

        // The footer's first line is a format string filled with the cap and the trimmed rake
        // percent.
        CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H,
                String.format(FooterCopy.LOTTERY
                        .line1(), String.valueOf(menu.maxTickets()), trim(menu.rakePercent())),
                FooterCopy.LOTTERY.line2());
    }

    private static String trim(double value) {
        // Drops a zero fraction: 5.0 shows "5", 2.5 shows "2.5".
        return value == Math.floor(value) ? String.valueOf((int) value) : String.valueOf(value);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {}

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Offer the click to the slider first.
            if (countSlider.mouseClicked(mouseX, mouseY, button, menu.gameEnabled())) return true;

            int rowY = topPos + PANEL_H - 96;
            // Same rectangle as the drawn buy button.
            if (CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 38, PANEL_W - 2 * PAD, 20)) {
                // Commits whether or not the button looked enabled.
                countSlider.commit(menu.containerId);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags go to the slider first; anything it does not take falls through.
        if (countSlider.mouseDragged(mouseX)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Every release is passed to the slider, whatever the button or pointer position.
        countSlider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }
}
