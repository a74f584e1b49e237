/*
 * Supplies the vending machine's hooks to the shared cabinet block: its codec, its on/off gate,
 * its title and the menu it opens. Each opening builds a new VendingMenu bound to this block's
 * position, and that menu resolves its own offers.
 */
package com.calletix.highroller.vending;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.game.CabinetBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Buy-only vending machine cabinet; opens a {@link VendingMenu}. */
public class VendingMachineBlock extends CabinetBlock {

    public static final MapCodec<VendingMachineBlock> CODEC = simpleCodec(VendingMachineBlock::new);

    public VendingMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean enabled() {
        // Read from config on every call, so switching vending off needs no block change;
        // VendingMenu also checks the same flag on every purchase.
        return HighrollerConfig.VENDING_ENABLED.get();
    }

    @Override
    protected Component title() {
        return Component.translatable("block.highroller.vending_machine");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory, BlockPos pos) {
        return new VendingMenu(containerId, inventory, pos);
    }
}
