/** Stand-in for Minecraft's FenceGateBlock (host is not available here): only the connection rule fences ask about. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public abstract class FenceGateBlock extends HorizontalDirectionalBlock {
    protected FenceGateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** A gate joins fences on the two sides across its facing. */
    public static boolean connectsToDirection(BlockState state, Direction direction) {
        return state.getValue(FACING).getAxis() != direction.getAxis();
    }
}
