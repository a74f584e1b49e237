/*
 * Common base for games that keep their state in a block entity. A click on the server checks
 * enabled() and either shows closedMessage() or opens the block entity as the menu. When the block
 * is removed, the entity is first passed to refundAll, so stakes go back before the entity is
 * discarded. serverTicker gives subclasses a ticker that runs only on the server and only for
 * their own entity type. Subclasses provide the entity, enabled() and closedMessage().
 */
package com.calletix.highroller.game;

import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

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
            // Shown on the action bar because of the true flag. The click is still reported as
            // handled.
            player.displayClientMessage(Component.literal(closedMessage()).withStyle(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        // The client menu reads exactly one BlockPos and looks the table up from it.
        if (level.getBlockEntity(pos) instanceof MenuProvider table) {
            // Nothing opens if the entity at pos is missing or is not a MenuProvider, yet the
            // click is still reported as handled.
            player.openMenu(table, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Refunds only when the block itself goes away, not when it just changes state. It runs
        // before super, because super removes the block entity it reads.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server) {
            // The block entity may be null here; each subclass's instanceof check absorbs that.
            // For example, breaking a craps table refunds its bets, while a state change that
            // keeps the same block does not.
            refundAll(server, level.getBlockEntity(pos));
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * Hands back what the table holds in play when the block goes away. Tables that keep nothing
     * at stake between clicks leave this empty.
     */
    protected void refundAll(ServerLevel level, @Nullable BlockEntity be) {
    }

    /**
     * The ticker of a table whose game clock runs on the server: it drives this block's own block
     * entity type only, and the client gets none, which is what lets the ServerLevel cast hold.
     */
    @Nullable
    protected static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> serverTicker(
            Level level, BlockEntityType<A> type, BlockEntityType<E> own, BiConsumer<E, ServerLevel> tick) {
        // createTickerHelper returns a ticker only when the requested type equals own, which lets
        // the lambda receive the entity as E. On the client, the null result means no ticking at
        // all.
        return level.isClientSide ? null
            : createTickerHelper(type, own, (lvl, pos, st, be) -> tick.accept(be, (ServerLevel) lvl));
    }

    /** Whether the game is switched on in config. */
    protected abstract boolean enabled();

    /** The refusal shown on the action bar while enabled() is false. */
    protected abstract String closedMessage();
}
