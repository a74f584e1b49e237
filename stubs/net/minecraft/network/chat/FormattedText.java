/** Stand-in for Minecraft's FormattedText (not available here): text that can give its plain string. */
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
