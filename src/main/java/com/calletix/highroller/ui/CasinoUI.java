package com.calletix.highroller.ui;

import com.calletix.highroller.game.CardFont;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Shared casino-cabinet palette and drawing helpers. */
public final class CasinoUI {
    /**
     * Colours are ARGB, and the top byte is alpha. 0xB0 leaves the world faintly visible behind
     * the backdrop.
     */
    public static final int BACKDROP = 0xB0000000;
    public static final int FELT = 0xFF0D3527;
    public static final int FELT_DARK = 0xFF07231A;
    public static final int FELT_LIGHT = 0xFF155C43;
    public static final int GOLD = 0xFFE0B341;
    public static final int GOLD_DIM = 0xFF8A6B24;
    public static final int TEXT = 0xFFF2EAD3;
    public static final int TEXT_DIM = 0xFFB8AE93;
    /** Disabled / quiet text. */
    public static final int TEXT_FAINT = 0xFF837B64;
    public static final int RED = 0xFFDC5A50;
    public static final int WIN_GREEN = 0xFF5FD37A;

    public static final int BTN = 0xFF1A5741;
    public static final int BTN_HOVER = 0xFF27775A;
    /** Disabled buttons are flat grey, apart from the green of enabled ones. */
    public static final int BTN_DISABLED = 0xFF303030;

    public static final int CARD_FACE = 0xFFF7F4EA;
    public static final int CARD_EDGE = 0xFF54524B;
    public static final int SUIT_RED = 0xFFD01414;
    public static final int SUIT_BLACK = 0xFF0A0A0A;

    private CasinoUI() {}

    /** "$1,234" — denomination-free. */
    public static String money(long amount) {
        // "%,d" uses the default locale's grouping separator, so the comma can differ between
        // locales.
        return "$" + String.format("%,d", amount);
    }

    /** "$500k" / "$1M" for round amounts; anything else falls back to {@link #money}. */
    public static String moneyCompact(long amount) {
        // Compaction happens only on exact multiples. 1,500,000 fails the M test, passes the k
        // test and becomes "$1500k". 1,250 stays "$1,250". Negative amounts always take the full
        // form.
        if (amount >= 1_000_000L && amount % 1_000_000L == 0) return "$" + (amount / 1_000_000L) + "M";
        if (amount >= 1_000L && amount % 1_000L == 0) return "$" + (amount / 1_000L) + "k";
        return money(amount);
    }

