/** Stand-in for Minecraft's ServerLevelAccessor (host is not available here): a server-side level. */
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
