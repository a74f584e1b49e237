/*
 * Draws the slot machine panel from the menu's synced state and turns left clicks into stake
 * requests for the server. A spin starts on the client when containerTick sees the menu's spin id
 * change. It then advances animTick once per tick, plays a click as each reel stops, and plays a
 * bell at the end if there is a payout. The animTick and oddsOpen fields are shared by rendering
 * and input: while a spin is animating, stake buttons are disabled and clicks on them are ignored.
 * While the paytable is open, the reels and stakes are hidden.
 */
package com.calletix.highroller.slots;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Client screen: three reels drawn from items, a stake row, a live balance/win readout, and a paytable "odds" view.
 *
 * <p>The final symbols arrive from the server in the synced data, so every client renders the same result; here we
 * only <em>animate</em>. A spin is a finite roll (25 ticks on {@link #containerTick()}) during which each reel
 * shows cycling items; when reel {@code i} reaches its stop tick it locks onto the real symbol from the data.
 */
public class SlotMachineScreen extends AbstractContainerScreen<SlotMachineMenu> {

    private static final int PANEL_W = 260;
    private static final int PANEL_H = 196;

    private static final int HEADER_H = 22;
    private static final int REEL_SIZE = 40;
    private static final int REEL_GAP = 8;
    private static final int BTN_W = 76;
    private static final int BTN_H = 24;
    private static final int PAD = 10;

    /** Animation tick at which each reel locks in. */
    private static final int[] REEL_STOP = {10, 17, 24};
    /**
     * Stake button accent colours, indexed by tier ordinal.
     */
    private static final int[] TIER_ACCENT = {0xFFB87333, 0xFFE0B341, 0xFF6A4E8F};   // copper / gold / violet

    /**
     * Only picks the blur symbols drawn while reels spin; spin results come from the menu.
     */
    private final RandomSource cosmetic = RandomSource.create();
    private int seenSpinId;             // to detect a fresh spin in containerTick
    /**
     * During a spin this runs from 1 up to REEL_STOP[2] and then resets to -1.
     */
    private int animTick = -1;          // -1 = idle, else ticks since spin start
    /**
     * Not read by this screen; symbolToShow computes each reel's symbol fresh every frame.
     */
    private final int[] shown = new int[3];
    private boolean oddsOpen;

    public SlotMachineScreen(SlotMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        imageWidth = PANEL_W;
        imageHeight = PANEL_H;
        super.init();
        // Pushes the default title and inventory labels far below the panel so they never overlap
        // the custom header.
        this.inventoryLabelY = this.imageHeight + 4000;
        this.titleLabelY = this.imageHeight + 4000;
        // Records the current spin id so that opening the screen does not replay the previous
        // spin's animation.
        this.seenSpinId = menu.spinId();
    }

    @Override
    protected void containerTick() {
        int id = menu.spinId();
        // A spin changed on the server, so the animation restarts from tick 0.
        if (id != seenSpinId) {                 // a fresh spin was detected
            seenSpinId = id;
            animTick = 0;
        }
        if (animTick >= 0) {
            // The counter is incremented on the same tick a spin is detected, so the first value
            // checked is 1.
            animTick++;
            for (int r : REEL_STOP) {
                if (animTick == r) {
                    play(SoundEvents.UI_BUTTON_CLICK.value(), 1.6f);
                }
            }
            // With REEL_STOP[2] = 24, the spin ends at tick 25, one tick after the last reel
            // locks.
            if (animTick > REEL_STOP[2]) {
                animTick = -1;
                if (menu.payout() > 0) {
                    play(SoundEvents.NOTE_BLOCK_BELL.value(), 1.2f);
                }
            }
        }
    }

    // ---- rendering ----

    private void play(SoundEvent sound, float pitch) {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(sound, pitch));
    }

    private boolean animating() {
        return animTick >= 0;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Darkens the whole screen first, then draws the panel on top of it.
        g.fill(0, 0, width, height, CasinoUI.BACKDROP);
        renderBg(g, partial, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        CasinoUI.panel(g, leftPos, topPos, PANEL_W, PANEL_H);

        // header
        CasinoUI.headerBar(g, leftPos, topPos, PANEL_W, HEADER_H);
        g.drawString(font, "SLOT MACHINE", leftPos + PAD, topPos + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        // The balance is right-aligned to leave REEL_SIZE (40 px) before the right padding. The
        // ODDS button is 34 px wide, so this leaves a 6 px gap between them.
        g.drawString(font, bal, leftPos + PAD + PANEL_W - 2 * PAD - REEL_SIZE - font.width(bal), topPos + 7,
                CasinoUI.TEXT, false);
        // The offset PAD + PANEL_W - 2*PAD - 34 equals PANEL_W - PAD - 34, the same rectangle that
        // mouseClicked tests.
        CasinoUI.button(g, font, leftPos + PAD + PANEL_W - 2 * PAD - 34, topPos + 4, 34, 14,
                "ODDS", true, CasinoUI.hit(mouseX, mouseY, leftPos + PAD + PANEL_W - 2 * PAD - 34, topPos + 4, 34, 14));

        if (oddsOpen) {
            renderOdds(g);
            // Skips the reels, result line, stake buttons and footer while the paytable is shown.
            return;
        }

        // reels
        int rowW = 3 * REEL_SIZE + 2 * REEL_GAP;
        // Centres the reel row: rowW = 3*40 + 2*8 = 136, so it starts (260-136)/2 = 62 px in.
        int reelsX = leftPos + (PANEL_W - rowW) / 2;
        int reelsY = topPos + 36;
        for (int i = 0; i < 3; i++) {
            int rx = reelsX + i * (REEL_SIZE + REEL_GAP);
            CasinoUI.well(g, rx, reelsY, REEL_SIZE, REEL_SIZE);
            int sym = symbolToShow(i);
            if (sym < 0) {
                CasinoUI.centered(g, font, "?", rx + REEL_SIZE / 2, reelsY + REEL_SIZE / 2 - 4, CasinoUI.TEXT_FAINT);
            } else {
                ItemStack icon = new ItemStack(SlotMachine.Symbol.ALL[sym].icon);
                g.pose().pushPose();
                // The item is scaled 2x, so a 16 px icon becomes 32 px. The 4 px offset on each
                // side centres it in the 40 px well.
                g.pose().translate(rx + 4, reelsY + 4, 0);
                g.pose().scale(2.0f, 2.0f, 1.0f);
                g.renderItem(icon, 0, 0);
                g.pose().popPose();
            }
        }

        // result line
        int resY = topPos + 88;
        // A negative tier means no spin has happened yet on this machine.
        if (menu.lastTier() < 0) {
            CasinoUI.centered(g, font, "Pick a stake. Pull the lever.", leftPos + PANEL_W / 2, resY, CasinoUI.TEXT_DIM);
        } else if (animating()) {
            CasinoUI.centered(g, font, "Spinning...", leftPos + PANEL_W / 2, resY, CasinoUI.TEXT_DIM);
        } else if (menu.payout() > 0) {
            // Symbol index 0 on all three reels is treated as the jackpot and gets the gold label.
            boolean jackpot = allStars();
            String w = jackpot ? ("JACKPOT!  " + CasinoUI.money(menu.payout())) : ("WIN  " + CasinoUI.money(menu.payout()));
            CasinoUI.centered(g, font, w, leftPos + PANEL_W / 2, resY, jackpot ? CasinoUI.GOLD : CasinoUI.WIN_GREEN);
        } else {
            CasinoUI.centered(g, font, "The house thanks you.", leftPos + PANEL_W / 2, resY, CasinoUI.RED);
        }

        // stake buttons
        int btnY = topPos + 108;
        int ux = leftPos + PAD;
        // A button is shown enabled only when no spin is animating, the game is enabled, and the
        // balance covers that tier's stake.
        boolean canClick = !animating() && menu.gameEnabled();
        for (SlotMachine.Tier t : SlotMachine.Tier.ALL) {
            // Buttons are 76 px wide with a 6 px gap. Ordinals 0 to 2 start at offsets 0, 82 and
            // 164, and the last one ends at 240 = PANEL_W - 2*PAD.
            int tx = ux + t.ordinal() * (BTN_W + 6);
            long cost = menu.stakeFor(t);
            boolean affordable = menu.balance() >= cost;
            CasinoUI.button2(g, font, tx, btnY, BTN_W, BTN_H, t.label, CasinoUI.money(cost),
                    canClick && affordable, CasinoUI.hit(mouseX, mouseY, tx, btnY, BTN_W, BTN_H),
                    TIER_ACCENT[t.ordinal()]);
        }

        if (!menu.gameEnabled()) {
            CasinoUI.centered(g, font, "The house has closed the slots.",
                    leftPos + PANEL_W / 2, topPos + PANEL_H - 50, CasinoUI.RED);
        }

        CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H,
                FooterCopy.SLOTS.line1(), FooterCopy.SLOTS.line2());
    }

    private void renderOdds(GuiGraphics g) {
        int y = topPos + HEADER_H + 8;
        g.drawString(font, "Paytable (multiplier on your stake)", leftPos + PAD, y, CasinoUI.TEXT, false);
        y += 14;
        for (SlotMachine.Symbol s : SlotMachine.Symbol.ALL) {
            ItemStack icon = new ItemStack(s.icon);
            g.renderItem(icon, leftPos + PAD, y - 4);
            // Only the three-of-a-kind rows come from Symbol data. The pair rows and RTP text
            // below are fixed strings.
            String row = "3x " + s.label + (s == SlotMachine.Symbol.STAR ? "  (JACKPOT)" : "");
            g.drawString(font, row, leftPos + PAD + 20, y, s == SlotMachine.Symbol.STAR ? CasinoUI.GOLD : CasinoUI.TEXT_DIM, false);
            String pay = s.triplePay + "x";
            g.drawString(font, pay, leftPos + PANEL_W - PAD - font.width(pay), y, CasinoUI.TEXT, false);
            y += 13;
        }
        g.drawString(font, "Any two Stars", leftPos + PAD + 20, y, CasinoUI.TEXT_DIM, false);
        g.drawString(font, "10x", leftPos + PANEL_W - PAD - font.width("10x"), y, CasinoUI.TEXT, false);
        y += 13;
        g.drawString(font, "Any other pair", leftPos + PAD + 20, y, CasinoUI.TEXT_DIM, false);
        g.drawString(font, "1x", leftPos + PANEL_W - PAD - font.width("1x"), y, CasinoUI.TEXT, false);
        y += 15;
        g.drawString(font, "RTP 92.07% - the house edge is 7.93%.", leftPos + PAD, y, CasinoUI.TEXT_FAINT, false);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // custom rendering above replaces the default title/inventory labels
    }

    private boolean allStars() {
        return menu.symbol(0) == 0 && menu.symbol(1) == 0 && menu.symbol(2) == 0;
    }

    /** Symbol index to draw for a reel; negative means nothing to show yet. */
    private int symbolToShow(int reel) {
        // A reel blurs only until its own stop tick. For example, at animTick 12, reel 0 (stop 10)
        // already shows the real symbol while reels 1 and 2 still cycle.
        if (animating() && animTick < REEL_STOP[reel]) {
            // cycle through items; stagger per reel so they don't all blur identically
            return (animTick / 2 + reel * 3 + cosmetic.nextInt(SlotMachine.Symbol.ALL.length))
                    % SlotMachine.Symbol.ALL.length;
        }
        // When idle, this returns the synced symbol. If that is negative, the caller draws "?".
        return menu.symbol(reel);
    }

    // ---- input ----

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            // The ODDS toggle is checked first, so it works even during a spin or while the
            // paytable is open.
            if (CasinoUI.hit(mx, my, leftPos + PANEL_W - PAD - 34, topPos + 4, 34, 14)) {
                oddsOpen = !oddsOpen;
                play(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f);
                return true;
            }
            // Stake clicks are accepted only while the paytable is closed and no spin is
            // animating.
            if (!oddsOpen && !animating()) {
                int btnY = topPos + 108;
                int ux = leftPos + PAD;
                for (SlotMachine.Tier t : SlotMachine.Tier.ALL) {
                    int tx = ux + t.ordinal() * (BTN_W + 6);
                    if (CasinoUI.hit(mx, my, tx, btnY, BTN_W, BTN_H)) {
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.gameMode != null) {
                            // Sends the tier ordinal as the container button id. The server
                            // resolves the spin, and the client learns of it through the next spin
                            // id change.
                            mc.gameMode.handleInventoryButtonClick(menu.containerId, t.ordinal());
                        }
                        // The click is consumed even if there is no game mode to send it through.
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }
}
