/*
 * Connects the Sic Bo table to the shared CasinoBlock base by supplying its codec, a config-backed
 * enabled check, a translatable title and a SicBoMenu factory that is given the block's position.
 */
package com.calletix.highroller.sicbo;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.game.CasinoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The Sic Bo table block. */
public class SicBoTableBlock extends CasinoBlock {

    /**
     * Built with simpleCodec from the one-argument constructor, so the codec carries only the
     * block Properties.
     */
    public static final MapCodec<SicBoTableBlock> CODEC = simpleCodec(SicBoTableBlock::new);

    public SicBoTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean enabled() {
        // Reads the config value on every call instead of caching it, so the current SICBO_ENABLED
        // setting applies.
        return HighrollerConfig.SICBO_ENABLED.get();
    }

    @Override
    protected Component title() {
        return Component.translatable("block.highroller.sicbo_table");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory, BlockPos pos) {
        return new SicBoMenu(containerId, inventory, pos);
    }
}
