package com.calletix.highroller.gametest;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.ModBlocks;
import com.calletix.highroller.baccarat.BaccaratGame;
import com.calletix.highroller.blackjack.BlackjackBlockEntity;
import com.calletix.highroller.blackjack.BlackjackGame;
import com.calletix.highroller.econ.Wallet;
import com.calletix.highroller.roulette.RouletteBlockEntity;
import com.calletix.highroller.roulette.RouletteGame;
import com.calletix.highroller.vpoker.VideoPokerBlockEntity;
import com.calletix.highroller.vpoker.VideoPokerGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Game tests for the table games: exact house edges, scripted rule cases, money flow through the
 *  wallet, and persistence of live rounds across an NBT round trip. */
@GameTestHolder("highroller")
@PrefixGameTestTemplate(false)
public class TableGameTests {

    /**
     * The block entity is built at the origin and never placed in the test structure. The save and
     * load below use only the level's registries.
     */
    private static BlackjackBlockEntity freshTable() {
        return new BlackjackBlockEntity(BlockPos.ZERO, ModBlocks.BLACKJACK_TABLE.get().defaultBlockState());
    }

    // ---- blackjack ------------------------------------------------------------------------------------

    /** The DP's whole-game EV must match the published 0.5704% house edge. */
    @GameTest(template = "empty")
    public static void blackjackExactEV(GameTestHelper helper) {
        double ev = BlackjackMath.gameEv();
        double edgePercent = -ev * 100.0;
        helper.assertTrue(Math.abs(edgePercent - 0.5704) < 0.005,
                "blackjack DP edge " + edgePercent + "% drifted from published 0.5704%");
        helper.assertTrue(ev < 0.0, "optimal blackjack must still favour the house");
        helper.succeed();
    }

    /** Basic strategy played through the game's own deal, double, split and stand paths. The wallet must
     *  balance exactly, and the edge per initial stake must land in a band around the DP's figure. */
    @GameTest(template = "empty")
    public static void blackjackSimulatedRtp(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var wallet = Highroller.WALLET;
        freshTable();
        // A fixed seed makes the band check repeatable. A different seed can move the result
        // within sampling noise.
        var random = RandomSource.create(186303660L);
        int rounds = 250_000;
        long stake = 100;
        // 250,000 rounds at 100 is 25,000,000 in initial stakes, a quarter of the bankroll.
        // Doubles and splits have room to grow a round's stake.
        long start = 100_000_000L; // sized so no deal can fail
        wallet.credit(player, start);
        long totalStaked = 0;
        long totalPaid = 0;
        for (int i = 0; i < rounds; i++) {
            BlackjackBlockEntity.Hand hand = BlackjackGame.deal(player, stake, random);
            helper.assertTrue(hand != null, "bankroll was sized so no deal may fail (round " + i + ")");
            int guard = 0;
            // Phase 1 is waiting for a decision and phase 2 is settled. The guard turns a round
            // stuck in phase 1 into a failure instead of an endless loop.
            while (hand.phase == 1) {
                helper.assertTrue(++guard < 50, "round refused to end");
                playOneDecision(player, hand, random);
            }
            // This includes the extra stakes taken by doubles and splits. So the balance identity
            // below holds whatever the strategy did.
            totalStaked += BlackjackGame.totalStaked(hand);
            totalPaid += hand.payout;
        }
        helper.assertTrue(wallet.balance(player) == start - totalStaked + totalPaid,
                "money leaked through the blackjack table: balance " + wallet.balance(player)
                        + " != " + (start - totalStaked + totalPaid));
        // The denominator counts only initial stakes: 250,000 × 100 = 25,000,000. Extra money from
        // doubles and splits raises the numerator's stake total but not the base. That keeps the
        // figure comparable with the DP's per-hand edge.
        double edgePercent = 100.0 * (totalStaked - totalPaid) / (double) (rounds * stake);
        helper.assertTrue(edgePercent > 0.0 && edgePercent < 1.3,
                "simulated blackjack edge " + edgePercent + "% outside (0.0, 1.3) - engine or strategy broken");
        helper.succeed();
    }

    /** Plays one basic-strategy decision for the active hand: 1 = hit, 2 = double, 3 = split, else stand. */
    private static void playOneDecision(Player player, BlackjackBlockEntity.Hand hand, RandomSource random) {
        List<Integer> active = hand.hands.get(hand.activeHand);
        // The dealer's first card is the up card that the strategy reads.
        int up = BlackjackGame.value(hand.dealer.get(0));
        // Only a two-card hand gets the full choice of actions. This includes a fresh split hand,
        // where canSplit decides whether a resplit is offered. After a hit, only hit or stand
        // remain.
        if (active.size() == 2) {
            boolean canSplit = BlackjackGame.canSplit(hand);
            int action = BlackjackMath.chooseAction(BlackjackGame.value(active.get(0)),
                    BlackjackGame.value(active.get(1)), up, canSplit, true);
            switch (action) {
                case BlackjackMath.HIT -> BlackjackGame.hit(player, hand, random);
                case BlackjackMath.DOUBLE -> BlackjackGame.doubleDown(player, hand, random);
                case BlackjackMath.SPLIT -> BlackjackGame.split(player, hand, random);
                default -> BlackjackGame.stand(player, hand, random);
            }
        } else {
            int action = BlackjackMath.chooseHitStand(BlackjackGame.total(active),
                    BlackjackGame.soft(active), up);
            if (action == BlackjackMath.HIT) BlackjackGame.hit(player, hand, random);
            else BlackjackGame.stand(player, hand, random);
        }
    }

