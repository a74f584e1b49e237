/*
 * Blackjack table block that creates a BlackjackBlockEntity for its position and hands
 * CasinoTableBlock a config switch and a closed-table message.
 */
package com.calletix.highroller.blackjack;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.game.CasinoTableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlackjackTableBlock extends CasinoTableBlock {

    /**
     * Built with simpleCodec from the properties constructor, and returned by codec().
     */
    public static final MapCodec<BlackjackTableBlock> CODEC = simpleCodec(BlackjackTableBlock::new);

    public BlackjackTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed table gets its own BlackjackBlockEntity, which holds that table's game.
        return new BlackjackBlockEntity(pos, state);
    }

    @Override
    protected boolean enabled() {
        // Read from config on every call, so a config change takes effect without replacing placed
        // blocks.
        return HighrollerConfig.BLACKJACK_ENABLED.get();
    }

    @Override
    protected String closedMessage() {
        return "The house has closed the blackjack tables.";
    }
}
