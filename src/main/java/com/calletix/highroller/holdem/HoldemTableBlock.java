/*
 * Ties the hold'em game to a block. Placing the block creates a HoldemBlockEntity, and the shared
 * CasinoTableBlock ticker helper is handed that entity's static server tick. The block also
 * answers the base class's hooks for refunds, the on/off switch and the refusal text. Everything
 * the table does between placement and removal runs in the block entity; this class only wires it
 * in.
 */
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

    /**
     * Built by simpleCodec from the one-argument constructor, so the block carries no state beyond
     * its properties; codec() returns this one instance.
     */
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
        // Hands the shared helper both the type asked for and the HOLDEM_TABLE type registered for
        // this block, along with the static tick that drives the table.
        return serverTicker(level, type, ModBlockEntities.HOLDEM_TABLE.get(), HoldemBlockEntity::serverTick);
    }

    @Override
    protected void refundAll(ServerLevel level, @Nullable BlockEntity be) {
        // Refunds every seated stack.
        if (be instanceof HoldemBlockEntity table) {
            // The pattern match passes over a null block entity or one of another class, so
            // breaking a block without a table entity refunds nothing instead of failing.
            table.refundAll(level);
        }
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