    /** Hand valuation and the dealer's stand-on-soft-17 rule. */
    @GameTest(template = "empty")
    public static void blackjackDealerRules(GameTestHelper helper) {
        helper.assertTrue(BlackjackGame.total(cards(1, 1)) == 12, "A,A must total 12");
        helper.assertTrue(BlackjackGame.soft(cards(1, 1)), "A,A must be soft");
        helper.assertTrue(BlackjackGame.total(cards(1, 13)) == 21, "A,K must total 21");
        helper.assertTrue(BlackjackGame.isBlackjack(cards(1, 13)), "A,K is blackjack");
        helper.assertTrue(!BlackjackGame.isBlackjack(cards(1, 5, 5)), "three-card 21 is not blackjack");
        // The demotion rule: A+5+A is soft 17 — an ace demotes only when it must.
        helper.assertTrue(BlackjackGame.total(cards(1, 5, 1)) == 17
                && BlackjackGame.soft(cards(1, 5, 1)), "A,5,A must be SOFT 17");
        helper.assertTrue(BlackjackGame.total(cards(1, 5, 1, 10)) == 17
                && !BlackjackGame.soft(cards(1, 5, 1, 10)), "A,5,A,10 must be hard 17");
        // S17: the dealer stands on A,6.
        List<Integer> dealer = cards(1, 6);
        // No cards are scripted, so the dealer standing on soft 17 must draw nothing from it.
        var noDraw = new ScriptedRandom();
        BlackjackGame.dealerPlay(dealer, noDraw);
        helper.assertTrue(dealer.size() == 2, "dealer must STAND on soft 17");
        // Hard 16 draws one card to 21 and STOPS.
        dealer = cards(10, 6);
        var oneDraw = new ScriptedRandom().card(5);
        BlackjackGame.dealerPlay(dealer, oneDraw);
        helper.assertTrue(dealer.size() == 3 && BlackjackGame.total(dealer) == 21,
                "dealer must hit hard 16 and stop at 21");
        // Checks that the dealer stops at 21 rather than drawing once more.
        helper.assertTrue(oneDraw.exhausted(), "dealer must draw exactly one card there");
        // Soft 16 draws a 10 (now hard 16), then a 4, and stands on hard 20.
        dealer = cards(1, 5);
        var twoDraws = new ScriptedRandom().card(10).card(4);
        BlackjackGame.dealerPlay(dealer, twoDraws);
        // A,5 is soft 16. The 10 forces the ace down to 1, giving hard 16, so the dealer draws
        // again: 16 + 4 = 20 from four cards.
        helper.assertTrue(BlackjackGame.total(dealer) == 20 && dealer.size() == 4,
                "soft 16 must ride A-demotion to hard 20, drew " + dealer.size() + " total " + BlackjackGame.total(dealer));
        helper.succeed();
    }

