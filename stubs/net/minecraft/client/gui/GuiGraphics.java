/*
 * Stand-in for the host client's GuiGraphics (Minecraft is not available here). It paints onto a
 * java.awt BufferedImage: fills in ARGB, text in the plain font of {@link Font} (the shadow flag is
 * ignored), an item as a labelled box named by its item id, and an item tooltip as one dark box with
 * the item's name. Everything goes through the PoseStack's transform, on top of a fixed GUI scale
 * (image pixels per GUI pixel). Every string drawn is also recorded, in GUI coordinates, in
 * {@link #drawnText()}. Tooltips are deferred until {@link #flush()}, as the game draws them above
 * everything else.
 */
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final BufferedImage image;
    private final int guiScale;
    private final Graphics2D g2;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawn = new ArrayList<>();
    private final List<Runnable> deferred = new ArrayList<>();
    private final java.awt.Font itemLabelFont = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 5);

    /** Draws onto {@code image}, {@code guiScale} image pixels per GUI pixel (the game's GUI scale). */
    public GuiGraphics(BufferedImage image, int guiScale) {
        this.image = image;
        this.guiScale = Math.max(1, guiScale);
        this.g2 = image.createGraphics();
        g2.setComposite(AlphaComposite.SrcOver);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        Font.hints(g2);
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return image.getWidth() / guiScale;
    }

    public int guiHeight() {
        return image.getHeight() / guiScale;
    }

    /** Stand-in accessor (the launcher's): every string drawn so far, one line each, in drawing order. */
    public List<String> drawnText() {
        return Collections.unmodifiableList(drawn);
    }

    private AffineTransform device() {
        AffineTransform t = AffineTransform.getScaleInstance(guiScale, guiScale);
        t.concatenate(pose.transform());
        return t;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int minX = Math.min(x1, x2), maxX = Math.max(x1, x2);
        int minY = Math.min(y1, y2), maxY = Math.max(y1, y2);
        if ((color >>> 24) == 0 || minX == maxX || minY == maxY) return;
        g2.setTransform(device());
        g2.setColor(new Color(color, true));
        g2.fillRect(minX, minY, maxX - minX, maxY - minY);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        drawText(font, text, x, y, color, pose.transform(), "");
        // The result is x plus the text width whatever the shadow flag, while the game's
        // drawString returns one pixel more when it draws a shadow.
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        String s = Font.plain(text);
        drawText(font, s, centerX - font.width(s) / 2, y, color, pose.transform(), "");
    }

    private void drawText(Font font, String text, int x, int y, int color, AffineTransform at, String note) {
        // As in the game, a colour without alpha is drawn opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        record(text, x, y, font.width(text), font.lineHeight - 1, color, at, note);
        AffineTransform t = AffineTransform.getScaleInstance(guiScale, guiScale);
        t.concatenate(at);
        g2.setTransform(t);
        g2.setColor(new Color(color, true));
        g2.setFont(font.awtFont());
        int cx = x;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            g2.drawString(new String(Character.toChars(cp)), cx, y + Font.BASELINE);
            cx += font.advance(cp);
            i += Character.charCount(cp);
        }
    }

    /** One line of {@link #drawnText()}: GUI position, colour, text, scale if not 1, and whether it leaves the GUI. */
    private void record(String text, int x, int y, int w, int h, int color, AffineTransform at, String note) {
        Point2D p = at.transform(new Point2D.Double(x, y), null);
        Point2D q = at.transform(new Point2D.Double(x + w, y + h), null);
        StringBuilder line = new StringBuilder();
        line.append(Math.round(p.getX())).append(',').append(Math.round(p.getY()))
                .append(String.format(" #%06X ", color & 0xFFFFFF)).append(text);
        if (at.getScaleX() != 1.0 || at.getScaleY() != 1.0) {
            line.append("  (x").append(fmtScale(at.getScaleX())).append(')');
        }
        line.append(note);
        if (Math.min(p.getX(), q.getX()) < 0 || Math.min(p.getY(), q.getY()) < 0
                || Math.max(p.getX(), q.getX()) > guiWidth() || Math.max(p.getY(), q.getY()) > guiHeight()) {
            line.append("  [outside the GUI]");
        }
        drawn.add(line.toString());
    }

    private static String fmtScale(double s) {
        return s == Math.rint(s) ? String.valueOf((long) s) : String.valueOf(s);
    }

    private static String itemId(ItemStack stack) {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /** A 16x16 box, coloured from the item id, labelled with the id's path. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        String id = itemId(stack);
        String path = id.substring(id.indexOf(':') + 1);
        AffineTransform at = pose.transform();
        record("[item " + id + "]", x, y, 16, 16, 0xFFFFFF, at, "");
        float hue = (path.hashCode() & 0xFFFF) / 65536f;
        fill(x, y, x + 16, y + 16, 0xFF202020);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | (Color.HSBtoRGB(hue, 0.45f, 0.8f) & 0xFFFFFF));
        g2.setTransform(device());
        java.awt.Shape oldClip = g2.getClip();
        g2.clipRect(x + 1, y + 1, 14, 14);
        g2.setColor(Color.BLACK);
        g2.setFont(itemLabelFont);
        String[] words = path.split("_");
        for (int i = 0; i < Math.min(3, words.length); i++) {
            g2.drawString(words[i], x + 1, y + 5 + i * 5);
        }
        g2.setClip(oldClip);
    }

    /** The item's name in a tooltip box by the cursor; drawn at {@link #flush()}, above everything else. */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        if (stack == null || stack.isEmpty()) return;
        String name = stack.getItem().getDescription().getString();
        AffineTransform at = pose.transform();
        deferred.add(() -> {
            int w = font.width(name);
            int h = 8;
            int x = mouseX + 12;
            int y = mouseY - 12;
            if (x + w > guiWidth()) x = Math.max(mouseX - 24 - w, 4);
            if (y + h + 3 > guiHeight()) y = guiHeight() - h - 3;
            AffineTransform t = AffineTransform.getScaleInstance(guiScale, guiScale);
            t.concatenate(at);
            g2.setTransform(t);
            g2.setColor(new Color(0xF0100010, true));
            g2.fillRect(x - 3, y - 4, w + 6, h + 8);
            g2.setColor(new Color(0x505000FF, true));
            g2.drawRect(x - 3, y - 3, w + 5, h + 5);
            drawText(font, name, x, y, 0xFFFFFFFF, at, "  (tooltip)");
        });
    }

    /** Draws what was deferred (tooltips); the game flushes after the screen has rendered. */
    public void flush() {
        List<Runnable> pending = new ArrayList<>(deferred);
        deferred.clear();
        pending.forEach(Runnable::run);
    }
}
