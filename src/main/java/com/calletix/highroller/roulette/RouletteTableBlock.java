/*
 * Binds the roulette game to a block. A RouletteBlockEntity is created on placement and ticked on
 * the server through the shared CasinoTableBlock helper. The ROULETTE_ENABLED switch, the bet
 * refund and the closure text go to the base class through its hooks, which the base class calls.
 * No shape or block state is added here.
 */
package com.calletix.highroller.roulette;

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

/** The roulette table. Its block entity runs the betting window, the spin and the result. */
public class RouletteTableBlock extends CasinoTableBlock {

    /**
     * A plain simpleCodec over the properties-only constructor is enough, as the block stores
     * nothing else.
     */
    public static final MapCodec<RouletteTableBlock> CODEC = simpleCodec(RouletteTableBlock::new);

    public RouletteTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // One entity per placed table, so each table holds its own layout of bets and its own
        // spin.
        return new RouletteBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Supplies the ROULETTE_TABLE registered type and RouletteBlockEntity::serverTick, leaving
        // all timing of the round to the entity.
        return serverTicker(level, type, ModBlockEntities.ROULETTE_TABLE.get(), RouletteBlockEntity::serverTick);
    }

    @Override
    protected void refundAll(ServerLevel level, @Nullable BlockEntity be) {
        // Refunds the bets on the layout.
        if (be instanceof RouletteBlockEntity table) {
            // A missing or foreign block entity falls through the instanceof test, so there is
            // nothing to refund and no exception.
            table.refundAll(level);
        }
    }

    @Override
    protected boolean enabled() {
        // Read from config on every call, so switching the game off applies to placed blocks.
        return HighrollerConfig.ROULETTE_ENABLED.get();
    }

    @Override
    protected String closedMessage() {
        // RouletteMenu refuses with this same text, so change both together.
        return "The house has closed the roulette table.";
    }
}