    /** Every money edge of blackjack through the real deal path with scripted cards — natural at 3:2,
     *  dealer blackjack, push, won double, split settlement, split aces — plus the rule that refused
     *  deals and doubles move nothing, and that a live round survives an NBT round trip. */
    @GameTest(template = "empty")
    public static void blackjackMoneyRules(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var wallet = Highroller.WALLET;
        long stake = 101; // odd on purpose: 3:2 must floor, never over-pay

        // Natural at 3:2: A,K vs 5,9 — the hand settles at the deal.
        wallet.credit(player, 10_000);
        // Script order is the player's two cards, then the dealer's two, then any draws. Here that
        // gives A,K against 5,9.
        var hand = BlackjackGame.deal(player, stake, new ScriptedRandom().card(1).card(13).card(5).card(9));
        helper.assertTrue(hand != null && hand.phase == 2, "natural must settle at the deal");
        helper.assertTrue(hand.outcomes[0] == 4, "A,K must be blackjack");
        // With stake 101, 101 × 3 / 2 = 303 / 2 floors to 151. The payout is 101 + 151 = 252,
        // which returns the stake with the profit.
        helper.assertTrue(hand.payout == stake + stake * 3 / 2, "3:2 on 101 must pay 151 profit, got " + hand.payout);
        helper.assertTrue(wallet.balance(player) == 10_000 + 151, "blackjack must net +151");

        // Dealer blackjack ends the hand at once and takes the stake.
        long before = wallet.balance(player);
        // Cards 5,9 go to the player and A,K to the dealer. Outcome 6 marks the dealer natural.
        hand = BlackjackGame.deal(player, stake, new ScriptedRandom().card(5).card(9).card(1).card(13));
        helper.assertTrue(hand.phase == 2 && hand.outcomes[0] == 6,
                "dealer natural must end the hand before decisions");
        helper.assertTrue(wallet.balance(player) == before - stake, "dealer blackjack takes the stake only");

        // Twin naturals push: the whole stake comes back, net zero.
        before = wallet.balance(player);
        hand = BlackjackGame.deal(player, stake, new ScriptedRandom().card(13).card(1).card(1).card(10));
        helper.assertTrue(hand.outcomes[0] == 3, "twin naturals must push");
        helper.assertTrue(wallet.balance(player) == before, "a push must move nothing");

        // Double won: 6,5 vs 9,4 doubles into a 10 → 21 beats the dealer's 17 (9,4,4).
        before = wallet.balance(player);
        // The cards are 6,5 for the player and 9,4 for the dealer. The double draws the 10, making
        // 21. The dealer then draws the 4 to reach 17 and stands.
        var script = new ScriptedRandom().card(6).card(5).card(9).card(4).card(10).card(4);
        hand = BlackjackGame.deal(player, stake, script);
        helper.assertTrue(hand.phase == 1, "11 vs 9 is a decision");
        helper.assertTrue(BlackjackGame.doubleDown(player, hand, script), "funded double must succeed");
        helper.assertTrue(hand.phase == 2, "double is one card then done");
        // The doubled stake is 202, and a win returns twice that: 404 = 4 × 101.
        helper.assertTrue(hand.doubled[0] && hand.payout == stake * 4, "won double must return 4 stakes, got " + hand.payout);
        helper.assertTrue(wallet.balance(player) == before + stake * 2, "won double nets +2 stakes");

        // Split + settlement both ways: 8,8 vs 7,10 → split; the first hand takes a 3 and stands on 11
        // (loses to the dealer's 17), the second takes a 10 and stands on 18 (wins).
        before = wallet.balance(player);
        // After the split, each 8 takes one card in order: 3 makes 11, and 10 makes 18. The
        // dealer's 7,10 is already 17, so the dealer draws nothing.
        script = new ScriptedRandom().card(8).card(8).card(7).card(10).card(3).card(10);
        hand = BlackjackGame.deal(player, stake, script);
        helper.assertTrue(BlackjackGame.split(player, hand, script), "funded split must succeed");
        helper.assertTrue(hand.hands.size() == 2, "split must make two hands");
        BlackjackGame.stand(player, hand, script);
        BlackjackGame.stand(player, hand, script);
        helper.assertTrue(hand.phase == 2, "both stands must resolve");
        helper.assertTrue(hand.outcomes[0] == 2
                && hand.outcomes[1] == 1, "11 loses to 17, 18 beats 17");
        // Each split hand carries its own 101. The winning hand returns 202 and the losing one
        // returns nothing, so the pair nets zero.
        helper.assertTrue(hand.payout == stake * 2, "one win one loss on split pays 2 stakes back");
        helper.assertTrue(wallet.balance(player) == before, "split wash must net zero");

        // Split aces: two hands, one card each, automatic stand.
        script = new ScriptedRandom().card(1).card(1).card(9).card(5).card(10).card(9).card(10);
        hand = BlackjackGame.deal(player, stake, script);
        helper.assertTrue(BlackjackGame.split(player, hand, script), "split aces");
        helper.assertTrue(hand.phase == 2, "split aces take one card each and end");
        helper.assertTrue(hand.payout == stake * 4, "both ace hands beat a busted dealer");

        // A player with exactly one stake can deal but not double, and a refused action changes nothing.
        Player broke = helper.makeMockPlayer(GameType.SURVIVAL);
        wallet.credit(broke, stake); // exactly enough for the stake, and not one credit more
        script = new ScriptedRandom().card(6).card(5).card(9).card(4);
        hand = BlackjackGame.deal(broke, stake, script);
        helper.assertTrue(hand != null && wallet.balance(broke) == 0, "deal took the only stake");
        // Doubling would need another 101, and the balance is 0.
        helper.assertTrue(!BlackjackGame.doubleDown(broke, hand, script), "unfunded double must fail");
        helper.assertTrue(hand.phase == 1 && hand.hands.get(0).size() == 2
                && !hand.doubled[0], "failed double must leave the hand untouched and playable");
        // No cards are scripted, so the deal is refused on funds before any card is needed.
        helper.assertTrue(BlackjackGame.deal(broke, stake, new ScriptedRandom()) == null, "underfunded deal must not happen");
        helper.assertTrue(wallet.balance(broke) == 0, "failed deal must take nothing");

        // A live round survives a save and reload of the table.
        BlackjackBlockEntity table = freshTable();
        script = new ScriptedRandom().card(10).card(6).card(9).card(4);
        var live = BlackjackGame.deal(player, stake, script);
        table.setRound(player.getUUID(), live);
        var saved = table.saveWithoutMetadata(helper.getLevel().registryAccess());
        var reloaded = freshTable();
        reloaded.loadWithComponents(saved, helper.getLevel().registryAccess());
        var restored = reloaded.roundFor(player.getUUID());
        // The lists are compared by equals, so the cards and their order must match exactly.
        helper.assertTrue(restored != null && restored.phase == 1
                && restored.stake == stake && restored.hands.get(0).equals(live.hands.get(0))
                && restored.dealer.equals(live.dealer), "a live hand must survive an NBT round trip exactly");
        helper.succeed();
    }

