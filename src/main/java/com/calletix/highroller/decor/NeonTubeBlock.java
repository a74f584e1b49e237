/*
 * A stateless decorative block whose only behaviour is a thin upright shape. getShape returns one
 * shared, centred box for every state and position, and the codec rebuilds the block from its
 * properties.
 */
package com.calletix.highroller.decor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A lit neon tube for walls and bars. Every tint is this one class; only the map colour given in
 * ModBlocks differs.
 */
public class NeonTubeBlock extends Block {
    /**
     * No state of its own, so the codec rebuilds the block from properties alone.
     */
    public static final MapCodec<NeonTubeBlock> CODEC = simpleCodec(NeonTubeBlock::new);

    /**
     * Sixteenths of a block: a 4-wide upright tube, centred and full height, so tubes stacked on
     * top of each other join into one unbroken line. It has no orientation, which is why one
     * shape serves every tube.
     */
    private static final VoxelShape SHAPE = box(6, 0, 6, 10, 16, 10);

    public NeonTubeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // There is no collision override, so this thin box also serves as the collision shape
        // through Block's default.
        return SHAPE;
    }
}
