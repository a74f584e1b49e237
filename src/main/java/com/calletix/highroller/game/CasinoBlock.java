/*
 * Common base for games that keep nothing in a block entity. The block holds only FACING, set to
 * face the placer, and a click on the server goes to openGame. openGame checks the subclass's
 * enabled() switch, then opens a menu built by createMenu at the block's position. It sends that
 * same position to the client, so both sides build their menu on one anchor. Subclasses supply
 * enabled(), title() and createMenu().
 */
package com.calletix.highroller.game;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Base of the games that keep no state in the world: the block only faces its player and opens a
 * menu. Everything about a round lives in that menu, which is built on the block's position.
 */
public abstract class CasinoBlock extends HorizontalDirectionalBlock {

    protected CasinoBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // HorizontalDirectionalBlock declares FACING but sets no default, so the base does it for
        // every game.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Adds only FACING. Subclasses that add properties call super first, as CabinetBlock does.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Flipped from the placer's look direction, so the game faces the player who placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client only swings the hand; the server decides whether the game opens.
        if (level.isClientSide) {
            return InteractionResult.sidedSuccess(true);
        }
        // Subclasses that open from a different cell call openGame with their own anchor instead,
        // as CabinetBlock does with the base below its face.
        openGame(pos, player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Opens the game anchored at pos, or says the house has closed it. The menu and the client
     * both get pos: the client menu reads exactly one BlockPos from the buffer.
     */
    protected void openGame(BlockPos pos, Player player) {
        // enabled() is asked on every use, so a config change applies to placed blocks at once.
        if (!enabled()) {
            // The wording is fixed for every game and appears on the action bar because of the
            // true flag; unlike CasinoTableBlock, there is no message per game.
            player.displayClientMessage(Component.literal("The house has closed this game.")
                .withStyle(ChatFormatting.RED), true);
            return;
        }
        // The lambda captures pos, so each menu is built on the block that was clicked. The second
        // argument writes the same pos into the opening packet, and this must match the single
        // BlockPos the client menu reads.
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> createMenu(id, inv, pos), title()),
            buf -> buf.writeBlockPos(pos));
    }

    /** Whether the game is switched on in config. */
    protected abstract boolean enabled();

    /** The menu's title. */
    protected abstract Component title();

    /** Builds the game's menu; pos is the block the game is anchored to. */
    protected abstract AbstractContainerMenu createMenu(int containerId, Inventory inventory, BlockPos pos);
}
