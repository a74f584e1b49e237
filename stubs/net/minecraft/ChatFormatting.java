/** Stand-in for Minecraft's ChatFormatting (not available here): the text colours and styles the mod uses. */
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public enum ChatFormatting {
    DARK_GRAY(0x555555),
    GRAY(0xAAAAAA),
    GREEN(0x55FF55),
    GOLD(0xFFAA00),
    RED(0xFF5555),
    BOLD(null);

    @Nullable
    private final Integer color;

    ChatFormatting(@Nullable Integer color) {
        this.color = color;
    }

    public boolean isColor() {
        return color != null;
    }
}
