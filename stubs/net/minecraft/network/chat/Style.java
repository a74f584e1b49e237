/** Stand-in for Minecraft's Style (not available here): the colour and bold flag of a component, immutable. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public final class Style {
    public static final Style EMPTY = new Style(null, false);

    @Nullable
    private final ChatFormatting color;
    private final boolean bold;

    private Style(@Nullable ChatFormatting color, boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    public Style applyFormat(ChatFormatting format) {
        // Formats other than colours and BOLD, such as ITALIC or RESET, leave the style unchanged
        // here, unlike vanilla.
        return format.isColor() ? new Style(format, bold) : format == ChatFormatting.BOLD ? new Style(color, true) : this;
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return style;
    }
}
