/*
 * A small decorative board that faces a direction. Its only state is FACING, which defaults to
 * north and, on placement, is set opposite to the placer's look. getShape picks one of two boxes,
 * 14 wide, 2 thick and 10 high, according to the facing's axis. Unlike the pit sign, this board
 * leaves a one-sixteenth margin at each side and stops 6 sixteenths short of the top of the cell.
 */
package com.calletix.highroller.decor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A game placard — a small wooden board naming the game at its table. One class serves every
 * game; ModBlocks registers one id per entry of PLACARD_GAMES.
 */
public class PlacardBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<PlacardBlock> CODEC = simpleCodec(PlacardBlock::new);

    /**
     * Sixteenths of a block: a board 2 thick and 10 high, standing in the middle of the cell. The
     * X shape spans across X for placards facing north or south; the Z shape is the same board
     * turned a quarter for east or west.
     */
    private static final VoxelShape BOARD_X = box(1, 0, 7, 15, 10, 9);
    /**
     * This is BOARD_X with the X and Z ranges swapped: 1 to 15 along Z and 7 to 9 across X.
     */
    private static final VoxelShape BOARD_Z = box(7, 0, 1, 9, 10, 15);

    public PlacardBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // This default applies to any state not made through getStateForPlacement.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // HorizontalDirectionalBlock declares FACING but leaves adding it to each block.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Flipped from the placer's look direction, so the lettered face turns toward the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /**
     * Facing south has axis Z, so BOARD_X is returned, spanning X 1 to 15 at Z 7 to 9. Facing east
     * or west returns BOARD_Z.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A board facing along Z lies across X, and the other way round.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? BOARD_X : BOARD_Z;
    }
}
