/*
 * Stand-in for the host client's Font (Minecraft is not available here). It measures a plain
 * java.awt font (Dialog, 9 px, integer advances) instead of Minecraft's bitmap font; GuiGraphics
 * draws with the same font and the same advances, so what is measured is what is drawn.
 * Line height is 9, as in the game. Formatting codes and styles are not modelled.
 */
package net.minecraft.client.gui;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.Graphics2D;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    /** Pixel size of the plain font, in GUI pixels. */
    static final int SIZE = 9;
    /** Distance from the top of a line to the baseline (the game's glyphs are 7 px above it). */
    static final int BASELINE = 7;

    public final int lineHeight = 9;

    private final java.awt.Font awt = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, SIZE);
    private final FontMetrics metrics;

    public Font() {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        hints(g);
        metrics = g.getFontMetrics(awt);
        g.dispose();
    }

    /** The rendering hints both measuring and drawing use. */
    static void hints(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    }

    java.awt.Font awtFont() {
        return awt;
    }

    /** Advance of one code point, in GUI pixels. */
    int advance(int codePoint) {
        return metrics.charWidth(codePoint);
    }

    public int width(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            w += advance(cp);
            i += Character.charCount(cp);
        }
        return w;
    }

    /** The longest prefix of {@code text} that is at most {@code maxWidth} wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            w += advance(cp);
            if (w > maxWidth) break;
            i += Character.charCount(cp);
        }
        return text.substring(0, i);
    }

    /**
     * Word-wraps to lines at most {@code maxWidth} wide: breaks at the last space that fits (the
     * space is dropped), breaks a word that alone is too wide, and always breaks at a newline.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        String s = text instanceof Component c ? c.getString() : String.valueOf(text);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : s.split("\n", -1)) {
            wrap(paragraph, Math.max(0, maxWidth), lines);
        }
        return lines;
    }

    private void wrap(String para, int maxWidth, List<FormattedCharSequence> lines) {
        int start = 0;
        int len = para.length();
        do {
            String rest = para.substring(start);
            if (width(rest) <= maxWidth) {
                lines.add(FormattedCharSequence.forward(rest));
                return;
            }
            int w = 0;
            int i = start;
            int lastSpace = -1;
            while (i < len) {
                int cp = para.codePointAt(i);
                int cw = advance(cp);
                if (w + cw > maxWidth) break;
                if (cp == ' ') lastSpace = i;
                w += cw;
                i += Character.charCount(cp);
            }
            if (i < len && para.charAt(i) == ' ') {
                lines.add(FormattedCharSequence.forward(para.substring(start, i)));
                start = i + 1;
            } else if (lastSpace > start) {
                lines.add(FormattedCharSequence.forward(para.substring(start, lastSpace)));
                start = lastSpace + 1;
            } else {
                // One word wider than the line: cut it, taking at least one character.
                if (i == start) i += Character.charCount(para.codePointAt(start));
                lines.add(FormattedCharSequence.forward(para.substring(start, i)));
                start = i;
            }
        } while (start < len);
    }

    /** The plain text of a sequence (GuiGraphics draws it). */
    static String plain(FormattedCharSequence text) {
        StringBuilder sb = new StringBuilder();
        text.accept((pos, cp) -> {
            sb.appendCodePoint(cp);
            return true;
        });
        return sb.toString();
    }
}