    private static List<Integer> cards(int... ranks) {
        List<Integer> out = new ArrayList<>();
        for (int r : ranks) out.add(r);
        return out;
    }

    // ---- baccarat -------------------------------------------------------------------------------------

    /** Enumerates every baccarat value combination for the two hands and their third cards, weighted by
     *  how many ranks carry each value, and checks the three bets' house edges against published figures. */
    @GameTest(template = "empty")
    public static void baccaratExactEV(GameTestHelper helper) {
        long win = 0, lose = 0, tie = 0, total = 0;
        for (int p1 = 0; p1 <= 9; p1++)
            for (int p2 = 0; p2 <= 9; p2++)
                for (int b1 = 0; b1 <= 9; b1++)
                    for (int b2 = 0; b2 <= 9; b2++)
                        for (int p3 = 0; p3 <= 9; p3++)
                            for (int b3 = 0; b3 <= 9; b3++) {
                                // Each card is weighted by the ranks that carry its value, out of
                                // 13, with the cards drawn independently. The six weights multiply
                                // to a total of 13^6 = 4,826,809. Third cards are enumerated even
                                // when a side stands. An ignored card scales every outcome by the
                                // same 13, so the ratios are unchanged.
                                long weight = (long) w(p1) * w(p2) * w(b1) * w(b2) * w(p3) * w(b3);
                                // The result is read as r[0] = player total and r[1] = banker
                                // total; the tableau cases also read r[2] and r[3] as draw flags.
                                int[] r = BaccaratGame.tableau(p1, p2, b1, b2, p3, b3);
                                if (r[0] > r[1]) win += weight;
                                else if (r[0] < r[1]) lose += weight;
                                else tie += weight;
                                total += weight;
                            }
        // A tie pushes the player and banker bets. That is why tw is absent from their edges.
        double pw = win / (double) total, bw = lose / (double) total, tw = tie / (double) total;
        assertClose(helper, 100.0 * (bw - pw), 1.2281, "player bet edge");
        // The banker bet wins 0.95 after the 5% commission and loses 1 when the player wins.
        assertClose(helper, 100.0 * (pw - bw * 0.95), 1.064, "banker bet edge");
        // The tie bet wins 8 and loses 1 on either non-tie result.
        assertClose(helper, 100.0 * (pw + bw - tw * 8.0), 14.117, "tie bet edge");
        helper.succeed();
    }

    /** Ranks per baccarat value: 10, J, Q and K all count zero, every other value is a single rank. */
    private static int w(int value) { return value == 0 ? 4 : 1; }

    private static void assertClose(GameTestHelper h, double actual, double expected, String what) {
        h.assertTrue(Math.abs(actual - expected) < 0.005,
                what + " " + actual + "% drifted from published " + expected + "%");
    }

    /** Branches of the drawing table, checked through the real {@link BaccaratGame#tableau}. The banker's
     *  third-card rule gets a stand and a draw case for each of the banker totals 3 to 6. */
    @GameTest(template = "empty")
    public static void baccaratTableauCases(GameTestHelper helper) {
        record Case(int p1, int p2, int b1, int b2, int p3, int b3,
                    int player, int banker, int pDrew, int bDrew, String what) {}
        Case[] cases = {
                new Case(4, 4, 2, 3, 9, 9, 8, 5, 0, 0, "player natural 8: both stand"),
                new Case(2, 3, 4, 5, 9, 9, 5, 9, 0, 0, "banker natural 9: both stand"),
                new Case(3, 4, 2, 3, 9, 4, 7, 9, 0, 1, "player stands 7, banker 5 draws"),
                new Case(3, 3, 2, 4, 9, 9, 6, 6, 0, 0, "player stands 6, banker stands 6"),
                // The banker third-card table, on both sides of each draw boundary.
                new Case(1, 1, 1, 2, 8, 9, 0, 3, 1, 0, "banker 3 STANDS against player third 8"),
                new Case(1, 1, 1, 2, 7, 5, 9, 8, 1, 1, "banker 3 draws against player third 7"),
                new Case(1, 1, 1, 3, 1, 9, 3, 4, 1, 0, "banker 4 stands against player third 1"),
                new Case(1, 1, 1, 3, 2, 5, 4, 9, 1, 1, "banker 4 draws against player third 2"),
                new Case(1, 1, 2, 3, 3, 9, 5, 5, 1, 0, "banker 5 stands against player third 3"),
                new Case(1, 1, 2, 3, 4, 4, 6, 9, 1, 1, "banker 5 draws against player third 4"),
                new Case(1, 1, 2, 4, 5, 9, 7, 6, 1, 0, "banker 6 stands against player third 5"),
                new Case(1, 1, 2, 4, 6, 3, 8, 9, 1, 1, "banker 6 draws against player third 6"),
                new Case(1, 1, 3, 4, 6, 9, 8, 7, 1, 0, "banker 7 always stands"),
                // A banker total of 2 draws whatever the player's third card.
                new Case(1, 1, 1, 1, 5, 9, 7, 1, 1, 1, "banker 2 always draws"),
                new Case(4, 5, 4, 5, 9, 9, 9, 9, 0, 0, "twin naturals tie"),
                // Totals are taken modulo ten.
                new Case(1, 2, 5, 5, 9, 8, 2, 8, 1, 1, "modulo ten: 3+9=2, banker 0 draws to 8"),
        };
        for (Case c : cases) {
            int[] r = BaccaratGame.tableau(c.p1(), c.p2(), c.b1(), c.b2(), c.p3(), c.b3());
            helper.assertTrue(r[0] == c.player() && r[1] == c.banker() && r[2] == c.pDrew() && r[3] == c.bDrew(),
                    c.what() + ": got player " + r[0] + " banker " + r[1] + " pDrew " + r[2] + " bDrew " + r[3]);
        }
        helper.succeed();
    }

