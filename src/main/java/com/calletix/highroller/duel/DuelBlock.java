/*
 * Block side of the duel pedestal. It makes a DuelBlockEntity for each placed pedestal and gives
 * that entity a ticker that runs only on the server, through CasinoTableBlock.serverTicker. When
 * the block is removed, it passes the refund to the entity. Opening the pedestal and the config
 * check are left to CasinoTableBlock, which uses enabled() and closedMessage() from here.
 */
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

    /**
     * Built from the block properties alone, since the block has no fields of its own to encode.
     */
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
        // Returns null on the client. On the server the ticker runs only when the requested type
        // is DUEL_PEDESTAL, so passing the entity to serverTick as a DuelBlockEntity holds.
        return serverTicker(level, type, ModBlockEntities.DUEL_PEDESTAL.get(), DuelBlockEntity::serverTick);
    }

    @Override
    protected void refundAll(ServerLevel level, @Nullable BlockEntity be) {
        // Refunds the stakes in the air.
        if (be instanceof DuelBlockEntity pedestal) {
            // Any other block entity, or none at all, is ignored, so a pedestal without its entity
            // refunds nothing.
            pedestal.refundAll(level);
        }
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
