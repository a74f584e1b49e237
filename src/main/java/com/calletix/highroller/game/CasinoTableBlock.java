package com.calletix.highroller.game;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Base of the games whose state lives in a block entity at the table. The block entity is the
 * menu provider; the block only checks the config switch and opens it.
 */
public abstract class CasinoTableBlock extends BaseEntityBlock {

    protected CasinoTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default, expecting a block-entity renderer. The
        // tables have none, so they draw their block model.
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client only swings the hand; the server decides whether the table opens.
        if (level.isClientSide) {
            return InteractionResult.sidedSuccess(true);
        }
        // enabled() is asked on every use, so a config change applies to placed tables at once.
        if (!enabled()) {
            player.displayClientMessage(Component.literal(closedMessage()).withStyle(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        // The client menu reads exactly one BlockPos and looks the table up from it.
        if (level.getBlockEntity(pos) instanceof MenuProvider table) {
            player.openMenu(table, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.SUCCESS;
    }

    /** Whether the game is switched on in config. */
    protected abstract boolean enabled();

    /** The refusal shown on the action bar while enabled() is false. */
    protected abstract String closedMessage();
}
