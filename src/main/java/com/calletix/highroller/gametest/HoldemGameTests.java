package com.calletix.highroller.gametest;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlocks;
import com.calletix.highroller.holdem.HandEval;
import com.calletix.highroller.holdem.HoldemBlockEntity;
import com.calletix.highroller.holdem.PotManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Hold'em game logic, by assertion. The money argument is: the evaluator
 * must be exactly right (hands and ties), the rake must floor, an odd
 * chip of a split burns to the house, side pots must conserve every
 * dollar, and a hand that ends any way at all must leave the money in a
 * wallet or a stack.
 *
 * Fixed-deck tests script the deal via startHandWithDeck.
 */
@GameTestHolder("highroller")
@PrefixGameTestTemplate(false)
public class HoldemGameTests {

    private static int card(int suit, int rank) {
        return HandEval.card(suit, rank);
    }

    /**
     * The whole evaluator, by census: C(52,5) = 2,598,960 hands must fall
     * into exactly the 9 standard category sizes. One miscounted category
     * means the comparison is wrong somewhere.
     */
    @GameTest(template = "empty")
    public static void holdemEvaluatorCensus(GameTestHelper helper) {
        // Suits are 0 to 3 and ranks 2 to 14, with the ace as 14, which is the encoding every test
        // here passes to card().
        int[] deck = new int[52];
        int n = 0;
        for (int s = 0; s < 4; s++) {
            for (int r = 2; r <= 14; r++) deck[n++] = card(s, r);
        }
        long[] counts = new long[9];
        int[] hand = new int[5];
        // The five nested bounds keep a < b < c < d < e, so each 5-card subset of the 52 is
        // visited exactly once and never in another order.
        for (int a = 0; a < 48; a++)
        for (int b = a + 1; b < 49; b++)
        for (int c = b + 1; c < 50; c++)
        for (int d = c + 1; d < 51; d++)
        for (int e = d + 1; e < 52; e++) {
            hand[0] = deck[a]; hand[1] = deck[b]; hand[2] = deck[c];
            hand[3] = deck[d]; hand[4] = deck[e];
            counts[HandEval.category(HandEval.evaluate5(hand))]++;
        }
        // Indexed by category from high card (0) to straight flush (8), the same order category()
        // returns. Royals count among the 40 straight flushes. The entries sum to 2,598,960.
        long[] expected = {1302540, 1098240, 123552, 54912, 10200, 5108, 3744, 624, 40};
        long total = 0;
        for (int c = 0; c < 9; c++) {
            helper.assertTrue(counts[c] == expected[c],
                    "category " + HandEval.CATEGORY_NAMES[c] + " must count " + expected[c] + ", got " + counts[c]);
            total += counts[c];
        }
        // A per-category match could still hide double counting that cancels out, so the grand
        // total is checked as well.
        helper.assertTrue(total == 2_598_960, "census must cover every hand once");
        helper.succeed();
    }

