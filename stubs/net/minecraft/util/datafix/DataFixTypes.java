/** Stand-in for Minecraft's DataFixTypes (not available here): only named as the null fixer of SavedData.Factory; the stand-in upgrades no data. */
package net.minecraft.util.datafix;

/**
 * No constants, unlike vanilla.
 */
public enum DataFixTypes {}
