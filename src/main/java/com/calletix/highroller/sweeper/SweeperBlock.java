/*
 * Defines the Creeper Sweeper table as a CasinoTableBlock. Its block entity is a
 * SweeperBlockEntity, its on/off switch reads the sweeper config flag, and its closed message is
 * the same text SweeperMenu shows when the game is turned off.
 */
package com.calletix.highroller.sweeper;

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
 * The house Creeper Sweeper.
 */
public class SweeperBlock extends CasinoTableBlock {

    /**
     * Codec built from the constructor that takes only properties; codec() returns it for block
     * serialization.
     */
    public static final MapCodec<SweeperBlock> CODEC = simpleCodec(SweeperBlock::new);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public SweeperBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SweeperBlockEntity(pos, state);
    }

    @Override
    protected boolean enabled() {
        // The flag is read from config on each call, so changing the setting applies without
        // replacing the block.
        return HighrollerConfig.SWEEPER_ENABLED.get();
    }

    @Override
    protected String closedMessage() {
        return "The house has defused the sweeper.";
    }
}