    /**
     * Hands checked against known truths: ladder order, the wheel's
     * special standing, kicker resolution, suits never mattering, and the
     * board-plays case (everyone ties).
     */
    @GameTest(template = "empty")
    public static void holdemEvaluatorKnownMatchups(GameTestHelper helper) {
        // Royal beats king-high straight flush.
        int royal = HandEval.evaluate5(new int[]{card(0, 14), card(0, 13), card(0, 12), card(0, 11), card(0, 10)});
        int kingSf = HandEval.evaluate5(new int[]{card(1, 13), card(1, 12), card(1, 11), card(1, 10), card(1, 9)});
        helper.assertTrue(royal > kingSf, "royal must beat king-high straight flush");

        // The steel wheel: a straight flush, but below every other
        // straight flush.
        int steelWheel = HandEval.evaluate5(new int[]{card(2, 14), card(2, 2), card(2, 3), card(2, 4), card(2, 5)});
        helper.assertTrue(HandEval.category(steelWheel) == 8, "A-2-3-4-5 suited must be a straight flush");
        helper.assertTrue(steelWheel < kingSf, "the steel wheel loses to a higher straight flush");
        // Quad aces with a 9 kicker is the strongest hand below the straight flushes.
        helper.assertTrue(steelWheel > HandEval.evaluate5(new int[]{card(0, 14), card(1, 14), card(2, 14), card(3, 14), card(0, 9)}),
                "any straight flush beats quad aces");

        // The off-suit wheel is a straight, and loses to the six-high one.
        int wheel = HandEval.evaluate5(new int[]{card(0, 14), card(1, 2), card(2, 3), card(3, 4), card(0, 5)});
        int sixHigh = HandEval.evaluate5(new int[]{card(0, 2), card(1, 3), card(2, 4), card(3, 5), card(0, 6)});
        helper.assertTrue(HandEval.category(wheel) == 4, "the wheel is a straight");
        helper.assertTrue(wheel < sixHigh, "the wheel loses to the six-high straight");

        // The ladder, top to bottom.
        int quads = HandEval.evaluate5(new int[]{card(0, 9), card(1, 9), card(2, 9), card(3, 9), card(0, 2)});
        int boat = HandEval.evaluate5(new int[]{card(0, 8), card(1, 8), card(2, 8), card(0, 3), card(1, 3)});
        int flush = HandEval.evaluate5(new int[]{card(1, 14), card(1, 9), card(1, 7), card(1, 5), card(1, 3)});
        int trips = HandEval.evaluate5(new int[]{card(0, 7), card(1, 7), card(2, 7), card(0, 13), card(1, 4)});
        int twoPair = HandEval.evaluate5(new int[]{card(0, 12), card(1, 12), card(2, 8), card(3, 8), card(0, 3)});
        int pair = HandEval.evaluate5(new int[]{card(0, 12), card(1, 12), card(2, 9), card(3, 6), card(0, 3)});
        int high = HandEval.evaluate5(new int[]{card(0, 14), card(1, 12), card(2, 9), card(3, 6), card(0, 3)});
        helper.assertTrue(quads > boat && boat > flush && flush > sixHigh && sixHigh > trips
                && trips > twoPair && twoPair > pair && pair > high, "the category ladder must hold");

        // Kickers: AAK63 beats AAQ63.
        int aceKingKicker = HandEval.evaluate5(new int[]{card(0, 14), card(1, 14), card(2, 13), card(3, 6), card(0, 3)});
        int aceQueenKicker = HandEval.evaluate5(new int[]{card(2, 14), card(3, 14), card(0, 12), card(1, 6), card(2, 3)});
        helper.assertTrue(aceKingKicker > aceQueenKicker, "the king kicker outkicks the queen");

        // Suits are meaningless (except for flush and straight flush).
        int sameHandOtherSuits = HandEval.evaluate5(new int[]{card(3, 14), card(2, 14), card(1, 13), card(0, 6), card(3, 3)});
        // This asserts exact score equality, not just the same category, so the score must carry
        // nothing that depends on suit.
        helper.assertTrue(aceKingKicker == sameHandOtherSuits, "identical ranks in different suits must tie exactly");

        // Seven cards: quads need the best kicker, not just four of a kind.
        int quadsAce = HandEval.evaluate7(new int[]{card(0, 9), card(1, 9), card(2, 9), card(3, 9), card(0, 14), card(1, 2), card(2, 3)});
        int quadsKing = HandEval.evaluate7(new int[]{card(0, 9), card(1, 9), card(2, 9), card(3, 9), card(0, 13), card(1, 2), card(2, 3)});
        helper.assertTrue(quadsAce > quadsKing, "quads take the best kicker from seven");

        // The board plays: a board full house with lower hole cards ties.
        int[] board = {card(0, 14), card(1, 14), card(2, 14), card(3, 13), card(0, 13)};
        // Neither player's hole cards improve on the board's aces full of kings, so both best-five
        // hands are the board itself.
        int p1 = HandEval.evaluate7(new int[]{card(1, 2), card(2, 3), board[0], board[1], board[2], board[3], board[4]});
        int p2 = HandEval.evaluate7(new int[]{card(3, 4), card(0, 5), board[0], board[1], board[2], board[3], board[4]});
        helper.assertTrue(p1 == p2, "when the board plays, everyone still in splits");
        helper.succeed();
    }

