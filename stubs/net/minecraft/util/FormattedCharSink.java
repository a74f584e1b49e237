/*
 * Stand-in for the host's FormattedCharSink (Minecraft is not available here). The real sink also
 * receives a Style; the stand-in draws unstyled text, so it takes the position and code point only.
 */
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSink {
    /** @return false to stop the sequence early */
    boolean accept(int position, int codePoint);
}
