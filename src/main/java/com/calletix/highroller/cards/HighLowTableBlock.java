/*
 * Block side of the High-Low card game. It creates a HighLowBlockEntity for each table and
 * supplies the config switch and refusal text that CasinoTableBlock checks on every click. It
 * overrides neither getTicker nor refundAll, so the table has no clock and removing it refunds
 * nothing through the base's hook.
 */
package com.calletix.highroller.cards;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.game.CasinoTableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The High-Low table. Its block entity keeps each player's run between visits; nothing runs on a
 * clock, so the table has no ticker.
 */
public class HighLowTableBlock extends CasinoTableBlock {

    public static final MapCodec<HighLowTableBlock> CODEC = simpleCodec(HighLowTableBlock::new);

    public HighLowTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // One entity per placed table; CasinoTableBlock opens it as the menu provider.
        return new HighLowBlockEntity(pos, state);
    }

    @Override
    protected boolean enabled() {
        // Read from config on every call, so switching the game off applies to placed blocks.
        return HighrollerConfig.HIGHLOW_ENABLED.get();
    }

    @Override
    protected String closedMessage() {
        // HighLowMenu refuses with this same text, so change both together.
        return "The house has closed the card tables.";
    }
}
