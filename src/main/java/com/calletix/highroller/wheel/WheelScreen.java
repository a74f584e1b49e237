/*
 * Client-side screen for a wheel game. It draws everything itself from values the menu exposes:
 * the stake slider, a row of segments coloured by multiplier, a result line and a SPIN button.
 * Clicking SPIN commits the slider's stake and then sends a container button click. When the
 * menu's event id changes, containerTick steps a highlight two full laps plus the distance to the
 * new segment, slowing near the end, and plays a bell when the payout is positive. The result text
 * stays hidden until that animation lands.
 */
package com.calletix.highroller.wheel;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;
import com.calletix.highroller.ui.StakeSlider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

public class WheelScreen extends AbstractContainerScreen<WheelMenu> {
    private static final int PANEL_W = 260, PANEL_H = 190, HEADER_H = 22, PAD = 10;
    private static final int CELL_W = 12, CELL_H = 26;

    private final StakeSlider stakeSlider = new StakeSlider("STAKE");
    /**
     * Event id the animation has already reacted to; containerTick compares it with the menu's id
     * to spot a new outcome.
     */
    private int seenEventId;
    /**
     * Index into WheelGame.SEGMENTS of the cell drawn with the white border and pointer.
     */
    private int highlight;
    /** Highlight steps of the spin animation remaining; -1 when idle. */
    private int stepsLeft = -1;
    /** Ticks since the last highlight step, compared against the current pace. */
    private int tickGate;

    public WheelScreen(WheelMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override
    protected void init() {
        this.imageWidth = PANEL_W;
        this.imageHeight = PANEL_H;
        super.init();
        // Both vanilla labels are moved far below the panel so they never overlap the custom
        // drawing.
        this.inventoryLabelY = this.imageHeight + 4000;
        this.titleLabelY = this.imageHeight + 4000;
        // Taking the current id on open stops the last spin from replaying when the screen is
        // reopened.
        this.seenEventId = this.menu.eventId();
        // A negative segment means no outcome yet, so the highlight starts at 0.
        this.highlight = Math.max(0, this.menu.segment());
    }

    @Override
    protected void containerTick() {
        // Start the animation on each new outcome: cycle a couple of full laps, then land.
        if (this.menu.eventId() != this.seenEventId) {
            this.seenEventId = this.menu.eventId();
            int target = this.menu.segment();
            // floorMod keeps the forward distance non-negative. For example, with 20 segments,
            // highlight 18 and target 3 give floorMod(-15, 20) = 5, so stepsLeft = 40 + 5 = 45.
            int delta = Math.floorMod(target - this.highlight, WheelGame.SEGMENTS.length);
            this.stepsLeft = 2 * WheelGame.SEGMENTS.length + delta; // two laps then stop
            this.tickGate = 0;
        }
        if (this.stepsLeft >= 0) {
            // Decelerate: fast at first, slowing as it approaches the result.
            int pace = this.stepsLeft > 15 ? 1 : (this.stepsLeft > 6 ? 2 : 4);
            if (++this.tickGate >= pace) {
                this.tickGate = 0;
                // After the final move, stepsLeft is 0 and one more 4-tick wait passes before the
                // wheel counts as landed, so the result text appears after a short pause.
                if (this.stepsLeft == 0) {
                    this.stepsLeft = -1;             // landed - the menu shows the outcome
                    if (this.menu.payout() > 0) play(SoundEvents.NOTE_BLOCK_BELL.value(), 1.2F);
                } else {
                    // The modulo wraps the highlight from the last cell back to 0, so laps
                    // continue around the row.
                    this.highlight = (this.highlight + 1) % WheelGame.SEGMENTS.length;
                    this.stepsLeft--;
                    play(SoundEvents.UI_BUTTON_CLICK.value(), 1.8F); // wheel tick
                }
            }
        }
    }

    private void play(SoundEvent sound, float pitch) {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(sound, pitch));
    }

