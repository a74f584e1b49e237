/*
 * Makes a thin, floor-level plate whose block entity runs a race. Placement creates a
 * FinishLineBlockEntity, the shared helper ticks it through its static serverTick, and the base
 * class's hooks get the refund of bets, the RACE_ENABLED switch and the closure text. getShape is
 * the only override beyond those hooks and narrows the outline to a one-pixel slab. Because each
 * plate has its own entity, placing several plates gives several independent tickers.
 */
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
        // The same constant serves every state, neighbour and collision context, and it is built
        // once in the static field rather than on each call.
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
        // Every plate in a row gets this ticker, since each one carries its own FINISH_LINE
        // entity.
        return serverTicker(level, type, ModBlockEntities.FINISH_LINE.get(), FinishLineBlockEntity::serverTick);
    }

    @Override
    protected void refundAll(ServerLevel level, @Nullable BlockEntity be) {
        // Refunds every bet.
        if (be instanceof FinishLineBlockEntity line) {
            // A null or non-finish-line entity is skipped, so breaking a plate that has no entity
            // refunds nothing.
            line.refundAll(level);
        }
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