    /**
     * Side pots, by the book. Uncalled excess is detected and refunded,
     * the main pot carries dead money without making it eligible, the
     * short stack caps everything above it, and the odd chip of a split
     * burns to the house.
     */
    @GameTest(template = "empty")
    public static void holdemSidePotScenarios(GameTestHelper helper) {
        // A is all-in for 100, B and C put in 300 each.
        long[] contrib = {100, 300, 300, 0, 0, 0};
        boolean[] live = {true, true, true, false, false, false};
        helper.assertTrue(PotManager.uncalled(contrib, live) == null, "matched top contributions leave nothing uncalled");
        List<PotManager.Pot> pots = PotManager.build(contrib, live);
        helper.assertTrue(pots.size() == 2, "two contribution levels make two pots");
        helper.assertTrue(pots.get(0).amount() == 300 && pots.get(0).eligible().equals(List.of(0, 1, 2)), "main pot must be 300 with all three eligible");
        helper.assertTrue(pots.get(1).amount() == 400 && pots.get(1).eligible().equals(List.of(1, 2)), "side pot must be 400 for the two full stacks");

        // Showdown: A has the best hand but only wins 300; the side pot
        // goes to the best hand among B/C.
        int[] scores = {900, 500, 700, -1, -1, -1};
        PotManager.Settlement s = PotManager.settle(pots, scores, 0, false);
        helper.assertTrue(s.wins()[0] == 300, "the short stack takes only the main pot");
        helper.assertTrue(s.wins()[2] == 400, "the side pot goes to the best full stack");
        helper.assertTrue(s.wins()[1] == 0 && s.burned() == 0, "unraked pots must conserve exactly");

        // D folded after putting in 50:
        long[] contrib2 = {100, 300, 300, 50, 0, 0};
        boolean[] live2 = {true, true, true, false, false, false };
        List<PotManager.Pot> pots2 = PotManager.build(contrib2, live2);
        helper.assertTrue(pots2.get(0).amount() == 350 && pots2.get(0).eligible().equals(List.of(0, 1, 2)),
                "folded money lands in the main pot as dead money");

        // A shoves 1000, B calls all-in 300, nobody else acted: 700 coming
        // home, and the fight is over 300x2.
        long[] contrib3 = {1000, 300, 0, 0, 0, 0};
        boolean[] live3 = {true, true, false, false, false, false};
        PotManager.Uncalled u = PotManager.uncalled(contrib3, live3);
        helper.assertTrue(u != null && u.seat() == 0 && u.amount() == 700, "the 700 nobody called must come home");
        // build() gets the contributions after the refund. The test subtracts the uncalled amount
        // itself before building the pots.
        contrib3[0] -= u.amount();
        List<PotManager.Pot> pots3 = PotManager.build(contrib3, live3);
        helper.assertTrue(pots3.size() == 1 && pots3.get(0).amount() == 600, "after the refund one 600 pot remains");

        // The odd chip, refunded by contribution:
        long[] contrib4 = {500, 501, 0, 0, 0, 0};
        boolean[] live4 = {true, true, false, false, false, false};
        PotManager.Uncalled odd = PotManager.uncalled(contrib4, live4);
        helper.assertTrue(odd != null && odd.amount() == 1, "the odd dollar was uncalled");
        contrib4[1] -= odd.amount();
        List<PotManager.Pot> even = PotManager.build(contrib4, live4);
        // Equal scores mean a split, with each tied seat getting an equal share.
        int[] tie = {800, 800, -1, -1, -1, -1};
        PotManager.Settlement split = PotManager.settle(even, tie, 0, false);
        helper.assertTrue(split.wins()[0] == 500 && split.wins()[1] == 500, "an even pot splits evenly");

        // A genuinely odd pot (1001) still burns the odd chip to the house:
        PotManager.Settlement splitOdd = PotManager.settle(
                List.of(new PotManager.Pot(1001, List.of(0, 1))), tie, 0, false);
        helper.assertTrue(splitOdd.wins()[0] == 500 && splitOdd.wins()[1] == 500 && splitOdd.burned() == 1,
                "the odd chip of a split burns to the house");

        // Rake floors: 1001 at 5 percent is 50.05 - the rake is 50.
        PotManager.Settlement raked = PotManager.settle(
                List.of(new PotManager.Pot(1001, List.of(0))), new int[]{1, -1, -1, -1, -1, -1}, 5.0, true);
        helper.assertTrue(raked.wins()[0] == 951 && raked.burned() == 50, "rake must floor in the house's favour");

        // Conserved down to the dollar: 100/250/500/250.
        long[] contrib5 = {100, 250, 500, 250, 0, 0};
        boolean[] live5 = {true, true, true, false, false, false};
        PotManager.Uncalled u5 = PotManager.uncalled(contrib5, live5);
        helper.assertTrue(u5 != null && u5.seat() == 2 && u5.amount() == 250, "C's raise above every caller comes home");
        contrib5[2] -= u5.amount();
        List<PotManager.Pot> pots5 = PotManager.build(contrib5, live5);
        helper.assertTrue(pots5.size() == 2, "two live levels remain after the refund");
        helper.assertTrue(pots5.get(0).amount() == 400 && pots5.get(0).eligible().equals(List.of(0, 1, 2)),
                "main: 100 from each of four seats");
        helper.assertTrue(pots5.get(1).amount() == 450 && pots5.get(1).eligible().equals(List.of(1, 2)),
                "side: 150 from B, C and the dead D");
        long sum5 = 0;
        for (PotManager.Pot p : pots5) sum5 += p.amount();
        // 850 is the 1,100 put in less the 250 refunded.
        helper.assertTrue(sum5 == 850, "every contributed dollar is in a pot");
        helper.succeed();
    }

