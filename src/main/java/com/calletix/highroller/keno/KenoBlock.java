/*
 * Plugs keno into the shared casino block: it supplies the block codec, reads the keno on/off
 * switch from config, names the screen with a translatable key and builds a KenoMenu tied to this
 * block's position.
 */
package com.calletix.highroller.keno;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.game.CasinoBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The keno board. */
public class KenoBlock extends CasinoBlock {

    /**
     * simpleCodec builds the codec from the properties-only constructor, so the block carries no
     * extra serialized fields.
     */
    public static final MapCodec<KenoBlock> CODEC = simpleCodec(KenoBlock::new);

    public KenoBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean enabled() {
        // Read from config on every call, so toggling the setting applies without replacing the
        // block.
        return HighrollerConfig.KENO_ENABLED.get();
    }

    @Override
    protected Component title() {
        return Component.translatable("block.highroller.keno");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory, BlockPos pos) {
        return new KenoMenu(containerId, inventory, pos);
    }
}