    /** Payouts through the real coup path: banker commission floors on odd stakes, a tie pushes the
     *  player bet and pays the tie bet 8:1, an unfundable coup takes nothing, and a long run of coups
     *  conserves money and lands in the expected RTP band. */
    @GameTest(template = "empty")
    public static void baccaratMoneyRules(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var wallet = Highroller.WALLET;
        wallet.credit(player, 10_000);

        // Banker win at 100: K,Q (0) vs the banker's natural 8; the commission is exactly 5.
        var script = new ScriptedRandom().card(13).card(12).card(4).card(4).card(2).card(2);
        var coup = BaccaratGame.resolve(player, 1, 100, script).orElseThrow();
        helper.assertTrue(coup.outcome() == 2, "K+Q vs natural 8 must be a banker win");
        // 100 + 100 × 0.95 = 195.
        helper.assertTrue(coup.payout() == 195, "banker win at 100 must return 195, got " + coup.payout());
        helper.assertTrue(wallet.balance(player) == 10_000 - 100 + 195, "banker credit must land");

        // Banker win at 101: the commission floors in the house's favour.
        long before = wallet.balance(player);
        script = new ScriptedRandom().card(13).card(12).card(4).card(4).card(2).card(2);
        coup = BaccaratGame.resolve(player, 1, 101, script).orElseThrow();
        // 101 × 0.95 = 95.95 floors to 95, and 101 + 95 = 196.
        helper.assertTrue(coup.payout() == 196, "odd-stake commission must floor, got " + coup.payout());
        helper.assertTrue(wallet.balance(player) == before + 196 - 101, "floored commission must net +95");

        // Tie: player 8 vs banker 8 — the player bet pushes, the tie bet pays 8:1.
        before = wallet.balance(player);
        // K,8 against 3,5 is 8 against 8, two naturals and a tie.
        script = new ScriptedRandom().card(13).card(8).card(3).card(5).card(2).card(2);
        coup = BaccaratGame.resolve(player, 0, 500, script).orElseThrow();
        helper.assertTrue(coup.outcome() == 3 && coup.payout() == 500,
                "a tie must push the player bet");
        helper.assertTrue(wallet.balance(player) == before, "a push must move nothing");

        script = new ScriptedRandom().card(13).card(8).card(3).card(5).card(2).card(2);
        coup = BaccaratGame.resolve(player, 2, 500, script).orElseThrow();
        // 500 + 8 × 500 = 4,500 returned. Added to the earlier push, the net since before is
        // +4,000.
        helper.assertTrue(coup.payout() == 500 + 500 * 8, "tie bet must pay 8:1 plus stake");
        helper.assertTrue(wallet.balance(player) == before + 4_000, "tie credit must land");

        // An unfundable coup takes nothing.
        var broke = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.assertTrue(BaccaratGame.resolve(broke, 0, 100, new ScriptedRandom()).isEmpty(),
                "underfunded coup must not happen");
        helper.assertTrue(wallet.balance(broke) == 0, "failed debit must take nothing");

        // Conservation + RTP over many coups, cycling through all three bets.
        var grinder = helper.makeMockPlayer(GameType.SURVIVAL);
        var random = RandomSource.create(765130L);
        int coups = 150_000;
        long stake = 1000;
        // This equals coups × stake (150,000 × 1,000). Even a run of only losses cannot underfund
        // a debit.
        long start = 150_000_000L;
        wallet.credit(grinder, start);
        long totalPaid = 0;
        for (int i = 0; i < coups; i++) {
            // Bet 0 is the player bet, 1 the banker bet and 2 the tie bet. i % 3 spreads the coups
            // evenly across them.
            Optional<BaccaratGame.Coup> r = BaccaratGame.resolve(grinder, i % 3, stake, random);
            helper.assertTrue(r.isPresent(), "bankroll was sized so no debit may fail");
            totalPaid += r.get().payout();
        }
        helper.assertTrue(wallet.balance(grinder) == start - coups * stake + totalPaid,
                "money leaked through the baccarat table");
        double rtp = 100.0 * totalPaid / (coups * stake);
        // The mean of the three exact edges is about (1.23 + 1.06 + 14.12) / 3 ≈ 5.47%, an RTP
        // near 94.5%. The band allows for the tie bet's high variance.
        helper.assertTrue(rtp > 92.5 && rtp < 96.5,
                "simulated baccarat RTP " + rtp + "% outside [92.5, 96.5] cycling all three bets");
        helper.succeed();
    }

