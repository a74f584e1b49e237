/*
 * Declares the War table block, which reuses CasinoTableBlock and supplies only what differs: its
 * codec, a WarBlockEntity for each placed block, the config switch that turns the game on or off,
 * and its closed-table wording.
 */
package com.calletix.highroller.war;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.game.CasinoTableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** War pit: a casino table backed by a War block entity. */
public class WarTableBlock extends CasinoTableBlock {

    /**
     * simpleCodec builds the block from its Properties alone, matching the single-argument
     * constructor; codec() returns this instance.
     */
    public static final MapCodec<WarTableBlock> CODEC = simpleCodec(WarTableBlock::new);

    public WarTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed table gets its own WarBlockEntity at the block's position.
        return new WarBlockEntity(pos, state);
    }

    @Override
    protected boolean enabled() {
        // The config value is read on each call, so changes to WAR_ENABLED take effect without
        // replacing the block.
        return HighrollerConfig.WAR_ENABLED.get();
    }

    @Override
    protected String closedMessage() {
        return "The house has called a ceasefire.";
    }
}
