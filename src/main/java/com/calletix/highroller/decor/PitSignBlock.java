/*
 * A decorative board that faces a direction. FACING is its only state; it defaults to north and,
 * on placement, is set opposite to the placer's look. getShape chooses between two thin, full-size
 * boxes according to the facing's axis. Because both boxes fill the cell's full width and height,
 * a row of signs facing the same way forms one continuous surface.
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
 * A pit sign — a lit metal board naming a zone of the floor (tables, slots, duels ...). One class
 * serves every zone; ModBlocks registers one id per entry of PIT_SIGN_ZONES.
 */
public class PitSignBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<PitSignBlock> CODEC = simpleCodec(PitSignBlock::new);

    /**
     * Sixteenths of a block: a board 2 thick filling the full width and height of the cell, so
     * signs set side by side read as one long panel. X spans across X (facing north or south);
     * Z is the same board turned a quarter.
     */
    private static final VoxelShape BOARD_X = box(0, 0, 7, 16, 16, 9);
    /**
     * The same extent as BOARD_X with the X and Z ranges swapped, so this board spans the cell
     * along Z at the middle of X.
     */
    private static final VoxelShape BOARD_Z = box(7, 0, 0, 9, 16, 16);

    public PitSignBlock(BlockBehaviour.Properties properties) {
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

    /**
     * For example, a player looking east places a sign facing west, and its board then runs along
     * Z.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Flipped from the placer's look direction, so the lettered face turns toward the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /**
     * Facing north or south has axis Z, so BOARD_X is returned, spanning X 0 to 16 at Z 7 to 9.
     * Facing east or west returns BOARD_Z.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A board facing along Z lies across X, and the other way round.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? BOARD_X : BOARD_Z;
    }
}
