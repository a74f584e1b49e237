/*
 * Turns a book used on the stand into a betting market. The block creates a BookmakerBlockEntity
 * and records the player who places it as its owner. When a book is used on it server-side, the
 * block reads the book's trimmed non-blank lines, takes the first as the question and the rest as
 * outcomes, passes them to openMarket, and reports either the error or the opened book to the
 * player. The entity ticks only on the server. When the block is replaced by a different block,
 * every live stake is refunded before the parent removal runs.
 */
package com.calletix.highroller.book;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlockEntities;
import com.calletix.highroller.game.CasinoTableBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The bookmaker's stand. Whoever places it owns it: only the owner (or an
 * operator) can open a book on it, by using a book whose first line is the
 * question and every line after an outcome. Anyone else can bet.
 */
public class BookmakerBlock extends CasinoTableBlock {

    /**
     * Built by simpleCodec from the block properties alone, so the codec carries no extra block
     * state.
     */
    public static final MapCodec<BookmakerBlock> CODEC = simpleCodec(BookmakerBlock::new);

    public BookmakerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BookmakerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // No ticker on the client; ledger payouts run only on the server.
        if (level.isClientSide) {
            return null;
        }
        // createTickerHelper yields the ticker only when the type is the bookmaker type, and the
        // cast to ServerLevel holds because the client case has already returned.
        return createTickerHelper(type, ModBlockEntities.BOOKMAKER.get(),
            (lvl, pos, st, be) -> be.serverTick((ServerLevel) lvl));
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // A null or non-player placer leaves the stand unowned, and openMarket then makes the
        // first player to open a book its owner.
        if (!level.isClientSide && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof BookmakerBlockEntity stand) {
            stand.setOwner(player);
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything but a book passes through
        List<String> lines = bookLines(stack);
        if (lines == null) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client reports success without acting; the server decides and sends the message.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(pos) instanceof BookmakerBlockEntity stand)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The refusal depends on a recorded owner name: with an empty name this check passes and
        // openMarket applies its own owner check. Permission level 2 also counts as operator here.
        if (!stand.isOperator(player) && stand.ownerName() != null && !stand.ownerName().isEmpty()) {
            player.displayClientMessage(Component.literal("This is " + stand.ownerName()
                    + "'s stand - only they can open a book on it.")
                .withStyle(ChatFormatting.RED), true);
            return ItemInteractionResult.SUCCESS;
        }
        // A book whose lines are all blank trims down to an empty list, not null, so it lands here
        // rather than passing through.
        if (lines.isEmpty()) {
            player.displayClientMessage(Component
                .literal("The book is empty. First line: the question. Every line after: an outcome.")
                .withStyle(ChatFormatting.RED), true);
            return ItemInteractionResult.SUCCESS;
        }
        String question = lines.get(0);
        // For lines [Who wins?, Red, Blue] the question is "Who wins?" and the outcomes are [Red,
        // Blue]; openMarket copies them into its own list.
        List<String> outcomes = lines.subList(1, lines.size());
        String error = stand.openMarket(player, question, outcomes);
        if (error != null) {
            player.displayClientMessage(Component.literal(error).withStyle(ChatFormatting.RED), true);
        } else {
            // Reads the question back from the stand because openMarket may have truncated it to
            // its length limit.
            player.displayClientMessage(Component.literal("The book is open: '" + stand.question()
                    + "' - " + stand.outcomes().size() + " outcomes. Rake "
                    + HighrollerConfig.BOOKMAKER_RAKE_PERCENT.get() + "%.")
                .withStyle(ChatFormatting.GOLD), false);
        }
        return ItemInteractionResult.SUCCESS;
    }

    /**
     * The book's non-blank lines, trimmed - works on writable books and signed
     * ones. Null means the item isn't a book at all.
     */
    @Nullable
    private static List<String> bookLines(ItemStack stack) {
        // A writable book is checked first, so an item carrying both components is read as
        // writable.
        List<String> raw = new ArrayList<>();
        WritableBookContent writable = stack.get(DataComponents.WRITABLE_BOOK_CONTENT);
        WrittenBookContent written = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (writable != null) {
            // Each page splits on newlines, so one page can hold the question and several
            // outcomes.
            writable.getPages(false).forEach(page -> raw.addAll(List.of(page.split("\n"))));
        } else if (written != null) {
            // Signed pages are chat components, and getString flattens their styling to plain text
            // before splitting.
            written.getPages(false).forEach(page -> raw.addAll(List.of(page.getString().split("\n"))));
        } else {
            return null;
        }
        List<String> lines = new ArrayList<>();
        // A page "Who wins?\n  Red \n\nBlue" gives Who wins?, Red, Blue: each line is trimmed and
        // the empty one dropped.
        for (String line : raw) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty()) {
                lines.add(trimmed);
            }
        }
        return lines;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // state.is(newState.getBlock()) holds when only the block state changes, so refunds happen
        // only when the block itself goes. They run before super, while the entity still exists.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof BookmakerBlockEntity stand) {
            stand.refundAll((ServerLevel) level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected boolean enabled() {
        // Read from config on each call, so toggling it takes effect without replacing stands.
        return HighrollerConfig.BOOKMAKER_ENABLED.get();
    }

    @Override
    protected String closedMessage() {
        return "The house has closed the bookmakers.";
    }
}
