/** Stand-in for Minecraft's Component (not available here): chat text, either literal or a translation key resolved through Language. */
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, false, Style.EMPTY);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key, true, Style.EMPTY);
    }
}