    /**
     * A deck scripted by the test, for exact-outcome hands: the listed
     * hole cards first, two per seat, then the board, then every card not
     * yet used in suit and rank order.
     */
    private static int[] scriptedDeck(int[][] holes, int[] board) {
        int[] deck = new int[52];
        int n = 0;
        for (int[] h : holes) { deck[n++] = h[0]; deck[n++] = h[1]; }
        for (int c : board) deck[n++] = c;
        for (int s = 0; s < 4; s++) {
            for (int r = 2; r <= 14; r++) {
                int c = card(s, r);
                boolean used = false;
                for (int i = 0; i < n; i++) if (deck[i] == c) { used = true; break; }
                if (!used) {
                    // Duplicates in the scripted cards take up slots, which leaves more unused
                    // cards than free slots. This stops the fill at 52.
                    if (n >= 52) return deck;
                    deck[n++] = c;
                }
            }
        }
        return deck;
    }

    /**
     * A full hand through the live machinery: escrow both ways, the
     * preflop order, checking down every street, the river showdown,
     * rake on the winning pot, and the cash-out back to a wallet.
     */
    @GameTest(template = "arena")
    public static void holdemFullHandEscrow(GameTestHelper helper) {
        // Expected stacks below come from the configured blind and rake, so the test holds for any
        // config values.
        long bb = HighrollerConfig.HOLDEM_BIG_BLIND.get();
        long sb = HighrollerConfig.HOLDEM_SMALL_BLIND.get();
        double rake = HighrollerConfig.HOLDEM_RAKE_PERCENT.get();
        BlockPos pos = new BlockPos(3, 2, 3);
        helper.setBlock(pos, ModBlocks.HOLDEM_TABLE.get());
        HoldemBlockEntity table = helper.getBlockEntity(pos);

        Player[] ps = new Player[3];
        for (int i = 0; i < 3; i++) {
            ps[i] = helper.makeMockPlayer(GameType.SURVIVAL);
            // Each player ends up with 5,000 in the wallet and 5,000 on the table, so the three
            // together always total 30,000.
            Highroller.WALLET.credit(ps[i], 10000);
            helper.assertTrue(table.sit(ps[i], 5000), "player " + i + " must get a seat");
            helper.assertTrue(Highroller.WALLET.balance(ps[i]) == 5000, "the buy-in must leave the wallet immediately");
        }

        // Seat 1 (the small blind) flops a flush.
        int[][] holes = {
                {card(0, 14), card(1, 2)},   // seat 0: A-2 offsuit
                {card(2, 13), card(2, 12)},  // seat 1 (SB): suited K-Q - then a flush
                {card(1, 9), card(3, 4)}     // seat 2 (BB): 9-4 offsuit
        };
        // Three spades... suit 2 on the board plus seat 1's suited K-Q in suit 2 gives a flush.
        // Seat 0 only pairs its 2, and seat 2 makes nothing.
        int[] board = {card(2, 10), card(2, 7), card(2, 2), card(0, 5), card(1, 6)};
        table.startHandWithDeck(scriptedDeck(holes, board));
        helper.assertTrue(table.phase() == 2, "the hand must open preflop");
        helper.assertTrue(table.dealerSeat() == 0, "the first hand's button is seat 0");
        helper.assertTrue(table.actorSeat() == 0, "UTG (the button, 3-handed) acts first preflop");

        helper.assertTrue(table.act(0, 1, null), "button calls");
        helper.assertTrue(table.act(1, 1, null), "small blind completes");
        helper.assertTrue(table.act(2, 1, null), "big blind checks");
        helper.assertTrue(table.phase() == 3, "checked around: flop time");
        helper.assertTrue(table.potTotal() == 3 * bb, "three big blinds in the middle");

        // One pass each for flop, turn and river, with every street checked through starting at
        // seat 1.
        for (int street = 0; street < 3; street++) {
            helper.assertTrue(table.actorSeat() == 1, "postflop action starts left of the button");
            helper.assertTrue(table.act(1, 1, null), "seat 1 checks");
            helper.assertTrue(table.act(2, 1, null), "seat 2 checks");
            helper.assertTrue(table.act(0, 1, null), "seat 0 checks");
        }
        helper.assertTrue(table.phase() == 6, "river check ends the hand");

        long pot = 3 * bb;
        // The same floored rake as PotManager, applied to the single uncontested-by-raises pot of
        // 3 big blinds.
        long raked = (long) Math.floor(pot * rake / 100.0);
        long won = pot - raked;
        helper.assertTrue(table.seats[1].stack == 5000 - bb + won, "the flush drags the pot minus rake, got " + table.seats[1].stack);
        helper.assertTrue(table.seats[0].stack == 5000 - bb && table.seats[2].stack == 5000 - bb,
                "the callers are down exactly one big blind");

        long wallets = 0, stacks = 0;
        for (int i = 0; i < 3; i++) {
            wallets += Highroller.WALLET.balance(ps[i]);
            // The seat is looked up by UUID, so this does not assume player i landed in seat i.
            stacks += table.seats[table.seatOf(ps[i].getUUID())].stack;
        }
        // The rake is counted because it leaves both wallets and stacks. Without it the sum falls
        // short by the raked amount.
        helper.assertTrue(wallets + stacks + raked == 30000, "every dollar must be in a wallet, a stack, or the rake");

        // And every player can walk away with their current stack.
        for (int i = 0; i < 3; i++) {
            // The stack is read before leave(), because after that the seat no longer holds it.
            long stack = table.seats[table.seatOf(ps[i].getUUID())].stack;
            long before = Highroller.WALLET.balance(ps[i]);
            table.leave(ps[i]);
            helper.assertTrue(Highroller.WALLET.balance(ps[i]) == before + stack, "leaving must bank the whole stack");
        }
        helper.succeed();
    }