    private boolean spinning() {
        return this.stepsLeft >= 0;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, this.width, this.height, CasinoUI.BACKDROP);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos, y = this.topPos;
        CasinoUI.panel(g, x, y, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, x, y, PANEL_W, HEADER_H);
        g.drawString(this.font, "WHEEL OF FORTUNE", x + PAD, y + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(this.menu.balance());
        g.drawString(this.font, bal, x + PANEL_W - PAD - this.font.width(bal), y + 7, CasinoUI.TEXT, false);

        this.stakeSlider.render(g, this.font, x + PAD, y + HEADER_H + 4, PANEL_W - PAD * 2,
                this.menu.minStake(), this.menu.maxStake(), this.menu.balance(),
                this.menu.gameEnabled(), mouseX, mouseY);

        // ---- the strip ----
        int sx = x + PAD, sy = y + 66;
        // pointer above the current highlight
        int pcx = sx + this.highlight * CELL_W + CELL_W / 2;
        // The pointer is a 4 by 6 pixel marker just above the strip, centred on the highlighted
        // cell. Highlight 3 gives pcx = sx + 36 + 6.
        g.fill(pcx - 2, sy - 8, pcx + 2, sy - 2, CasinoUI.GOLD);

        for (int i = 0; i < WheelGame.SEGMENTS.length; i++) {
            int cellX = sx + i * CELL_W;
            int mult = WheelGame.SEGMENTS[i];
            // Multipliers 1, 2 and 10 get their own colours; 0 and any other value fall to red.
            int bg = switch (mult) {
                case 1 -> 0xFF4E6E62;   // push - grey
                case 2 -> 0xFF3A66B0;   // blue
                case 10 -> 0xFFE0B341;  // gold
                default -> 0xFF6E2B27;  // red
            };
            // Drawing one pixel short of CELL_W leaves a 1-pixel gap between neighbouring cells.
            g.fill(cellX, sy, cellX + CELL_W - 1, sy + CELL_H, bg);
            if (i == this.highlight) {
                // bright border on the active segment
                g.fill(cellX, sy, cellX + CELL_W - 1, sy + 2, 0xFFFFFFFF);
                g.fill(cellX, sy + CELL_H - 2, cellX + CELL_W - 1, sy + CELL_H, 0xFFFFFFFF);
            }
            // Zero-multiplier cells are left without a number.
            if (mult > 0) {
                String s = String.valueOf(mult);
                // The text is centred across the cell and placed 4 pixels above the cell's
                // vertical middle.
                g.drawString(this.font, s, cellX + (CELL_W - this.font.width(s)) / 2, sy + CELL_H / 2 - 4, CasinoUI.TEXT, false);
            }
        }

        // ---- result line ----
        int ry = sy + CELL_H + 10;
        if (this.menu.segment() < 0) {
            CasinoUI.centered(g, this.font, "Set a stake and spin.", x + PANEL_W / 2, ry, CasinoUI.TEXT_DIM);
        } else if (this.spinning()) {
            CasinoUI.centered(g, this.font, "Round and round...", x + PANEL_W / 2, ry, CasinoUI.TEXT_DIM);
        } else {
            // The multiplier comes from the menu's segment, which matches the highlight once the
            // animation has finished.
            int mult = WheelGame.SEGMENTS[this.menu.segment()];
            if (mult >= 2) {
                CasinoUI.centered(g, this.font, mult + "x - WIN " + CasinoUI.money(this.menu.payout()),
                        x + PANEL_W / 2, ry, mult >= 10 ? CasinoUI.GOLD : CasinoUI.WIN_GREEN);
            } else if (mult == 1) {
                CasinoUI.centered(g, this.font, "Push - stake back.", x + PANEL_W / 2, ry, CasinoUI.TEXT_DIM);
            } else {
                CasinoUI.centered(g, this.font, "Bust. The wheel keeps it.", x + PANEL_W / 2, ry, CasinoUI.RED);
            }
        }

        // ---- spin button ----
        boolean canSpin = !this.spinning() && this.menu.gameEnabled();
        // The button is drawn inactive while spinning or when the game is disabled. Its rectangle
        // must match the hit test in mouseClicked.
        CasinoUI.button(g, this.font, x + PAD, y + 132, PANEL_W - PAD * 2, 20, "SPIN", canSpin,
                CasinoUI.hit(mouseX, mouseY, x + PAD, y + 132, PANEL_W - PAD * 2, 20));

        CasinoUI.footer(g, this.font, x, y, PANEL_W, PANEL_H,
                FooterCopy.WHEEL.line1(), FooterCopy.WHEEL.line2());
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // no vanilla labels - everything is custom-drawn in renderBg
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            // The slider gets the click first and consumes it when it handles it.
            if (this.stakeSlider.mouseClicked(mx, my, button, this.menu.gameEnabled())) return true;

            if (!this.spinning() && CasinoUI.hit(mx, my, this.leftPos + PAD, this.topPos + 132, PANEL_W - PAD * 2, 20)) {
                // The stake is committed before the spin button id is sent, so it goes out first.
                this.stakeSlider.commit(this.menu.containerId);
                click(WheelMenu.BTN_SPIN);
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (this.stakeSlider.mouseDragged(mx)) return true;
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Release is always passed to the slider, wherever the mouse is, so a drag ends.
        this.stakeSlider.mouseReleased();
        return super.mouseReleased(mx, my, button);
    }

    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        // The button id goes through the game mode's container button click; nothing is sent while
        // gameMode is null.
        if (mc.gameMode != null) mc.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
    }
}
