/** Stand-in for Minecraft's MutableComponent (not available here): a literal or translated text with a style. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private Style style;

    MutableComponent(String text, boolean translatable, Style style) {
        this.text = text;
        this.translatable = translatable;
        this.style = style;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style = style.applyFormats(formats);
        return this;
    }

    /** The text as a player reads it: a translation key becomes its en_us string (or stays the key). */
    @Override
    public String getString() {
        return translatable ? Language.getInstance().getOrDefault(text) : text;
    }

    @Override
    public String toString() {
        // Gives the plain text; vanilla's toString shows the component's structure instead.
        return getString();
    }
}