    // ---- video poker ----------------------------------------------------------------------------------

    /** The evaluator counted over all C(52,5) = 2,598,960 hands and checked against the known category
     *  distribution, then the default paytable checked against the 8/5 pays. */
    @GameTest(template = "empty")
    public static void videoPokerEvaluatorExact(GameTestHelper helper) {
        long[] counts = new long[10];
        Integer[] hand = new Integer[5];
        // Strictly increasing indices a < b < c < d < e visit each five-card set once. That makes
        // C(52,5) = 2,598,960 evaluations, with each index converted through toCard.
        for (int a = 0; a < 48; a++) { hand[0] = toCard(a);
            for (int b = a + 1; b < 49; b++) { hand[1] = toCard(b);
                for (int c = b + 1; c < 50; c++) { hand[2] = toCard(c);
                    for (int d = c + 1; d < 51; d++) { hand[3] = toCard(d);
                        for (int e = d + 1; e < 52; e++) { hand[4] = toCard(e);
                            counts[VideoPokerGame.evaluate(Arrays.asList(hand))]++;
                        }}}}}
        // The counts are indexed by category, with 9 being the royal. Their sum is 2,598,960, so
        // every hand must land in exactly one category.
        long[] expected = {2_062_860, 337_920, 123_552, 54_912, 10_200, 5_108, 3_744, 624, 36, 4};
        for (int cat = 0; cat < 10; cat++) {
            helper.assertTrue(counts[cat] == expected[cat],
                    VideoPokerGame.CAT_NAMES[cat] + " count " + counts[cat] + " != " + expected[cat]);
        }
        // The default paytable must be the 8/5 row.
        var table = VideoPokerGame.paytable();
        // This is a reference comparison; the default must be that exact constant.
        helper.assertTrue(table == VideoPokerGame.Paytable.P8_5, "default paytable must be 8/5");
        // Index 6 pays 8 and index 5 pays 5, the two pays that give the 8/5 table its name. All
        // pays are per unit stake.
        int[] pays = {0, 1, 2, 3, 4, 5, 8, 25, 50, 800};
        for (int cat = 0; cat < 10; cat++) {
            helper.assertTrue(table.pay(cat) == pays[cat],
                    "8/5 pay for " + VideoPokerGame.CAT_NAMES[cat] + " must be " + pays[cat]);
        }
        helper.succeed();
    }

    /** Maps a 0..51 deck index to the card encoding: suit in the high nibble, rank 1..13 in the low one. */
    private static int toCard(int idx) { return (idx / 13) * 16 + (idx % 13) + 1; }

    /** Many hands played with the simple hold strategy: the wallet must balance exactly and the RTP must
     *  land in a band below the 8/5 table's optimal return. */
    @GameTest(template = "empty")
    public static void videoPokerSimulatedRtp(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var wallet = Highroller.WALLET;
        var random = RandomSource.create(232611565L);
        int hands = 300_000;
        long stake = 100;
        // Each hand debits only the one stake. Draws take nothing more, so this bankroll covers
        // every deal.
        long start = stake * hands; // exactly one stake per hand, never a shortfall
        wallet.credit(player, start);
        long totalPaid = 0;
        for (int i = 0; i < hands; i++) {
            var round = VideoPokerGame.deal(player, stake, random);
            helper.assertTrue(round != null, "bankroll was sized so no deal may fail (hand " + i + ")");
            boolean[] holds = VideoPokerSimpleStrategy.holds(round.cards);
            System.arraycopy(toBooleanCopy(holds), 0, round.held, 0, 5);
            VideoPokerGame.draw(player, round, random);
            totalPaid += round.payout;
        }
        helper.assertTrue(wallet.balance(player) == start - hands * stake + totalPaid,
                "money leaked through the video poker machine");
        double rtp = 100.0 * totalPaid / (hands * stake);
        helper.assertTrue(rtp > 94.0 && rtp < 99.5,
                "simulated video poker RTP " + rtp + "% outside [94.0, 99.5] on the 8/5 table");
        helper.succeed();
    }

