/*
 * Defines the wheel block on top of CasinoBlock by filling in its parts: a codec, the
 * WHEEL_ENABLED config switch, the translated screen title, and a factory that opens a WheelMenu
 * bound to the clicked block's position.
 */
package com.calletix.highroller.wheel;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.game.CasinoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The wheel. Same casino-block pattern as the other games: opens a WheelMenu when enabled. */
public class WheelBlock extends CasinoBlock {

    public static final MapCodec<WheelBlock> CODEC = simpleCodec(WheelBlock::new);

    public WheelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean enabled() {
        // This reads the same switch that WheelMenu checks again on the server before each spin.
        return HighrollerConfig.WHEEL_ENABLED.get();
    }

    @Override
    protected Component title() {
        return Component.translatable("block.highroller.wheel_of_fortune");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory, BlockPos pos) {
        // The block position passed in is the one WheelMenu uses to place its sounds and particles
        // and to measure reach in stillValid.
        return new WheelMenu(containerId, inventory, pos);
    }
}
