/** Stand-in for Minecraft's TooltipFlag (host is not available here): whether advanced tooltips are on. */
package net.minecraft.world.item;

public interface TooltipFlag {
}
