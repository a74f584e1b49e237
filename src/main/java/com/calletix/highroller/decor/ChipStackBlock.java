/*
 * Decorative block with no state: every block state has the same outline, the union of four boxes
 * measured in sixteenths of a block.
 */
package com.calletix.highroller.decor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stacked chips — set dressing for tables and shelves. Four stacks of different
 * heights, combined into one shape.
 */
public class ChipStackBlock extends Block {
    /**
     * Builds the block from its properties alone, so no state-specific fields are serialized.
     */
    public static final MapCodec<ChipStackBlock> CODEC = simpleCodec(ChipStackBlock::new);

    /**
     * The stacks are 6, 4, 3 and 7 sixteenths tall; the tallest fills the corner from 10 to 15 on
     * x and z.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            box(2, 0, 2, 7, 6, 7),
            box(9, 0, 3, 14, 4, 8),
            box(3, 0, 9, 8, 3, 14),
            box(10, 0, 10, 15, 7, 15));

    public ChipStackBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
