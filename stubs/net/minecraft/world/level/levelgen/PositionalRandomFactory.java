/** Stand-in for Minecraft's PositionalRandomFactory (host is not available here): a type only; the stand-in generates no worlds. */
package net.minecraft.world.level.levelgen;

/**
 * Declares no methods, unlike Minecraft's interface.
 */
public interface PositionalRandomFactory {
}
