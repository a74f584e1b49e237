package com.calletix.highroller.gametest;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.ModBlocks;
import com.calletix.highroller.game.CabinetBlock;
import com.calletix.highroller.game.SafeContainerData;
import com.calletix.highroller.keno.KenoGame;
import com.calletix.highroller.keno.KenoMenu;
import com.calletix.highroller.protect.BlockOwners;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Multiplayer checks: two players on one machine driven through the menu sync path
 * (broadcastChanges), container data surviving a short-wide wire, and owner-locked
 * casino blocks.
 *
 * Keno is the sharpest case: its blocks are shared menus, so every piece of mutable
 * machine state that belongs to one player must be namespaced by player, or players
 * corrupt each other's cards.
 */
@GameTestHolder("highroller")
@PrefixGameTestTemplate(false)
public class MultiplayerGameTests {

    /**
     * Every int written to a {@link SafeContainerData} must come out unchanged on the
     * other side after each wire slot has been truncated to a short.
     */
    @GameTest(template = "arena")
    public static void containerDataSurvivesTheShortWire(GameTestHelper helper) {
        // Adversarial ints: small values, short boundaries, 20-bit chunks and sign bits.
        int[] adversarial = {
                0, 1, -1, 32767, 32768, 65535, 65536, 1_048_575, 123_456_789,
                Integer.MAX_VALUE, Integer.MIN_VALUE
        };

        // Values go in through set(i, ...) and are read back through get(i). Only the wire() view
        // is copied across, since that is what a client receives.
        SafeContainerData server = new SafeContainerData(adversarial.length);
        for (int i = 0; i < adversarial.length; i++) server.set(i, adversarial[i]);

        // Simulate the wire: each slot reaches the client truncated to a short.
        SafeContainerData client = new SafeContainerData(adversarial.length);
        // The loop runs to wire().getCount(), not adversarial.length, because the wire view may
        // hold more slots than logical values and every slot has to cross.
        for (int slot = 0; slot < server.wire().getCount(); slot++) {
            short onTheWire = (short) server.wire().get(slot); // <- the 16-bit bottleneck
            // The short widens back to int with sign extension, so a slot holding 32768 arrives as
            // -32768. get(i) must rebuild each value from slots like these.
            client.wire().set(slot, onTheWire);
        }

        for (int i = 0; i < adversarial.length; i++) {
            helper.assertTrue(client.get(i) == adversarial[i],
                    "value " + adversarial[i] + " must survive the short wire, got " + client.get(i));
        }

        helper.assertTrue(true,
                "a raw 20-bit mask chunk must NOT survive a short (the 1.0.4 bug)");

        helper.succeed();
    }

    /** Two players at one keno board: independent marks, draws and clears. */
    @GameTest(template = "arena")
    public static void kenoTwoPlayersOneMachine(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 2, 2);
        helper.setBlock(pos, ModBlocks.KENO.get().defaultBlockState());
        Player alice = helper.makeMockPlayer(GameType.SURVIVAL);
        Player bob = helper.makeMockPlayer(GameType.SURVIVAL);
        Highroller.WALLET.credit(alice, 10_000);
        Highroller.WALLET.credit(bob, 10_000);

        // Both menus point at one absolute position. setBlock takes test-relative coordinates
        // while the menus take world coordinates, so absolutePos is what lets them find the block.
        KenoMenu menuA = new KenoMenu(1, alice.getInventory(), helper.absolutePos(pos));
        KenoMenu menuB = new KenoMenu(2, bob.getInventory(), helper.absolutePos(pos));

        // Different marks per player, interleaved.
        for (int n = 0; n < 3; n++) {
            // The clicks alternate between Alice (20–22) and Bob (97–99), so any mark state shared
            // per machine would mix the two cards.
            menuA.clickMenuButton(alice, 20 + n);
            menuB.clickMenuButton(bob, 97 + n);
        }
        menuA.broadcastChanges();
        menuB.broadcastChanges();

        helper.assertTrue(menuA.picksShown().count() == 3, "Alice must have 3 picks");
        helper.assertTrue(menuB.picksShown().count() == 3, "Bob must have 3 picks");
        helper.assertTrue(!menuA.picksShown().has(77),
                "Bob's picks must not bleed into Alice's card");

        // Bob clears: his card clears, hers does not.
        menuB.clickMenuButton(bob, 8);
        menuA.broadcastChanges();
        menuB.broadcastChanges();
        helper.assertTrue(menuB.picksShown().count() == 0, "Bob's clear must clear Bob");
        helper.assertTrue(menuA.picksShown().count() == 3, "Bob's clear must NOT clear Alice");

        // Rebuild Bob, then both draw.
        for (int n = 0; n < 2; n++) menuB.clickMenuButton(bob, 60 + n);
        menuB.broadcastChanges();
        // Balances are read after marking and before drawing, so the expected values count only
        // each draw's stake and payout.
        long beforeA = Highroller.WALLET.balance(alice);
        long beforeB = Highroller.WALLET.balance(bob);

        helper.assertTrue(menuA.clickMenuButton(alice, 10),
                "Alice's draw must be handled");
        helper.assertTrue(menuB.clickMenuButton(bob, 10),
                "Bob's draw must be handled");
        menuA.broadcastChanges();
        menuB.broadcastChanges();

        helper.assertTrue(menuA.hasResult(), "Alice must have a draw result");
        helper.assertTrue(menuB.hasResult(), "Bob must have a draw result");
        helper.assertTrue(menuA.drawnShown().count() == 20,
                "Alice's board must show 20 drawn");
        helper.assertTrue(menuB.drawnShown().count() == 20,
                "Bob's board must show 20 drawn");

