/*
 * Connects the slot cabinet to the shared CabinetBlock base by supplying its codec, a
 * config-backed enabled check, a translatable title and a SlotMachineMenu factory that is given
 * the block's position.
 */
package com.calletix.highroller.slots;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.game.CabinetBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The Slot Machine cabinet block. */
public class SlotMachineBlock extends CabinetBlock {

    /**
     * simpleCodec wraps the one-argument constructor, so the codec carries only the block
     * Properties.
     */
    public static final MapCodec<SlotMachineBlock> CODEC = simpleCodec(SlotMachineBlock::new);

    public SlotMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean enabled() {
        // Reads the config value on every call instead of caching it, so the current SLOT_ENABLED
        // setting applies.
        return HighrollerConfig.SLOT_ENABLED.get();
    }

    @Override
    protected Component title() {
        return Component.translatable("block.highroller.slot_machine");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory, BlockPos pos) {
        return new SlotMachineMenu(containerId, inventory, pos);
    }
}
