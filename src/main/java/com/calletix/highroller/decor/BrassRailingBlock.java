package com.calletix.highroller.decor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Brass railing — a fence-style rail for casino floors and displays.
 */
public class BrassRailingBlock extends FenceBlock {
    public static final MapCodec<BrassRailingBlock> CODEC = simpleCodec(BrassRailingBlock::new);

    public BrassRailingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public MapCodec<FenceBlock> codec() {
        // Goes through the raw type because codec() must return MapCodec<FenceBlock>, and generics
        // do not accept MapCodec<BrassRailingBlock> as that.
        return (MapCodec<FenceBlock>) (MapCodec) CODEC;
    }

    /** Connects to solid sides (unless excepted), to other brass rails, and to
     *  fence gates facing this direction — not to other fences. */
    @Override
    public boolean connectsTo(BlockState state, boolean isSideSolid, Direction direction) {
        boolean sameRail = state.is(this);
        boolean gate = state.getBlock() instanceof FenceGateBlock
                && FenceGateBlock.connectsToDirection(state, direction);
        // && binds tighter than ||, so the exception check gates only the solid-side case. Other
        // brass rails and facing gates connect regardless.
        return !isExceptionForConnection(state) && isSideSolid || sameRail || gate;
    }
}
