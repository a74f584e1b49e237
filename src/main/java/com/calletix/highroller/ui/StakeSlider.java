package com.calletix.highroller.ui;

import com.calletix.highroller.game.StakeWire;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Wager picker: a draggable slider across the cabinet's stake range, plus one-tap
 * preset chips. State lives client-side; the chosen stake reaches the server as a
 * button click ({@link StakeWire}).
 */
public class StakeSlider {

    /** Self-contained height: readout + track + presets. */
    public static final int HEIGHT = 32;

    private static final int TRACK_INSET = 108; // track starts after the readout text

    private final String label;
    private final boolean moneyMode;

    /**
     * Until render first runs, value() reports min.
     */
    private long value = -1;        // -1 = "open at min" until the first layout pass
    private long min = 1, max = 1;
    private long[] presets = {1};
    private int x, y, w;
    private boolean dragging;

    /** Money-formatted readout — the cabinets' default. */
    public StakeSlider(String label) {
        this(label, true);
    }

    /**
     * @param moneyMode {@code true} renders values as dollars; {@code false} renders
     *                  plain numbers for wagers denominated in something else.
     */
    public StakeSlider(String label, boolean moneyMode) {
        this.label = label;
        this.moneyMode = moneyMode;
    }

    /** Current stake, clamped to the live range (recomputed every layout pass). */
    public long value() {
        return StakeWire.clamp(value < 0 ? min : value, min, max);
    }

    private String fmt(long v) {
        return moneyMode ? CasinoUI.money(v) : String.valueOf(v);
    }

    private String fmtCompact(long v) {
        return moneyMode ? CasinoUI.moneyCompact(v) : String.valueOf(v);
    }

    private int trackX() { return x + TRACK_INSET; }
    private int trackW() { return Math.max(20, w - TRACK_INSET); }

    /** Log-scale fraction of the track for a stake. */
    private double fracOf(long v) {
        // A single-value range has zero log span, so the division below would be by zero.
        if (max <= min) return 0;
        // Log scale gives small stakes as much track as large ones. Example: min 10, max 1000 and
        // stake 100 give ln(10) / ln(100) = 0.5, the midpoint. Raising v to at least min keeps the
        // fraction from going negative.
        return Math.log((double) Math.max(min, v) / min) / Math.log((double) max / min);
    }

    private void setFromMouse(double mouseX) {
        if (max <= min) {
            value = min;
            return;
        }
        double f = Math.max(0.0, Math.min(1.0, (mouseX - trackX()) / trackW()));
        // This is the inverse of fracOf. With min 10, max 1000 and f 0.5, raw is 10 * e^(0.5 * ln
        // 100) = 100.
        double raw = min * Math.exp(f * Math.log((double) max / min));
        value = StakeWire.snap(Math.round(raw), min, max);
    }

    public void render(GuiGraphics g, Font font, int x, int y, int w, long min, long max,
                       long balance, boolean enabled, int mouseX, int mouseY) {
        this.x = x;
        this.y = y;
        this.w = w;
        // The floor of 1 matters because the log scale divides by min. Max is then never below
        // min.
        this.min = Math.max(1, min);
        this.max = Math.max(this.min, max);
        this.presets = StakeWire.presets(this.min, this.max);
        if (value < 0) value = this.min;
        value = StakeWire.clamp(value, this.min, this.max);

        String readout = label + " " + fmt(value);
        int readoutColor = !enabled ? CasinoUI.TEXT_FAINT
                : (moneyMode && value > balance) ? CasinoUI.RED : CasinoUI.GOLD;
        g.drawString(font, CasinoUI.clip(font, readout, TRACK_INSET - 6), x, y + 2, readoutColor, false);

        // Track: a dark channel with a thin lit line, and the knob on top.
        int tx = trackX();
        int tw = trackW();
        g.fill(tx, y + 3, tx + tw, y + 9, CasinoUI.FELT_DARK);
        g.fill(tx, y + 5, tx + tw, y + 7, enabled ? CasinoUI.GOLD_DIM : CasinoUI.BTN_DISABLED);
        // Travel is tw - 4 so the 4-pixel knob's right edge stays on the track at fraction 1.
        int kx = tx + (int) Math.round(fracOf(value) * (tw - 4));
        g.fill(kx, y, kx + 4, y + 12, enabled ? CasinoUI.GOLD : CasinoUI.TEXT_FAINT);

        // Preset chips: equal cells across the width; the active one gets an underline.
        int n = presets.length;
        int gap = 2;
        int bw = (w - gap * (n - 1)) / n;
        for (int i = 0; i < n; i++) {
            int bx = x + i * (bw + gap);
            boolean active = value == presets[i];
            CasinoUI.button(g, font, bx, y + 16, bw, 14, fmtCompact(presets[i]),
                    enabled, active || CasinoUI.hit(mouseX, mouseY, bx, y + 16, bw, 14));
            if (active) g.fill(bx - 1, y + 16 + 13, bx + bw + 1, y + 16 + 15, CasinoUI.GOLD);
        }
    }

    /** @return true if the click landed on the track or a chip. */
    public boolean mouseClicked(double mouseX, double mouseY, int button, boolean enabled) {
        if (button != 0 || !enabled) return false;
        // The hit box reaches 2 pixels past the track on each side and covers the knob's full
        // 12-pixel height.
        if (CasinoUI.hit(mouseX, mouseY, trackX() - 2, y - 2, trackW() + 4, 16)) {
            dragging = true;
            setFromMouse(mouseX);
            return true;
        }
        int n = presets.length;
        int gap = 2;
        // This layout must match the chip layout in render, or clicks land on the wrong preset.
        // Example: w 200 with 4 chips gives 48-pixel cells.
        int bw = (w - gap * (n - 1)) / n;
        for (int i = 0; i < n; i++) {
            if (CasinoUI.hit(mouseX, mouseY, x + i * (bw + gap), y + 16, bw, 14)) {
                value = presets[i];
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(double mouseX) {
        if (!dragging) return false;
        setFromMouse(mouseX);
        return true;
    }

    public void mouseReleased() {
        dragging = false;
    }

    /** Sends the chosen stake to the cabinet — the game's stake-setting button. */
    public void commit(int containerId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) {
            // This sends value(), not the raw field, so the sentinel and any out-of-range pick are
            // resolved before encoding.
            mc.gameMode.handleInventoryButtonClick(containerId, StakeWire.encode(value()));
        }
    }
}
