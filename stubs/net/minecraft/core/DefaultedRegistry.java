/** Stand-in for Minecraft's DefaultedRegistry (not available here): a registry whose lookups fall back to one default entry. */
package net.minecraft.core;

/**
 * Declares no getDefaultKey, unlike the game's interface.
 */
public interface DefaultedRegistry<T> extends Registry<T> {}
