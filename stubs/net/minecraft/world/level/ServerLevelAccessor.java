/** Stand-in for Minecraft's ServerLevelAccessor (host is not available here): a level that knows its ServerLevel. */
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
