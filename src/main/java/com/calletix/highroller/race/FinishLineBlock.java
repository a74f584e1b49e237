package com.calletix.highroller.race;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlockEntities;
import com.calletix.highroller.game.CasinoTableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * One block of a finish line: a flat plate that riders walk or ride over. A row of these along X
 * or Z makes the line. Every block has its own block entity, so a race is run by the block it
 * was opened at.
 */
public class FinishLineBlock extends CasinoTableBlock {

    public static final MapCodec<FinishLineBlock> CODEC = simpleCodec(FinishLineBlock::new);

    /**
     * In sixteenths of a block: one pixel high over the whole block, so riders cross it at floor
     * level. Crossing is detected by the block entity's tick, not by collision.
     */
    private static final VoxelShape SHAPE = box(0, 0, 0, 16, 1, 16);

    public FinishLineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FinishLineBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The game clock runs only on the server. Returning null on the client is what lets the
        // ServerLevel cast below hold.
        if (level.isClientSide) {
            return null;
        }
        return createTickerHelper(type, ModBlockEntities.FINISH_LINE.get(),
            (lvl, pos, st, be) -> be.serverTick((ServerLevel) lvl));
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Refunds every bet only when the block itself goes away, not when it just changes state.
        // It runs before super, because super removes the block entity it reads.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof FinishLineBlockEntity line) {
            line.refundAll((ServerLevel) level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected boolean enabled() {
        // Read from config on every call, so switching the game off applies to placed blocks.
        return HighrollerConfig.RACE_ENABLED.get();
    }

    @Override
    protected String closedMessage() {
        // StartingGateBlock refuses with this same text.
        return "The house has closed the races.";
    }
}
