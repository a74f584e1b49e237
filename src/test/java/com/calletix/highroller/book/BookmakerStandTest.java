/*
 * Puts a stand in a fresh overworld and has its owner open and settle a market. It then tries
 * openMarket as a second player, before and after that player is made an operator.
 */
package com.calletix.highroller.book;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletix.highroller.ModBlocks;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import standin.Boot;

/**
 * A bookmaker's stand belongs to its owner: a stranger can't replace the owner's board, not even a
 * settled one, while a server operator can.
 */
class BookmakerStandTest {
    @Test
    void onlyTheOwnerOrAnOperatorOpensABookOnAnOwnedStand() {
        Boot.loadMod(false);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, ModBlocks.BOOKMAKER_STAND.get().defaultBlockState(), 3);
        BookmakerBlockEntity stand = (BookmakerBlockEntity) level.getBlockEntity(pos);
        ServerPlayer bookie = new ServerPlayer(server, level, UUID.randomUUID(), "Bookie");
        ServerPlayer stranger = new ServerPlayer(server, level, UUID.randomUUID(), "Stranger");
        // setOwner binds the stand to the bookie, so every later openMarket call is judged against
        // this owner.
        stand.setOwner(bookie);
        // openMarket gives null when it opens a book and a non-null value when it refuses, as the
        // stranger's attempt below shows.
        assertNull(stand.openMarket(bookie, "Who wins?", List.of("Red", "Blue")));
        assertTrue(stand.settle(level, bookie, 1));

        assertNotNull(stand.openMarket(stranger, "Mine now?", List.of("Yes", "No")), "a stranger is refused");
        assertEquals("Who wins?", stand.question(), "the settled board stays");
        assertEquals(1, stand.winningOutcome());
        // Opping the same stranger is the only change between the refused call and the accepted
        // one, so operator rights alone let it through.
        server.getPlayerList().op(stranger);
        assertNull(stand.openMarket(stranger, "Mine now?", List.of("Yes", "No")), "an operator may");
    }
}