    /** Copy of the strategy mask before it goes into the round's held[]. */
    private static boolean[] toBooleanCopy(boolean[] src) {
        return src.clone();
    }

    // ---- roulette -----------------------------------------------------------------------------------------

    /** All 49 bet types settle against every one of the 37 results — 1813 settlements. Each bet type must
     *  return exactly 36000 over the 37000 staked across the wheel. */
    @GameTest(template = "empty")
    public static void rouletteExactEV(GameTestHelper helper) {
        long stake = 1000;
        // settle works on UUIDs alone, so no player entity is needed.
        UUID who = UUID.randomUUID();
        for (int type = 0; type < 49; type++) {
            long returned = 0;
            for (int number = 0; number <= 36; number++) {
                Map<UUID, Long> credits = RouletteGame.settle(
                        List.of(new RouletteGame.Bet(who, type, stake)), number);
                // A losing spin has no entry for the bettor and counts as 0.
                returned += credits.getOrDefault(who, 0L);
            }
            // Each type must pay back 36 stakes across the 37 numbers, a house edge of 1/37 on
            // every bet.
            helper.assertTrue(returned == 36 * stake,
                    RouletteGame.typeName(type) + " must return exactly 36000 per 37000 staked, got " + returned);
        }
        helper.succeed();
    }

    /** The full round on one table: betting window, limits, clearing, countdown, NBT round trip
     *  mid-countdown, spin and settlement, the owed ledger, reopening, and a spin on zero. */
    @GameTest(template = "empty")
    public static void rouletteRoundLifecycle(GameTestHelper helper) {
        var alice = helper.makeMockPlayer(GameType.SURVIVAL);
        var bob = helper.makeMockPlayer(GameType.SURVIVAL);
        var wallet = Highroller.WALLET;
        wallet.credit(alice, 10_000);
        wallet.credit(bob, 10_000);
        var table = new RouletteBlockEntity(BlockPos.ZERO, ModBlocks.ROULETTE_TABLE.get().defaultBlockState());
        helper.assertTrue(table.phase() == 0, "fresh table must be idle");

        // Betting: first bet opens the window, escrow holds, limits enforced, clear refunds.
        helper.assertTrue(table.placeBet(alice, 17, 1000), "alice straight-17");
        helper.assertTrue(table.phase() == 1 && table.ticksLeft() > 0,
                "first bet must open the betting window");
        helper.assertTrue(wallet.balance(alice) == 9_000, "bet must debit on placement");
        // Both the table limit and the 9,000 balance rule out a 200,000 bet, so the assertion only
        // shows that it is refused.
        helper.assertTrue(!table.placeBet(alice, 37, 200000), "bet beyond the table limit must be rejected");
        helper.assertTrue(wallet.balance(alice) == 9_000, "rejected bet must take nothing");
        helper.assertTrue(table.clearBets(alice) == 1000, "clear must refund the escrow");
        helper.assertTrue(wallet.balance(alice) == 10_000 && table.tablePot() == 0, "cleared felt must hold no money");

        // The full round: bets → countdown → (simulated reload!) → spin → settle → reopen.
        table.placeBet(alice, 37, 1000);  // red: wins
        table.placeBet(alice, 32, 100);   // straight-32: wins at 35:1
        table.placeBet(bob, 44, 500);     // dozen: loses
        helper.assertTrue(table.tablePot() == 1600, "the pot is everyone's escrow");

        int clock = table.ticksLeft();
        // One tick before saving, so the saved countdown differs from its starting value.
        table.serverTick(helper.getLevel());
        helper.assertTrue(table.ticksLeft() == clock - 1, "the countdown must tick");

        CompoundTag saved = table.saveWithoutMetadata(helper.getLevel().registryAccess());
        RouletteBlockEntity reloaded = new RouletteBlockEntity(BlockPos.ZERO,
                ModBlocks.ROULETTE_TABLE.get().defaultBlockState());
        reloaded.loadWithComponents(saved, helper.getLevel().registryAccess());
        helper.assertTrue(reloaded.tablePot() == 1600 && reloaded.phase() == 1
                && reloaded.ticksLeft() == table.ticksLeft(), "a live round must survive NBT, countdown and all");

        long aliceBefore = wallet.balance(alice);
        // spinWith forces the result, so the payouts below are deterministic.
        table.spinWith(helper.getLevel(), 32);
        helper.assertTrue(table.phase() == 2 && table.lastNumber() == 32,
                "spin must settle and show the number");
        helper.assertTrue(table.tablePot() == 0, "settled felt must be clear");
        // Red pays 1:1, so 1,000 returns 2,000. The straight pays 35:1, so 100 returns 3,600.
        // Alice is due 5,600 in total.
        long aliceDue = 1000 * 2 + 100 * 36; // red win 2000 + straight win 3600 (stakes included)
        // If the balance is unchanged, the whole amount must sit in the owed ledger. Otherwise all
        // of it must have been credited. A split between the two fails either branch.
        helper.assertTrue(wallet.balance(alice) == aliceBefore ? table.owedTo(alice.getUUID()) == aliceDue
                : wallet.balance(alice) == aliceBefore + aliceDue,
                "red+straight on 32 must pay " + aliceDue + " (credited or owed)");
        helper.assertTrue(table.owedTo(bob.getUUID()) == 0, "a lost dozen is the house's");

        // The owed ledger survives a reload too.
        saved = table.saveWithoutMetadata(helper.getLevel().registryAccess());
        reloaded = new RouletteBlockEntity(BlockPos.ZERO, ModBlocks.ROULETTE_TABLE.get().defaultBlockState());
        reloaded.loadWithComponents(saved, helper.getLevel().registryAccess());
        helper.assertTrue(reloaded.owedTo(alice.getUUID()) == table.owedTo(alice.getUUID()),
                "the owed ledger must survive NBT");

        // Reopen after the result display, then spin on zero.
        for (int i = 0; i < 101; i++) table.serverTick(helper.getLevel());
        helper.assertTrue(table.phase() == 0, "the table must reopen after the result display");
        wallet.credit(bob, 1000); // top up for the second round's felt
        long bobBefore = wallet.balance(bob);
        table.placeBet(bob, 38, 500);
        table.placeBet(bob, 40, 500);
        table.spinWith(helper.getLevel(), 0);
        // Both 500 bets were debited at placement. On zero both lose, nothing is credited and
        // nothing is owed.
        helper.assertTrue(wallet.balance(bob) == bobBefore - 1000 && table.owedTo(bob.getUUID()) == 0,
                "green zero must take every outside bet");
        helper.succeed();
    }

