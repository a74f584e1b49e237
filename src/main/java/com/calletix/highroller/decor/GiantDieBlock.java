/*
 * A plain full-cube decorative block with no state, no shape override and no behaviour; it only
 * supplies the codec that Block requires, built from its properties.
 */
package com.calletix.highroller.decor;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A giant die — a full-cube ornament for roofs, towers and kerbs. It keeps the default full
 * shape, which is why ModBlocks registers it without noOcclusion.
 */
public class GiantDieBlock extends Block {
    public static final MapCodec<GiantDieBlock> CODEC = simpleCodec(GiantDieBlock::new);

    public GiantDieBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }
}
