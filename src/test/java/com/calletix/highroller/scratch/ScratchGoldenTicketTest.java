/*
 * Sets the scratch RTP to 91 and scratches 20,000 cards as one online player, collecting every
 * line the host writes. It checks that the scaled top prize turns up as a golden ticket
 * announcement and never as a plain scratch-card win.
 */
package com.calletix.highroller.scratch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import standin.Boot;
import standin.Host;

/**
 * The golden ticket is the top prize as the configured RTP scales it: below the table's true RTP
 * the scaled top prize is still announced server-wide, never as an ordinary win.
 */
class ScratchGoldenTicketTest {
    @Test
    void theScaledTopPrizeIsStillTheGoldenTicket() {
        Boot.loadMod(false);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, UUID.randomUUID(), "Scratcher");
        server.getPlayerList().placeNewPlayer(player);
        HighrollerConfig.SCRATCH_TARGET_RTP.set(91.0);
        List<String> out = new ArrayList<>();
        Host.out = out::add;
        // The top prize is drawn once in a thousand cards; 20,000 cards all but surely draw it.
        for (int i = 0; i < 20_000; i++) {
            // A new card goes in hand each time, so each use finds one whatever the previous use
            // left in the hand.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SCRATCH_CARD.get()));
            ModItems.SCRATCH_CARD.get().use(level, player, InteractionHand.MAIN_HAND);
        }
        // At one in a thousand, the chance of no top prize in 20,000 cards is 0.999^20000, about
        // e^-20, roughly two in a billion.
        assertTrue(out.stream().anyMatch(l -> l.contains("GOLDEN TICKET - $98,913")), "the scaled top prize is announced");
        assertTrue(out.stream().noneMatch(l -> l.contains("Scratch card: $98,913")), "and never as an ordinary win");
    }
}
