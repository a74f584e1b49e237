/*
 * A full-cube decorative block whose only state is a horizontal facing. The state definition adds
 * FACING, the constructor defaults it to north, and placement sets it opposite to the placer's
 * look so the letter faces them. With no shape override it keeps the full-cube outline and
 * collision.
 */
package com.calletix.highroller.decor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * A marquee letter — a lit bulb block carrying one letter, for spelling names across a facade.
 * One class serves all 26 letters; ModBlocks registers one id per letter. It is a full cube, so
 * the only state is the facing that decides which way the letter reads.
 */
public class MarqueeLetterBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<MarqueeLetterBlock> CODEC = simpleCodec(MarqueeLetterBlock::new);

    public MarqueeLetterBlock(BlockBehaviour.Properties properties) {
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
     * For example, a player looking north places the letter with FACING set to south.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Flipped from the placer's look direction, so the letter reads toward the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
}
