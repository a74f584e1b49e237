package com.calletix.highroller.holdem;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlockEntities;
import com.calletix.highroller.game.CasinoTableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The hold'em table. Its block entity seats the players and deals the hands from its tick. */
public class HoldemTableBlock extends CasinoTableBlock {

    public static final MapCodec<HoldemTableBlock> CODEC = simpleCodec(HoldemTableBlock::new);

    public HoldemTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HoldemBlockEntity(pos, state);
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
        return createTickerHelper(type, ModBlockEntities.HOLDEM_TABLE.get(),
            (lvl, pos, st, be) -> be.serverTick((ServerLevel) lvl));
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Refunds every seated stack only when the block itself goes away, not when it just changes
        // state. It runs before super, because super removes the block entity it reads.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof HoldemBlockEntity table) {
            table.refundAll((ServerLevel) level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected boolean enabled() {
        // Read from config on every call, so switching the game off applies to placed blocks.
        return HighrollerConfig.HOLDEM_ENABLED.get();
    }

    @Override
    protected String closedMessage() {
        // HoldemMenu refuses with this same text, so change both together.
        return "The house has closed the poker room.";
    }
}
