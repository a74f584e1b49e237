/** Stand-in for Minecraft's LiquidBlock (host is not available here): a still fluid block; nothing flows. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class LiquidBlock extends Block {
    public LiquidBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
