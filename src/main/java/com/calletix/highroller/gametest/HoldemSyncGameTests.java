/*
 * Game tests for a two-seat Hold'em table that seat two mock players with $100,000 each, deal from
 * a scripted deck, and act through menu button ids. After each action both menus call
 * broadcastChanges, and then every value a menu exposes is checked against its allowed range by
 * assertMenuSane. Each test first writes the shared static Hold'em config so its blinds and buy-in
 * limits do not depend on test order. The order is fixed: sit both players, build the menus on the
 * same table entity, start the hand, then broadcast before reading any menu value.
 */
package com.calletix.highroller.gametest;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlocks;
import com.calletix.highroller.holdem.HandEval;
import com.calletix.highroller.holdem.HoldemBlockEntity;
import com.calletix.highroller.holdem.HoldemMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Pins the Hold'em client/server sync contract. Two real players play a hand at
 * $100k buy-ins through raise, fold and check/call, and the full wire-facing menu
 * surface is read after every action and asserted to be within its valid range.
 */
@GameTestHolder("highroller")
@PrefixGameTestTemplate(false)
public class HoldemSyncGameTests {

    private static int card(int suit, int rank) {
        // Card encoding is left entirely to HandEval; the tests compare codes only for equality.
        return HandEval.card(suit, rank);
    }

    /** A 52-card deck with the scripted hole cards and board at the head. */
    private static int[] scriptedDeck(int[][] holes, int[] board) {
        int[] deck = new int[52];
        int n = 0;
        // Hole pairs go first in seat order, two cards each, and the board follows. With two seats
        // and five board cards, n is 9 here.
        for (int[] hole : holes) { deck[n++] = hole[0]; deck[n++] = hole[1]; }
        for (int c : board) deck[n++] = c;
        // The remaining 43 slots are filled by walking suits 0 to 3 and ranks 2 to 14 (4 × 13 =
        // 52), so every other card appears once after the scripted head.
        for (int suit = 0; suit < 4; suit++)
            for (int rank = 2; rank <= 14 && n < 52; rank++) {
                int c = card(suit, rank);
                boolean taken = false;
                // A linear scan of the filled prefix keeps a scripted card from being added a
                // second time in the fill.
                for (int i = 0; i < n; i++) if (deck[i] == c) { taken = true; break; }
                if (!taken) deck[n++] = c;
            }
        return deck;
    }

