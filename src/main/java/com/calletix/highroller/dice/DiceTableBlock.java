/*
 * Dice-table block that supplies the game-specific hooks of CasinoBlock: its codec, an enabled
 * flag, a translatable title and a menu factory. The enabled flag reads DICE_ENABLED at each call,
 * so config changes take effect without rebuilding the block, and the factory passes the block's
 * position into a new DiceTableMenu.
 */
package com.calletix.highroller.dice;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.game.CasinoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The dice table block; it opens a {@link DiceTableMenu} and is enabled by
 * HighrollerConfig.DICE_ENABLED.
 */
public class DiceTableBlock extends CasinoBlock {
    /**
     * Built from the block properties alone, like the other decorative and table blocks.
     */
    public static final MapCodec<DiceTableBlock> CODEC = simpleCodec(DiceTableBlock::new);

    public DiceTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean enabled() {
        return HighrollerConfig.DICE_ENABLED.get();
    }

    @Override
    protected Component title() {
        return Component.translatable("block.highroller.dice_table");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory, BlockPos pos) {
        // The position lets the menu play sounds at the table and check the player's distance from
        // it.
        return new DiceTableMenu(containerId, inventory, pos);
    }
}
