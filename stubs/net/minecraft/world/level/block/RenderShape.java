/** Stand-in for Minecraft's RenderShape (host is not available here). */
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