    /** Reads every server-owned field the client renders and asserts it is within its
     *  sane range — catches a short (or any other) wire truncating one field's value. */
    private static void assertMenuSane(GameTestHelper helper, HoldemMenu menu, String when) {
        // Phase 2 is asserted as preflop and 6 as the end of a hand elsewhere in this file, so 0
        // to 6 is the accepted span.
        int phase = menu.phase();
        helper.assertTrue(phase >= 0 && phase <= 6, when + ": phase in range, got " + phase);
        int actor = menu.actorSeat();
        // -1 is accepted alongside seats 0 to 5, so an unset actor, dealer or own seat passes.
        helper.assertTrue(actor >= -1 && actor < 6, when + ": actorSeat in [-1,5], got " + actor);
        int dealer = menu.dealerSeat();
        helper.assertTrue(dealer >= -1 && dealer < 6, when + ": dealerSeat in [-1,5], got " + dealer);
        int mine = menu.mySeat();
        helper.assertTrue(mine >= -1 && mine < 6, when + ": mySeat in [-1,5], got " + mine);
        long minRaiseTo = menu.minRaiseTo();
        helper.assertTrue(minRaiseTo >= 0, when + ": minRaiseTo >= 0, got " + minRaiseTo);
        int ticks = menu.ticksLeft();
        helper.assertTrue(ticks >= 0, when + ": ticksLeft >= 0, got " + ticks);
        helper.assertTrue(menu.balance() >= 0, when + ": balance >= 0, got " + menu.balance());
        helper.assertTrue(menu.currentBet() >= 0, when + ": currentBet >= 0, got " + menu.currentBet());
        helper.assertTrue(menu.myBet() >= 0, when + ": myBet >= 0, got " + menu.myBet());
        helper.assertTrue(menu.toCall() >= 0, when + ": toCall >= 0, got " + menu.toCall());
        // Each card slot may hold -1 or a code from 0 to 63, which also lets an unrevealed
        // opponent card read as -1.
        for (int i = 0; i < 2; i++) {
            int c = menu.myHole(i);
            helper.assertTrue(c == -1 || (c >= 0 && c < 64),
                    when + ": my hole card in {-1}|[0,63], got " + c);
        }
        for (int i = 0; i < 5; i++) {
            int c = menu.community(i);
            helper.assertTrue(c == -1 || (c >= 0 && c < 64),
                    when + ": community card in {-1}|[0,63], got " + c);
        }
        // All six seats are checked, not just the two occupied ones, so empty seats must also read
        // non-negative.
        for (int s = 0; s < 6; s++) {
            helper.assertTrue(menu.seatStack(s) >= 0, when + ": seat " + s + " stack >= 0");
            helper.assertTrue(menu.seatBet(s) >= 0, when + ": seat " + s + " bet >= 0");
            helper.assertTrue(menu.seatWin(s) >= 0, when + ": seat " + s + " win >= 0");
            for (int i = 0; i < 2; i++) {
                int c = menu.seatShown(s, i);
                helper.assertTrue(c == -1 || (c >= 0 && c < 64),
                        when + ": seat " + s + " shown card in {-1}|[0,63], got " + c);
            }
        }
        helper.assertTrue(menu.pot() >= 0, when + ": pot >= 0");
        helper.assertTrue(menu.myStack() >= 0, when + ": my stack >= 0");
    }

