/** Stand-in for Minecraft's BlockGetter (host is not available here): read blocks and block entities; build height -64..319. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    /**
     * Fixed values here; Minecraft reads both limits from the dimension type.
     */
    default int getMinBuildHeight() { return -64; }

    default int getMaxBuildHeight() { return 320; }

    default boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }

    default boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }
}
