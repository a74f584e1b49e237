package com.calletix.highroller.duel;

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

/** The duel pedestal. Its block entity holds the stakes and runs the count-in and the timeout. */
public class DuelBlock extends CasinoTableBlock {

    public static final MapCodec<DuelBlock> CODEC = simpleCodec(DuelBlock::new);

    public DuelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DuelBlockEntity(pos, state);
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
        return createTickerHelper(type, ModBlockEntities.DUEL_PEDESTAL.get(),
            (lvl, pos, st, be) -> be.serverTick((ServerLevel) lvl));
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Refunds the stakes in the air only when the block itself goes away, not when it just
        // changes state. It runs before super, because super removes the block entity it reads.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof DuelBlockEntity pedestal) {
            pedestal.refundAll((ServerLevel) level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected boolean enabled() {
        // Read from config on every call, so switching the game off applies to placed blocks.
        return HighrollerConfig.DUEL_ENABLED.get();
    }

    @Override
    protected String closedMessage() {
        // DuelMenu has no refusal line of its own; this follows the other games' wording.
        return "The house has closed the duel pedestals.";
    }
}