    /**
     * Full two-player hand on a $100,000-buy-in table against a real {@link HoldemMenu},
     * reading every container-to-container field after each action: deal hole cards,
     * raise to exactly $40,000, the other player folds.
     */
    @GameTest(template = "arena")
    public static void holdemDealAndRaiseSyncClean(GameTestHelper helper) {
        // These config values are static and shared by all tests, so each test sets them again.
        // The $100,000 sit below is exactly the maximum buy-in.
        HighrollerConfig.HOLDEM_ENABLED.set(true);
        HighrollerConfig.HOLDEM_SMALL_BLIND.set(50);
        HighrollerConfig.HOLDEM_BIG_BLIND.set(100);
        HighrollerConfig.HOLDEM_MIN_BUYIN.set(2_000);
        HighrollerConfig.HOLDEM_MAX_BUYIN.set(100_000);

        BlockPos pos = new BlockPos(3, 2, 3);
        helper.setBlock(pos, ModBlocks.HOLDEM_TABLE.get());
        HoldemBlockEntity table = helper.getBlockEntity(pos);
        Player a = helper.makeMockPlayer(GameType.SURVIVAL);
        Player b = helper.makeMockPlayer(GameType.SURVIVAL);
        // Each wallet is credited $200,000, so sitting for $100,000 leaves $100,000 behind.
        Highroller.WALLET.credit(a, 200_000);
        Highroller.WALLET.credit(b, 200_000);
        helper.assertTrue(table.sit(a, 100_000) && table.sit(b, 100_000),
                "both must sit for the full $100,000");
        // Both menus wrap the same table entity under different container ids (1 and 2), so one
        // server state feeds two clients.
        HoldemMenu menuA = new HoldemMenu(1, a.getInventory(), table);
        HoldemMenu menuB = new HoldemMenu(2, b.getInventory(), table);
        assertMenuSane(helper, menuA, "A pre-deal");
        assertMenuSane(helper, menuB, "B pre-deal");

        // Seat 0 gets ranks 14 and 13 of suit 0, and seat 1 gets a 7 and a 2 of different suits.
        // These become the first four cards of the deck.
        int[][] holes = {{card(0, 14), card(0, 13)}, {card(2, 7), card(3, 2)}};
        int[] board = {card(1, 4), card(1, 9), card(2, 11), card(3, 5), card(0, 6)};
        table.startHandWithDeck(scriptedDeck(holes, board));
        helper.assertTrue(table.phase() == 2, "hand opens preflop");
        helper.assertTrue(table.actorSeat() == 0, "heads-up button acts first");
        // Menu reads come from synced data, so broadcastChanges must run before the asserts below
        // or they would see stale values.
        menuA.broadcastChanges();
        menuB.broadcastChanges();
        assertMenuSane(helper, menuA, "A post-deal");
        assertMenuSane(helper, menuB, "B post-deal");
        // The long stack is narrowed to int for comparison, and 100,000 minus a blind fits easily.
        helper.assertTrue(menuA.seatStack(0) == (int) table.seats[0].stack,
                "seat 0 stack must sync exactly, got " + menuA.seatStack(0)
                + " vs " + table.seats[0].stack);
        helper.assertTrue(menuA.myStack() == table.seats[0].stack,
                "my $100k-scale stack must sync exactly, got " + menuA.myStack());
        helper.assertTrue(menuA.myHole(0) == card(0, 14) && menuA.myHole(1) == card(0, 13),
                "the actor's own hole cards must reach their menu");
        // Seat 0's hole cards are read through B's menu, which must see -1 in both slots.
        helper.assertTrue(menuB.seatShown(0, 0) == -1 && menuB.seatShown(0, 1) == -1,
                "an opponent's hole cards stay hidden pre-showdown");

        // A raises to exactly $40,000; raise-to button ids are offset by 1,000,000.
        long raiseTo = 40_000;
        // For raiseTo = 40,000 the id is 1,040,000.
        int buttonId = 1_000_000 + (int) raiseTo;
        helper.assertTrue(menuA.clickMenuButton(a, buttonId), "the raise-to id must be handled");
        menuA.broadcastChanges();
        menuB.broadcastChanges();
        assertMenuSane(helper, menuA, "A post-raise");
        assertMenuSane(helper, menuB, "B post-raise");
        helper.assertTrue(table.currentBet() == raiseTo,
                "the server must raise to exactly $40,000, got " + table.currentBet());
        // After A's raise, the test expects seat 1 to act next.
        helper.assertTrue(table.actorSeat() == 1, "action passes to the big blind");
        // The client-derived current bet must match the server's authoritative one.
        helper.assertTrue(menuB.currentBet() == raiseTo,
                "the $40k current bet must sync to the other client, got "
                + menuB.currentBet());

        // B folds; the hand ends and both menus stay sane.
        helper.assertTrue(menuB.clickMenuButton(b, 0), "the fold must be handled");
        menuA.broadcastChanges();
        menuB.broadcastChanges();
        assertMenuSane(helper, menuA, "A post-fold");
        assertMenuSane(helper, menuB, "B post-fold");
        // Folding heads-up leaves one player, and the test expects the hand to jump straight to
        // phase 6.
        helper.assertTrue(table.phase() == 6, "a fold ends the hand");
        helper.succeed();
    }

