/** Stand-in for Minecraft's HolderLookup (not available here): only the Provider type handed to save/load hooks. */
package net.minecraft.core;

/**
 * Provider declares no lookups here, unlike the game's.
 */
public interface HolderLookup {
    interface Provider {}
}
