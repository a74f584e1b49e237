/*
 * Handles using a scratch card on the server: if scratch cards are enabled,
 * ScratchCards.resolveScratch draws a prize and credits it, one card is taken from the held stack,
 * and the prize size picks the sound and message. Any non-zero prize grants the scratch-win
 * advancement. A prize at or above the scaled top table entry is announced to every player on the
 * server. The client only reports success; the draw, the wallet change and the stack change all
 * happen server-side.
 */
package com.calletix.highroller.scratch;

import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.quest.CasinoAdvancements;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A scratch card: right-click consumes one card, rolls a prize and credits it.
 */
public class ScratchCardItem extends Item {

    public ScratchCardItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client returns here without drawing or shrinking anything, so the draw and the stack
        // change happen once, on the server side of the same use.
        if (level.isClientSide) {
            return InteractionResultHolder.sidedSuccess(stack, true);
        }
        // When scratch cards are disabled the card is kept, because the method fails before any
        // draw or shrink.
        if (!HighrollerConfig.SCRATCH_ENABLED.get()) {
            player.displayClientMessage(Component.literal("The house has suspended scratch cards.")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        ServerLevel serverLevel = (ServerLevel) level;
        // The draw and any wallet credit happen before the card is removed. A prize of 0 means
        // nothing was credited.
        long prize = ScratchCards.resolveScratch(player, serverLevel.random);
        stack.shrink(1);

        if (prize > 0) {
            CasinoAdvancements.grant(player, CasinoAdvancements.SCRATCH_WIN);
        }

        serverLevel.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                SoundSource.PLAYERS, 0.9F, 1.1F);
        // The prize is already scaled to the configured RTP, so the top prize is scaled the same way.
        if (prize >= HighrollerConfig.scalePayout(ScratchCards.PRIZES[ScratchCards.PRIZES.length - 1],
                HighrollerConfig.SCRATCH_TARGET_RTP.get(), ScratchCards.TRUE_RTP_PERCENT)) {
            serverLevel.playSound(null, player.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            // The false flag puts the announcement in chat rather than the action bar, and it goes
            // to every player in the player list.
            serverLevel.getServer().getPlayerList().broadcastSystemMessage(
                    Component.literal(player.getName().getString()
                                    + " scratched the GOLDEN TICKET - $" + String.format("%,d", prize) + "!")
                            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        } else if (prize >= 5_000) {
            // Mid-tier wins go to the winner's chat, so they stay visible. The 5,000 cut-off is
            // compared with the prize after it has been scaled.
            serverLevel.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                    SoundSource.PLAYERS, 1.0F, 1.2F);
            player.displayClientMessage(
                    Component.literal("Scratch card: $" + String.format("%,d", prize) + "!")
                            .withStyle(ChatFormatting.GOLD), false);
        } else if (prize > 0) {
            serverLevel.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_PLING.value(),
                    SoundSource.PLAYERS, 0.8F, 1.4F);
            // Small wins and losses use the action bar, so they fade instead of filling chat.
            player.displayClientMessage(
                    Component.literal("Scratch card: $" + String.format("%,d", prize) + ".")
                            .withStyle(ChatFormatting.GREEN), true);
        } else {
            player.displayClientMessage(Component.literal("Nothing. The house thanks you for your custom.")
                    .withStyle(ChatFormatting.RED), true);
        }
        // consume is returned for wins and losses alike, after the stack has already been shrunk.
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip text is fixed and reads no config, so it shows the 92% and $500 figures
        // whatever the configured target RTP is.
        tooltip.add(Component.literal("Right-click to scratch.").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Top prize $100,000 - 1 in 1,000 tickets.").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("RTP 92% at the $500 shop price.").withStyle(ChatFormatting.DARK_GRAY));
    }
}