    /**
     * Walks a full hand to showdown checking down, reading the entire wire-facing
     * surface of both clients after every action; every field must stay in its
     * valid range throughout.
     */
    @GameTest(template = "arena")
    public static void holdemClientReadsSaneAcrossPhases(GameTestHelper helper) {
        HighrollerConfig.HOLDEM_ENABLED.set(true);
        HighrollerConfig.HOLDEM_SMALL_BLIND.set(50);
        HighrollerConfig.HOLDEM_BIG_BLIND.set(100);
        HighrollerConfig.HOLDEM_MIN_BUYIN.set(2_000);
        HighrollerConfig.HOLDEM_MAX_BUYIN.set(100_000);

        BlockPos pos = new BlockPos(3, 2, 3);
        helper.setBlock(pos, ModBlocks.HOLDEM_TABLE.get());
        HoldemBlockEntity table = helper.getBlockEntity(pos);
        Player a = helper.makeMockPlayer(GameType.SURVIVAL);
        Player b = helper.makeMockPlayer(GameType.SURVIVAL);
        Highroller.WALLET.credit(a, 200_000);
        Highroller.WALLET.credit(b, 200_000);
        helper.assertTrue(table.sit(a, 100_000) && table.sit(b, 100_000),
                "both must sit for the full $100,000");
        HoldemMenu menuA = new HoldemMenu(1, a.getInventory(), table);
        HoldemMenu menuB = new HoldemMenu(2, b.getInventory(), table);

        // This deal differs from the first test only in A's king (suit 1) and the first board card
        // (suit 0).
        int[][] holes = {{card(0, 14), card(1, 13)}, {card(2, 7), card(3, 2)}};
        int[] board = {card(0, 4), card(1, 9), card(2, 11), card(3, 5), card(0, 6)};
        table.startHandWithDeck(scriptedDeck(holes, board));
        helper.assertTrue(table.phase() == 2, "hand opens preflop");
        menuA.broadcastChanges();
        menuB.broadcastChanges();
        assertMenuSane(helper, menuA, "preflop A");
        assertMenuSane(helper, menuB, "preflop B");

        // The raise-to target the actor sees must equal the server's authoritative one.
        int actor0 = table.actorSeat();
        // The menu of whichever seat is first to act is chosen, since minRaiseTo is compared on
        // the actor's view.
        HoldemMenu actorMenu = actor0 == 0 ? menuA : menuB;
        helper.assertTrue(actorMenu.minRaiseTo() == table.minRaiseTo(),
                "the client min-raise-to must equal the server's, got "
                + actorMenu.minRaiseTo() + " vs " + table.minRaiseTo());
        // With the big blind at 100, the minimum raise-to is the current bet of 100 plus a raise
        // of at least 100, giving 200.
        helper.assertTrue(table.minRaiseTo() == 200,
                "pre-flop min-raise-to is BB+BB = $200, got " + table.minRaiseTo());
        helper.assertTrue(actorMenu.minRaiseTo() > 69,
                "the crashing value ($200) exceeds DATA_COUNT (69) - used as an index it ran off the wire");
        // And a real-balance field syncs exactly.
        helper.assertTrue(menuA.balance() == Highroller.WALLET.balance(a),
                "the client balance must equal the wallet, got "
                + menuA.balance() + " vs " + Highroller.WALLET.balance(a));

        // Check/call it down all four streets; assert the whole surface each step.
        int guard = 0;
        // The loop runs while the phase is 2 to 5. guard stops it after at most 40 actions, so a
        // stalled hand fails the assertion after the loop instead of hanging the test.
        while (table.phase() >= 2 && table.phase() <= 5 && guard++ < 40) {
            int actor = table.actorSeat();
            helper.assertTrue(actor == 0 || actor == 1, "heads-up actor is a real seat, got " + actor);
            Player who = actor == 0 ? a : b;
            HoldemMenu m = actor == 0 ? menuA : menuB;
            // Button id 1 is check/call. The acting player's own menu and player are used, so the
            // click is routed to the current actor.
            helper.assertTrue(m.clickMenuButton(who, 1),
                    "check/call must be handled at " + table.phase());
            menuA.broadcastChanges();
            menuB.broadcastChanges();
            assertMenuSane(helper, menuA, "walk A phase " + table.phase());
            assertMenuSane(helper, menuB, "walk B phase " + table.phase());
        }
        // Checking through every street should reach phase 6. If the guard ran out first, this
        // assertion reports the phase where the hand stopped.
        helper.assertTrue(table.phase() == 6, "a checked-down hand ends at showdown, got phase " + table.phase());
        assertMenuSane(helper, menuA, "showdown A");
        assertMenuSane(helper, menuB, "showdown B");
        helper.succeed();
    }
}