    /** Video poker money flow through the real {@link VideoPokerGame} path with {@link ScriptedRandom}:
     *  a royal at 800x, draws that skip cards already in the hand, an unfundable deal that takes nothing,
     *  and a live hold-phase round that survives an NBT round trip. */
    @GameTest(template = "empty")
    public static void videoPokerMoneyRules(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var wallet = Highroller.WALLET;
        long stake = 100;
        wallet.credit(player, 1_000);

        // Royal flush at 800x: hold 10,J,Q,K and draw the ace.
        var script = new ScriptedRandom().feed(9, 10, 11, 12, 13);
        var round = VideoPokerGame.deal(player, stake, script);
        helper.assertTrue(round != null && wallet.balance(player) == 900, "deal must debit the stake");
        for (int i = 0; i < 4; i++) round.held[i] = true; // the fifth card is redrawn
        // Index 0 is the first suit's ace, which completes ten to ace in one suit.
        script.feed(0);
        VideoPokerGame.draw(player, round, script);
        helper.assertTrue(round.category == 9,
                "10-J-Q-K-A suited must be a royal, got " + VideoPokerGame.CAT_NAMES[round.category]);
        helper.assertTrue(round.payout == stake * 800, "royal must pay 800x");
        helper.assertTrue(wallet.balance(player) == 900 + round.payout, "royal credit must land");

        // The draw skips cards already in the hand.
        script = new ScriptedRandom().feed(0, 1, 2, 3, 4);
        round = VideoPokerGame.deal(player, stake, script);
        // The first five fed values are the dealt cards, including the discarded one. The expected
        // 6 is toCard(5), so the draw must pass over all five.
        script.feed(0, 1, 2, 3, 4, 5);
        round.held[0] = round.held[1] = round.held[2] = round.held[3] = true;
        VideoPokerGame.draw(player, round, script);
        helper.assertTrue(round.cards[4] == 6,
                "draw must skip cards already in the hand, got " + round.cards[4]);

        // An unfundable deal takes nothing.
        var broke = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.assertTrue(VideoPokerGame.deal(broke, stake, new ScriptedRandom()) == null, "underfunded deal must not happen");
        helper.assertTrue(wallet.balance(broke) == 0, "failed deal must take nothing");

        // A live hold-phase round survives a save and reload of the machine.
        var table = new VideoPokerBlockEntity(BlockPos.ZERO, ModBlocks.VIDEO_POKER.get().defaultBlockState());
        script = new ScriptedRandom().feed(20, 21, 22, 23, 24);
        round = VideoPokerGame.deal(player, stake, script);
        // held[0] stays false as a control, so a reload that set every flag would fail.
        round.held[1] = round.held[3] = true;
        table.setRound(player.getUUID(), round);
        CompoundTag saved = table.saveWithoutMetadata(helper.getLevel().registryAccess());
        var reloaded = new VideoPokerBlockEntity(BlockPos.ZERO, ModBlocks.VIDEO_POKER.get().defaultBlockState());
        reloaded.loadWithComponents(saved, helper.getLevel().registryAccess());
        var restored = reloaded.roundFor(player.getUUID());
        helper.assertTrue(restored != null && restored.phase == 1 && restored.stake == stake
                && Arrays.equals(restored.cards, round.cards)
                && restored.held[1] && restored.held[3] && !restored.held[0], "a live hold-phase round must survive NBT exactly");
        helper.succeed();
    }
}
