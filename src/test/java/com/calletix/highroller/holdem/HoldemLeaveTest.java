/*
 * Seats three players with 5,000 each and plays a hand in which the small blind folds and walks
 * away and the big blind folds the flop. It then checks the button's stack and that all 30,000
 * handed out are still in a wallet, a stack or the rake.
 */
package com.calletix.highroller.holdem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlocks;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import standin.Boot;

/**
 * Leaving a hold'em table mid-hand: a seat that has already folded keeps its wager in the pot, so
 * the winner is paid the whole pot less the rake and no chip leaves the table unaccounted for.
 */
class HoldemLeaveTest {
    @Test
    void aFoldedSeatThatLeavesMidHandLeavesItsWagerInThePot() {
        Boot.loadMod(false);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, ModBlocks.HOLDEM_TABLE.get().defaultBlockState(), 3);
        HoldemBlockEntity table = (HoldemBlockEntity) level.getBlockEntity(pos);
        ServerPlayer[] ps = new ServerPlayer[3];
        for (int i = 0; i < 3; i++) {
            ps[i] = new ServerPlayer(server, level, UUID.randomUUID(), "P" + i);
            server.getPlayerList().placeNewPlayer(ps[i]);
            Highroller.WALLET.credit(ps[i], 10_000);
            // Each sit moves 5,000 of the 10,000 wallet into the seat's stack, which is where the
            // button's expected stack below starts.
            assertTrue(table.sit(ps[i], 5_000));
        }
        long sb = HighrollerConfig.HOLDEM_SMALL_BLIND.get(), bb = HighrollerConfig.HOLDEM_BIG_BLIND.get();
        table.startHand(level.random);
        // With three seats the first to act preflop is the button, so the seat in turn right after
        // startHand is taken as the button; button 2 gives small blind 0 and big blind 1.
        int button = table.actorSeat(), small = (button + 1) % 3, big = (button + 2) % 3;
        // Action 1 calls or checks and action 0 folds, as the messages read.
        assertTrue(table.act(button, 1, level), "the button calls");
        assertTrue(table.act(small, 0, level), "the small blind folds");
        for (ServerPlayer p : ps) if (table.seatOf(p.getUUID()) == small) table.leave(p);
        assertTrue(table.act(big, 1, level), "the big blind checks: flop");
        assertTrue(table.act(big, 0, level), "the big blind folds the flop");

        // The small blind, the big blind and the button's call of it. With blinds 5 and 10 and a
        // 5% rake, the pot is 25 and the rake is floor(1.25) = 1, so the button ends on 5,000 - 10
        // + 25 - 1 = 5,014.
        long pot = sb + 2 * bb;
        long rake = (long) Math.floor(pot * HighrollerConfig.HOLDEM_RAKE_PERCENT.get() / 100.0);
        assertEquals(5_000 - bb + pot - rake, table.seats[button].stack, "the button wins the whole pot less the rake");
        long total = rake;
        for (int i = 0; i < 3; i++) {
            int seat = table.seatOf(ps[i].getUUID());
            // seatOf is negative for the player who left, whose chips are then counted only in the
            // wallet.
            total += Highroller.WALLET.balance(ps[i]) + (seat < 0 ? 0 : table.seats[seat].stack);
        }
        assertEquals(30_000, total, "every dollar is in a wallet, a stack or the rake");
    }
}
