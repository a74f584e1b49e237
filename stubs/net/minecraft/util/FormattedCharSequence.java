/*
 * Stand-in for the host's FormattedCharSequence (Minecraft is not available here): a line of text
 * that feeds its characters to a sink, one code point at a time. Styles are not modelled.
 */
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Feeds every code point in order; stops early (returning false) when the sink returns false. */
    boolean accept(FormattedCharSink sink);

    /** The sequence of a plain string. */
    static FormattedCharSequence forward(String text) {
        // Takes no Style, unlike vanilla's forward(text, style).
        return sink -> {
            int i = 0;
            while (i < text.length()) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }
}
