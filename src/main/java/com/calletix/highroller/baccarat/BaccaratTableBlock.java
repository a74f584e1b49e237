/*
 * Table block that opens the baccarat game. It supplies CasinoBlock with a codec, a live config
 * switch, a translated title and a BaccaratMenu bound to its own position; the menu uses that
 * position for its sounds and its distance check.
 */
package com.calletix.highroller.baccarat;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.game.CasinoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BaccaratTableBlock extends CasinoBlock {
    public static final MapCodec<BaccaratTableBlock> CODEC = simpleCodec(BaccaratTableBlock::new);

    public BaccaratTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean enabled() {
        return HighrollerConfig.BACCARAT_ENABLED.get();
    }

    @Override
    protected Component title() {
        return Component.translatable("block.highroller.baccarat_table");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory playerInv, BlockPos pos) {
        return new BaccaratMenu(containerId, playerInv, pos);
    }
}