    /**
     * Heads-up: the button posts the small blind and acts first preflop,
     * and a fold ends the hand at once - the big blind wins the small
     * blind and gets its uncalled remainder back, with no rake.
     */
    @GameTest(template = "arena")
    public static void holdemHeadsUpFoldNoRake(GameTestHelper helper) {
        long bb = HighrollerConfig.HOLDEM_BIG_BLIND.get();
        long sb = HighrollerConfig.HOLDEM_SMALL_BLIND.get();
        BlockPos pos = new BlockPos(8, 2, 3);
        helper.setBlock(pos, ModBlocks.HOLDEM_TABLE.get());
        HoldemBlockEntity table = helper.getBlockEntity(pos);
        Player a = helper.makeMockPlayer(GameType.SURVIVAL);
        Player b = helper.makeMockPlayer(GameType.SURVIVAL);
        Highroller.WALLET.credit(a, 5000);
        Highroller.WALLET.credit(b, 5000);
        helper.assertTrue(table.sit(a, 5000) && table.sit(b, 5000), "both must sit");

        // Seat 1 holds aces, but the fold ends the hand before any card matters.
        int[][] holes = {{card(0, 7), card(1, 3)}, {card(2, 14), card(3, 14)}};
        int[] board = {card(0, 2), card(1, 5), card(2, 9), card(3, 11), card(0, 12)};
        table.startHandWithDeck(scriptedDeck(holes, board));
        helper.assertTrue(table.dealerSeat() == 0, "first button is seat 0");
        helper.assertTrue(table.seats[0].roundBet == sb && table.seats[1].roundBet == bb,
                "heads-up: the button posts the small blind");
        helper.assertTrue(table.actorSeat() == 0, "heads-up: the button acts first preflop");

        helper.assertTrue(table.act(0, 0, null), "the button folds");
        helper.assertTrue(table.phase() == 6, "the hand ends at once");
        // The big blind's own bb comes back as uncalled beyond the small blind, so the net gain is
        // exactly sb and nothing is raked.
        helper.assertTrue(table.seats[1].stack == 5000 + sb,
                "the big blind wins exactly the small blind - no flop, no drop, uncalled blind home");
        helper.assertTrue(table.seats[0].stack == 5000 - sb, "the folder is down the small blind");
        helper.succeed();
    }

