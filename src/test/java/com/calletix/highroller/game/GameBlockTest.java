/*
 * Each test gets a server with one online player holding 10,000, places a block with setBlock and
 * uses it as a hand would. It then reads the outcome from the player's open menu, the wallet, the
 * table's owed ledger or the lines the host prints. A config switch turned off in a test is set
 * back on before the test ends, because the HighrollerConfig fields are static and outlive the
 * test instance.
 */
package com.calletix.highroller.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlocks;
import com.calletix.highroller.blackjack.BlackjackMenu;
import com.calletix.highroller.lottery.LotteryMenu;
import com.calletix.highroller.roulette.RouletteBlockEntity;
import com.calletix.highroller.slots.SlotMachineMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import standin.Boot;
import standin.Host;

/**
 * What the game block bases do for every game: a switched-off game refuses to open and says so, a
 * cabinet opens from its face with the game anchored at its base, and a table removed with money
 * in play hands it back, to the owed ledger for a bettor who is offline.
 */
class GameBlockTest {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;

    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own server
     * and a player freshly credited 10,000.
     */
    GameBlockTest() {
        Boot.loadMod(false);
        server = new MinecraftServer();
        level = server.overworld();
        player = new ServerPlayer(server, level, UUID.randomUUID(), "Player");
        server.getPlayerList().placeNewPlayer(player);
        Highroller.WALLET.credit(player, 10_000);
    }

    private void use(Block block, BlockPos pos) {
        level.setBlock(pos, block.defaultBlockState(), 3);
        // The hit lands at the block centre on its north face, and use runs on the state read back
        // from the level after setBlock.
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
    }

    @Test
    void aSwitchedOffTableRefusesWithItsClosedMessage() {
        List<String> out = new ArrayList<>();
        // Every line the host writes is collected here, so the refusal can be found among them as
        // an action bar line.
        Host.out = out::add;
        HighrollerConfig.BLACKJACK_ENABLED.set(false);
        use(ModBlocks.BLACKJACK_TABLE.get(), new BlockPos(0, 64, 2));
        assertNull(player.containerMenu, "a closed table opens nothing");
        assertTrue(out.contains("[actionbar Player] The house has closed the blackjack tables."), out.toString());
        HighrollerConfig.BLACKJACK_ENABLED.set(true);
        // Same position again: setBlock replaces the table, and with the switch back on the same
        // use now opens a BlackjackMenu.
        use(ModBlocks.BLACKJACK_TABLE.get(), new BlockPos(0, 64, 2));
        assertTrue(player.containerMenu instanceof BlackjackMenu, "switched back on, it opens");
    }

    @Test
    void aSwitchedOffGameBlockRefusesToOpen() {
        HighrollerConfig.DICE_ENABLED.set(false);
        use(ModBlocks.DICE_TABLE.get(), new BlockPos(4, 64, 2));
        assertNull(player.containerMenu, "a closed game opens nothing");
        HighrollerConfig.DICE_ENABLED.set(true);
    }

    @Test
    void aCabinetOpensFromItsFaceWithTheGameAnchoredAtItsBase() {
        List<String> out = new ArrayList<>();
        Host.out = out::add;
        BlockPos base = new BlockPos(6, 64, 2);
        use(ModBlocks.SLOT_MACHINE.get(), base);
        // The slot machine is a base with a face block above it, and only use on base.above()
        // opens the menu.
        assertNull(player.containerMenu, "the base never opens the game");
        level.getBlockState(base.above()).useWithoutItem(level, player,
                new BlockHitResult(Vec3.atCenterOf(base.above()), Direction.NORTH, base.above(), false));
        assertTrue(player.containerMenu instanceof SlotMachineMenu, "the face opens it");
        player.containerMenu.clickMenuButton(player, 0);
        // Button 0 pulls the lever, and the sound is heard at 6,64,2, the base, not at the face at
        // 6,65,2.
        assertTrue(out.contains("[sound] minecraft:block.lever.click at 6,64,2"), "the lever sounds at the base: " + out);
    }

    @Test
    void removingATableWithTicketsSoldRefundsTheBuyers() {
        BlockPos pos = new BlockPos(2, 64, 2);
        use(ModBlocks.LOTTERY_TERMINAL.get(), pos);
        assertTrue(player.containerMenu instanceof LotteryMenu);
        // StakeWire.encode(3) is the button id that buys three tickets. Were the price 100, the
        // balance would fall to 9,700, and the destroy would bring it back to 10,000.
        player.containerMenu.clickMenuButton(player, StakeWire.encode(3));
        assertEquals(10_000 - 3 * HighrollerConfig.LOTTERY_TICKET_PRICE.get(), Highroller.WALLET.balance(player));
        level.destroyBlock(pos, false);
        assertEquals(10_000, Highroller.WALLET.balance(player), "the tickets are refunded");
    }

    @Test
    void aRefundOwesTheStakeOfABettorWhoIsOffline() {
        BlockPos pos = new BlockPos(10, 64, 2);
        level.setBlock(pos, ModBlocks.ROULETTE_TABLE.get().defaultBlockState(), 3);
        RouletteBlockEntity table = (RouletteBlockEntity) level.getBlockEntity(pos);
        assertTrue(table.placeBet(player, 37, 200), "a red bet");
        // Taking the player off the list makes them offline, and refundAll then records the 200
        // against their UUID instead of paying it.
        server.getPlayerList().remove(player);
        table.refundAll(level);
        assertEquals(200, table.owedTo(player.getUUID()), "the offline bettor is owed the stake");
        server.getPlayerList().placeNewPlayer(player);
        table.refundAll(level);
        // Exactly 10,000, not 10,200, shows that the second refundAll paid the owed 200 once and
        // the bet was not refunded twice.
        assertEquals(10_000, Highroller.WALLET.balance(player), "and paid once back");
    }
}