    /** Card-table panel with a 1px gold border. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, GOLD_DIM);
        g.fill(x, y, x + w, y + h, FELT);
    }

    /** Darker top bar inside a panel. */
    public static void headerBar(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, FELT_DARK);
        g.fill(x, y + h - 1, x + w, y + h, GOLD_DIM); // hairline separator
    }

    /** Dark recessed area with a 1px gold border. */
    public static void well(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, GOLD_DIM);
        g.fill(x, y, x + w, y + h, FELT_DARK);
    }

    /** A small button; returns nothing — rendered state only. */
    public static void button(GuiGraphics g, Font font, int x, int y, int w, int h,
                              String label, boolean enabled, boolean hovered) {
        // Disabled overrides hovered, so a disabled button never lights up.
        int fill = !enabled ? BTN_DISABLED : hovered ? BTN_HOVER : BTN;
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, enabled ? GOLD_DIM : 0xFF4A4A4A);
        g.fill(x, y, x + w, y + h, fill);
        int color = enabled ? TEXT : TEXT_FAINT;
        String drawn = clip(font, label, w - 4);
        // This centres the text in the button height. With h = 14 the text sits at y + 4; with h =
        // 20 it sits at y + 7.
        g.drawString(font, drawn, x + (w - font.width(drawn)) / 2, y + (h - 8) / 2 + 1, color, false);
    }

    /**
     * A taller button with the main label centred and a small line beneath —
     * for options that need their price or parameters visible. {@code accent}
     * colours the rim of an enabled button.
     */
    public static void button2(GuiGraphics g, Font font, int x, int y, int w, int h,
                               String label, String sub, boolean enabled, boolean hovered, int accent) {
        int fill = !enabled ? BTN_DISABLED : hovered ? BTN_HOVER : BTN;
        // Enabled buttons carry a coloured rim; disabled ones get a grey one.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, enabled ? accent : 0xFF4A4A4A);
        g.fill(x, y, x + w, y + h, fill);
        int color = enabled ? TEXT : TEXT_FAINT;
        int subColor = enabled ? TEXT_DIM : TEXT_FAINT;
        g.drawString(font, label, x + (w - font.width(label)) / 2, y + 3, color, false);
        g.drawString(font, sub, x + (w - font.width(sub)) / 2, y + 13, subColor, false);
    }

    /** True when the cursor is inside the rect. */
    public static boolean hit(double mouseX, double mouseY, int x, int y, int w, int h) {
        // The test is half-open: the right and bottom edges are excluded, so rectangles that touch
        // never both report a hit.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /* ===================== cards ===================== */

    /** A playing card with a rank and a suit pip. Rank is a rank token ("7","10","Q","A"). */
    public static void card(GuiGraphics g, Font font, int x, int y, int w, int h,
                            String rank, int suit, boolean highlight) {
        cardFace(g, x, y, w, h, highlight);
        // Suits 1 and 2 draw red; every other value draws black.
        int color = suit == 1 || suit == 2 ? SUIT_RED : SUIT_BLACK;
        drawFace(g, x, y, w, h, rank, suit, color);
    }

    /** Rank-only card face (no suit glyphs). */
    public static void cardRankOnly(GuiGraphics g, int x, int y, int w, int h,
                                    String rank, int color, boolean highlight) {
        cardFace(g, x, y, w, h, highlight);
        // Scale the rank to the card width so narrow cards keep both characters.
        int px = Math.max(2, Math.round(w / 9f));
        while (px > 1 && (CardFont.rankWidth(rank, px) > w - 4 || 5 * px > h - 4)) px--;
        int rw = CardFont.rankWidth(rank, px), rh = 5 * px;
        drawRank(g, rank, x + (w - rw) / 2, y + (h - rh) / 2, px, color);
    }

    private static void cardFace(GuiGraphics g, int x, int y, int w, int h, boolean highlight) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, highlight ? GOLD : CARD_EDGE);
        g.fill(x, y, x + w, y + h, CARD_FACE);
        g.fill(x + 1, y + 1, x + w - 1, y + 2, 0xFFFFFFFF); // gloss
    }

    /**
     * Rank in the top-left corner, suit pip centred in the space below it —
     * both scaled to the card's width.
     */
    private static void drawFace(GuiGraphics g, int x, int y, int w, int h, String rank, int suit, int color) {
        if (w < 20) {
            // Narrow card: centre a smaller rank above a 1px-scale pip.
            int px = 2;
            // Drops to scale 1 if the rank at scale 2 is wider than w - 2, or leaves under 9px for
            // the gap and pip.
            if (CardFont.rankWidth(rank, px) > w - 2 || 5 * px > h - 9) px = 1;
            int rw = CardFont.rankWidth(rank, px), rankH = 5 * px, pipH = 7;
            int total = rankH + 1 + pipH;
            // Keeps at least 1px of top margin, even when rank plus pip is taller than the card.
            int ty = y + Math.max(1, (h - total) / 2);
            drawRank(g, rank, x + (w - rw) / 2, ty, px, color);
            drawPip(g, suit, x + (w - 7) / 2, ty + rankH + 1, 1, color);
            return;
        }
        // Example: a 28-wide card gets a 2px margin. The floor of 1 covers cards narrower than 14.
        int m = Math.max(1, w / 14);

        // Rank in the top-left corner: 3x5 font, scaled.
        int rankPx = Math.max(1, Math.round(w / 13f));
        int rankH = 5 * rankPx;
        drawRank(g, rank, x + m, y + m, rankPx, color);

        // Pip centred in the region below the rank, growing with the card.
        int pipPx = Math.max(1, Math.round(w / 13f));
        int pipW = 7 * pipPx, pipH = 7 * pipPx;
        int regionTop = y + m + rankH + 1;
        int regionBot = y + h - m;
        int bx = x + (w - pipW) / 2;
        // When the region is shorter than the pip, the pip starts at regionTop rather than rising
        // into the rank.
        int by = regionTop + Math.max(0, (regionBot - regionTop - pipH) / 2);
        drawPip(g, suit, bx, by, pipPx, color);
    }

    /** Draw a rank token in the 3x5 font at px-per-pixel. */
    private static void drawRank(GuiGraphics g, String rank, int x, int y, int px, int color) {
        int cx = x;
        for (int i = 0; i < rank.length(); i++) {
            int[] rows = CardFont.glyph(rank.charAt(i));
            // An unknown character draws nothing but still takes its space.
            if (rows != null) {
                for (int r = 0; r < CardFont.GH; r++) {
                    for (int c = 0; c < CardFont.GW; c++) {
                        // Each glyph row uses 3 bits; bit 2 is the leftmost column.
                        if ((rows[r] & (1 << (CardFont.GW - 1 - c))) != 0) {
                            g.fill(cx + c * px, y + r * px, cx + c * px + px, y + r * px + px, color);
                        }
                    }
                }
            }
            // The advance is 3 glyph columns plus 1 blank column, all at the current scale.
            cx += 4 * px;
        }
    }

    /** Draw a suit pip (7x7) from the pixel font at px-per-pixel. */
    private static void drawPip(GuiGraphics g, int suit, int x, int y, int px, int color) {
        int[] rows = CardFont.suit(suit);
        for (int r = 0; r < CardFont.SH; r++) {
            for (int c = 0; c < CardFont.SW; c++) {
                // Each pip row uses 7 bits; bit 6 is the leftmost column.
                if ((rows[r] & (1 << (CardFont.SW - 1 - c))) != 0) {
                    g.fill(x + c * px, y + r * px, x + c * px + px, y + r * px + px, color);
                }
            }
        }
    }

    /** A face-down card: dark red with a cross-hatch. */
    public static void cardBack(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, CARD_EDGE);
        g.fill(x, y, x + w, y + h, 0xFF8A1F1F);
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0xFFA82A2A);
        for (int py = 3; py < h - 3; py++) {
            for (int px = 3; px < w - 3; px++) {
                // Java's % keeps the dividend's sign. The +600 keeps px - py non-negative for
                // backs up to about 600px tall, so both diagonals stay continuous.
                if ((px + py) % 6 == 0 || (px - py + 600) % 6 == 0) {
                    g.fill(x + px, y + py, x + px + 1, y + py + 1, 0xFFC79A3A);
                }
            }
        }
    }

    /** Centred text. */
    public static void centered(GuiGraphics g, Font font, String text, int centerX, int y, int color) {
        // Integer halving puts odd-width text half a pixel left of centre.
        g.drawString(font, text, centerX - font.width(text) / 2, y, color, false);
    }

    /** "Truncat..." — keeps long labels inside their panel. */
    public static String clip(Font font, String text, int maxW) {
        if (font.width(text) <= maxW) return text;
        // If maxW is narrower than the ellipsis, the result is just "...", which can still exceed
        // maxW.
        return font.plainSubstrByWidth(text, Math.max(0, maxW - font.width("..."))) + "...";
    }

    /** Centred, clipped to {@code maxW} so long copy can never bleed past its panel. */
    public static void centeredClipped(GuiGraphics g, Font font, String text,
                                       int centerX, int y, int maxW, int color) {
        centered(g, font, clip(font, text, maxW), centerX, y, color);
    }

    /**
     * The dim rules footer pinned to a panel's bottom edge. Without
     * {@code line2}, {@code line1} takes the bottom row; otherwise {@code line1}
     * sits above {@code line2}. Both are clipped to the panel's inner width.
     */
    public static void footer(GuiGraphics g, Font font, int leftPos, int topPos,
                              int panelW, int panelH, String line1, String line2) {
        // 10px inset on each side. For the 260-wide sweeper panel that leaves 240.
        int maxW = panelW - 20;
        if (line2 == null) {
            centeredClipped(g, font, line1,
                    leftPos + panelW / 2, topPos + panelH - 14, maxW, TEXT_FAINT);
        } else {
            // The two footer rows sit 12px apart, and the lower one is always 14px above the
            // bottom edge.
            centeredClipped(g, font, line1,
                    leftPos + panelW / 2, topPos + panelH - 26, maxW, TEXT_FAINT);
            centeredClipped(g, font, line2,
                    leftPos + panelW / 2, topPos + panelH - 14, maxW, TEXT_FAINT);
        }
    }
}