    /**
     * The table runs the board itself when nobody can act: aces against
     * kings, a shove and a call, and the whole board dealt out at once.
     */
    @GameTest(template = "arena")
    public static void holdemAllInRunout(GameTestHelper helper) {
        double rake = HighrollerConfig.HOLDEM_RAKE_PERCENT.get();
        BlockPos pos = new BlockPos(13, 2, 3);
        helper.setBlock(pos, ModBlocks.HOLDEM_TABLE.get());
        HoldemBlockEntity table = helper.getBlockEntity(pos);
        Player a = helper.makeMockPlayer(GameType.SURVIVAL);
        Player b = helper.makeMockPlayer(GameType.SURVIVAL);
        Highroller.WALLET.credit(a, 5000);
        Highroller.WALLET.credit(b, 5000);
        table.sit(a, 5000);
        table.sit(b, 5000);

        // Aces against kings on a board that gives neither a straight or flush, so the aces win.
        int[][] holes = {{card(0, 14), card(1, 14)}, {card(2, 13), card(3, 13)}};
        int[] board = {card(0, 2), card(1, 5), card(2, 9), card(3, 11), card(0, 12)};
        table.startHandWithDeck(scriptedDeck(holes, board));

        helper.assertTrue(table.act(0, 5, null), "the button shoves");
        helper.assertTrue(table.act(1, 1, null), "the big blind calls");
        // With no one left able to act the board runs itself out.
        helper.assertTrue(table.phase() == 6, "with no one left to act the board runs out");
        // Each of the five community slots must hold a dealt card.
        for (int i = 0; i < 5; i++) helper.assertTrue(table.community(i) >= 0, "all five community cards must be out");

        // Both stacks of 5,000 end up in the middle.
        long pot = 10000;
        long raked = (long) Math.floor(pot * rake / 100.0);
        helper.assertTrue(table.seats[0].stack == pot - raked, "aces hold: the whole pot minus rake, got " + table.seats[0].stack);
        helper.assertTrue(table.seats[1].stack == 0, "the kings are felted");
        helper.succeed();
    }

    /**
     * The crash-refund, end to end: a hand is mid-action when the table
     * is saved, and on reload every contribution is back in its stack and
     * the pot is discarded. Saving and loading stand in for the server
     * that died.
     */
    @GameTest(template = "arena")
    public static void holdemCrashRefund(GameTestHelper helper) {
        long bb = HighrollerConfig.HOLDEM_BIG_BLIND.get();
        BlockPos pos = new BlockPos(18, 2, 3);
        helper.setBlock(pos, ModBlocks.HOLDEM_TABLE.get());
        HoldemBlockEntity table = helper.getBlockEntity(pos);
        Player a = helper.makeMockPlayer(GameType.SURVIVAL);
        Player b = helper.makeMockPlayer(GameType.SURVIVAL);
        Player c = helper.makeMockPlayer(GameType.SURVIVAL);
        for (Player p : new Player[]{a, b, c}) Highroller.WALLET.credit(p, 10000);
        table.sit(a, 4000);
        table.sit(b, 4000);
        table.sit(c, 4000);

        // A random deal is enough here, since only the contributions are checked, not who would
        // win.
        table.startHand(helper.getLevel().random);
        helper.assertTrue(table.act(0, 4, null), "the button pots it");
        helper.assertTrue(table.potTotal() > bb, "there is real money in the middle");

        CompoundTag tag = table.saveWithoutMetadata(helper.getLevel().registryAccess());
        // A fresh entity means nothing carries over from memory, only what the saved tag holds.
        HoldemBlockEntity reloaded = new HoldemBlockEntity(pos, ModBlocks.HOLDEM_TABLE.get().defaultBlockState());
        reloaded.loadWithComponents(tag, helper.getLevel().registryAccess());
        helper.assertTrue(reloaded.phase() == 0, "a reloaded table opens idle - the hand is aborted, not resumed");
        for (int i = 0; i < 3; i++) {
            helper.assertTrue(reloaded.seats[i].stack == 4000, "seat " + i + " must reload with the full 4,000 - contribution rolled back");
        }
        reloaded.leave(a);
        reloaded.leave(b);
        reloaded.leave(c);
        for (Player p : new Player[]{a, b, c}) {
            // 6,000 stayed in each wallet and 4,000 comes back from the restored stack, making
            // 10,000.
            helper.assertTrue(Highroller.WALLET.balance(p) == 10000, "after the crash-refund and cash-out nobody lost a dollar");
        }
        helper.succeed();
    }
}
