/** Stand-in for Minecraft's FenceBlock (host is not available here): four side connections from connectsTo, kept up to date by updateShape. */
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class FenceBlock extends Block {
    public static final MapCodec<FenceBlock> CODEC = simpleCodec(FenceBlock::new);
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public FenceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(NORTH, false).setValue(EAST, false)
                .setValue(SOUTH, false).setValue(WEST, false).setValue(WATERLOGGED, false));
    }

    @Override
    public MapCodec<FenceBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, WEST, SOUTH, WATERLOGGED);
    }

    public boolean connectsTo(BlockState state, boolean isSideSolid, Direction direction) {
        boolean gate = state.getBlock() instanceof FenceGateBlock && FenceGateBlock.connectsToDirection(state, direction);
        // Any FenceBlock joins here; vanilla joins only fences in the fences tag whose wooden-ness
        // matches, so nether brick and wooden fences stay apart.
        return !isExceptionForConnection(state) && isSideSolid || state.getBlock() instanceof FenceBlock || gate;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // WATERLOGGED always starts false, whereas vanilla sets it from the fluid at the placement
        // spot.
        BlockState state = defaultBlockState();
        for (Direction dir : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            state = state.setValue(side(dir), joins(context.getLevel(), context.getClickedPos().relative(dir), dir));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        if (direction == Direction.UP || direction == Direction.DOWN) return state;
        return state.setValue(side(direction), joins(level, neighborPos, direction));
    }

    private boolean joins(BlockGetter level, BlockPos neighborPos, Direction toNeighbor) {
        BlockState neighbor = level.getBlockState(neighborPos);
        // canOcclude stands in for a solid side; vanilla asks whether the neighbour's facing face
        // is sturdy.
        return connectsTo(neighbor, neighbor.canOcclude(), toNeighbor.getOpposite());
    }

    private static BooleanProperty side(Direction dir) {
        return switch (dir) {
            case NORTH -> NORTH;
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            default -> WEST;
        };
    }
}