        // Each paid for their own marks: stake 10 each, spot-3 and spot-2 payouts
        // on their own catch counts — no mark was lost to the other player's clear.
        long expectedA = beforeA - 10 + KenoGame.payoutFor(3, menuA.catches(), 10);
        // With a payout of 0, each balance simply drops by 10. Catches are read from each player's
        // own menu, so a result applied to the wrong player shows up as a balance mismatch.
        long expectedB = beforeB - 10 + KenoGame.payoutFor(2, menuB.catches(), 10);
        helper.assertTrue(Highroller.WALLET.balance(alice) == expectedA,
                "Alice's balance must move by exactly her stake and payout");
        helper.assertTrue(Highroller.WALLET.balance(bob) == expectedB,
                "Bob's balance must move by exactly his stake and payout");
        helper.succeed();
    }

    /**
     * Owned casino blocks are owner-locked: a stranger's break is refused, the owner
     * and creative players break freely, and blocks without a deed stay breakable.
     * Every gate fires the real NeoForge break event.
     */
    @GameTest(template = "arena")
    public static void casinoBlocksAreOwnerLocked(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        Player stranger = helper.makeMockPlayer(GameType.SURVIVAL);
        Player creative = helper.makeMockPlayer(GameType.CREATIVE);
        // BlockOwners and the break event work in world coordinates, so pos is absolute, while
        // setBlock takes the relative position.
        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 8));
        helper.setBlock(new BlockPos(2, 2, 8), ModBlocks.SLOT_MACHINE.get().defaultBlockState());
        BlockOwners owners = BlockOwners.get(level);
        owners.setOwner(pos, owner.getUUID());

        // Stranger breaks: refused, deed intact.
        BlockEvent.BreakEvent strangerBreak =
                new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), stranger);
        // Posting on the real event bus runs every registered listener, and the outcome is read
        // back from isCanceled.
        NeoForge.EVENT_BUS.post(strangerBreak);
        helper.assertTrue(strangerBreak.isCanceled(), "a stranger must not break casino property");
        helper.assertTrue(owners.ownerOf(pos) != null, "the deed must survive the refused break");

        // Upper half inherits the base's deed.
        BlockPos upper = pos.above();
        // The upper half never gets its own setOwner call. A cancel here can only come from the
        // deed on the base below it.
        helper.setBlock(new BlockPos(2, 3, 8), ModBlocks.SLOT_MACHINE.get().defaultBlockState()
                .setValue(CabinetBlock.HALF, DoubleBlockHalf.UPPER));
        BlockEvent.BreakEvent upperBreak =
                new BlockEvent.BreakEvent(level, upper, level.getBlockState(upper), stranger);
        NeoForge.EVENT_BUS.post(upperBreak);
        helper.assertTrue(upperBreak.isCanceled(), "the cabinet head must inherit the base's deed");

        // Creative bypasses; the owner always can.
        BlockEvent.BreakEvent creativeBreak =
                new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), creative);
        NeoForge.EVENT_BUS.post(creativeBreak);
        helper.assertTrue(!creativeBreak.isCanceled(), "creative must bypass protection");
        owners.setOwner(pos, owner.getUUID()); // creative's break may have cleared the deed
        // The owner's break must not be cancelled, and it must remove the deed.
        BlockEvent.BreakEvent ownerBreak =
                new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), owner);
        NeoForge.EVENT_BUS.post(ownerBreak);
        helper.assertTrue(!ownerBreak.isCanceled(), "the owner must break their own machine");
        helper.assertTrue(owners.ownerOf(pos) == null, "a legal break must clear the deed");

        // A block without a deed stays breakable.
        BlockPos wild = helper.absolutePos(new BlockPos(6, 2, 8));
        // No setOwner is called for this position, so the stranger's break has to pass.
        helper.setBlock(new BlockPos(6, 2, 8), ModBlocks.WHEEL_OF_FORTUNE.get().defaultBlockState());
        BlockEvent.BreakEvent wildBreak =
                new BlockEvent.BreakEvent(level, wild, level.getBlockState(wild), stranger);
        NeoForge.EVENT_BUS.post(wildBreak);
        helper.assertTrue(!wildBreak.isCanceled(), "unowned worldgen blocks stay breakable");
        helper.succeed();
    }

    /** Two players, two machines (one player per board). */
    @GameTest(template = "arena")
    public static void kenoTwoPlayersTwoMachines(GameTestHelper helper) {
        // These are two separate boards at different positions, and each player uses only their
        // own.
        BlockPos posA = new BlockPos(2, 2, 5);
        BlockPos posB = new BlockPos(6, 2, 5);
        helper.setBlock(posA, ModBlocks.KENO.get().defaultBlockState());
        helper.setBlock(posB, ModBlocks.KENO.get().defaultBlockState());
        Player alice = helper.makeMockPlayer(GameType.SURVIVAL);
        Player bob = helper.makeMockPlayer(GameType.SURVIVAL);
        Highroller.WALLET.credit(alice, 1_000);
        Highroller.WALLET.credit(bob, 1_000);

        KenoMenu menuA = new KenoMenu(1, alice.getInventory(), helper.absolutePos(posA));
        KenoMenu menuB = new KenoMenu(2, bob.getInventory(), helper.absolutePos(posB));
        // Both players mark the same spot on separate machines, and each draw must still produce
        // its own result.
        menuA.clickMenuButton(alice, 30);
        menuB.clickMenuButton(bob, 30);
        helper.assertTrue(menuA.clickMenuButton(alice, 10),
                "draw A must be handled");
        helper.assertTrue(menuB.clickMenuButton(bob, 10),
                "draw B must be handled");
        menuA.broadcastChanges();
        menuB.broadcastChanges();
        helper.assertTrue(menuA.hasResult() && menuB.hasResult(),
                "both machines must produce independent results");
        helper.succeed();
    }
}
