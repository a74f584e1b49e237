/*
 * Supplies the shared CasinoBlock behaviour with what is specific to plinko: the live plinko
 * enable switch from config, a translated title, and a PlinkoMenu tied to the block's position.
 */
package com.calletix.highroller.plinko;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.game.CasinoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Plinko board block; opens a {@link PlinkoMenu}. */
public class PlinkoBlock extends CasinoBlock {

    /**
     * Built from the single-argument constructor, so the codec rebuilds the block from its
     * properties alone.
     */
    public static final MapCodec<PlinkoBlock> CODEC = simpleCodec(PlinkoBlock::new);

    public PlinkoBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean enabled() {
        // Read from config on every call rather than cached in a field.
        return HighrollerConfig.PLINKO_ENABLED.get();
    }

    @Override
    protected Component title() {
        return Component.translatable("block.highroller.plinko");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory, BlockPos pos) {
        // The position goes into the menu, which uses it for the reach check and for placing
        // sounds.
        return new PlinkoMenu(containerId, inventory, pos);
    }
}
