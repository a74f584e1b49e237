/*
 * A stateless decorative post whose only behaviour is its shape: three stacked boxes joined with
 * Shapes.or, returned for every state and position. It has no state properties and no neighbour
 * logic, so each post stands alone.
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
 * Velvet rope stanchion — a brass post for marking queues and the high-roller area. It is a lone
 * post; nothing connects it to its neighbours.
 */
public class StanchionBlock extends Block {
    public static final MapCodec<StanchionBlock> CODEC = simpleCodec(StanchionBlock::new);

    /**
     * Sixteenths of a block: an 8-wide base plate 2 high, a 2-wide pole up to 14 and a 4-wide
     * cap on top, so the post stands just under one block tall.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            box(4, 0, 4, 12, 2, 12),
            box(7, 2, 7, 9, 14, 9),
            box(6, 14, 6, 10, 16, 10));

    public StanchionBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /**
     * Returns the shape that was combined once when the class loaded, so no boxes are joined on
     * each call. With no collision override, this same shape also drives collision.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The post is symmetric, so it looks the same from every side and needs no facing.
        return SHAPE;
    }
}
