/** Stand-in for Minecraft's SoundSource (not available here): the volume category of a sound. */
package net.minecraft.sounds;

/**
 * Vanilla has more categories.
 */
public enum SoundSource {
    BLOCKS,
    PLAYERS
}
