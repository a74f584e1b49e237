package com.calletix.highroller.gametest;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModAttachments;
import com.calletix.highroller.ModBlocks;
import com.calletix.highroller.econ.DailyLoss;
import com.calletix.highroller.econ.LossCapWallet;
import com.calletix.highroller.econ.Wallet;
import com.calletix.highroller.keno.KenoGame;
import com.calletix.highroller.sicbo.SicBoGame;
import com.calletix.highroller.sweeper.SweeperBlockEntity;
import com.calletix.highroller.sweeper.SweeperGame;
import com.calletix.highroller.war.WarBlockEntity;
import com.calletix.highroller.war.WarGame;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Bonus-game contract tests for war, sic bo, creeper sweeper and keno, plus
 * the daily loss cap.
 *
 * <p>The pattern throughout is to drive each game against a
 * {@link ScriptedRandom} to check individual branches, compute exact expected
 * values where the outcome space is small, and run many rounds on one seeded
 * generator to check the simulated edge stays inside a band.
 */
@GameTestHolder("highroller")
@PrefixGameTestTemplate(false)
public class BonusGameTests {

    /**
     * Exact expected value of war for the always-war and always-surrender
     * strategies, with every rank drawn at 1/13. Going to war on a tie: a win
     * pays one unit, a second tie pays two units, a loss costs two units.
     * Surrendering on a tie loses half the stake. Pins the always-war house
     * edge at ~2.3669% and the always-surrender edge at ~3.8462%.
     */
    @GameTest(template = "empty")
    public static void warExactEV(GameTestHelper helper) {
        // Going to war on a tie: in the 169 war pairs the player wins 78, ties 13 and loses 78,
        // worth (78 + 2×13 − 2×78)/169 = −4/13 of a stake. At a 1/13 tie chance that is −4/169 ≈
        // −2.3669%. Non-tie pairs cancel by symmetry.
        double evWar = 0, evSurrender = 0; // per 1-unit first stake
        for (int pc = 0; pc < 13; pc++) {
            for (int dc = 0; dc < 13; dc++) {
                double w1 = 1.0 / 13 * (1.0 / 13); // both draws 1/13 under iid weights
                if (pc > dc) { evWar += w1; evSurrender += w1; }
                else if (pc < dc) { evWar -= w1; evSurrender -= w1; }
                else {
                    // Surrender costs 0.5 × 1/13 ≈ 3.8462% of the first stake, the
                    // always-surrender edge.
                    evSurrender -= 0.5 * w1; // surrender gives up half the stake
                    for (int p2 = 0; p2 < 13; p2++) {
                        for (int d2 = 0; d2 < 13; d2++) {
                            // w1 already holds the tie pair's weight, so each of the 169 war pairs
                            // adds another factor of 1/169.
                            double w2 = w1 / 169.0; // the war pair, again 1/13 each
                            if (p2 > d2) evWar += w2;
                            else if (p2 == d2) evWar += 2 * w2;
                            else evWar -= 2 * w2;
                        }
                    }
                }
            }
        }
        // A 0.005 percentage-point tolerance absorbs floating-point error only; any pay-rule
        // change moves the edge far more.
        helper.assertTrue(Math.abs(-evWar * 100 - 2.3669) < 0.005,
                "always-war edge " + (-evWar * 100) + "% drifted from 2.3669");
        helper.assertTrue(Math.abs(-evSurrender * 100 - 3.8462) < 0.005,
                "always-surrender edge " + (-evSurrender * 100) + "% drifted from 3.8462");
        helper.succeed();
    }

    /** War's money rules, each branch pinned by a scripted deal. */
    @GameTest(template = "empty")
    public static void warMoneyRules(GameTestHelper helper) {
        Player p = helper.makeMockPlayer(GameType.SURVIVAL);
        Wallet wallet = Highroller.WALLET;
        wallet.credit(p, 10_000);

        // Win: ace over king pays 2x and nets +1 stake.
        long stake = 100;
        WarBlockEntity.Round round = WarGame.play(p, stake,
                new ScriptedRandom().card(1).card(13));
        helper.assertTrue(round.outcome == 1 && round.payout == 200,
                "ace must beat king for 2x");
        helper.assertTrue(wallet.balance(p) == 10_000 + stake, "win must net +1 stake");

        // Loss: two against a three.
        round = WarGame.play(p, stake, new ScriptedRandom().card(2).card(3));
        helper.assertTrue(round.outcome == 2 && round.payout == 0,
                "low card must lose the ante");

        // Tie then go to war and WIN it: 7 vs 7, then a higher player card.
        // Two bets ride, so the payout is 3 stakes and the net is +1 stake.
        long before = wallet.balance(p);
        // The script is consumed in order: play draws the first two cards, and the war pair is
        // appended to the same script before goToWar.
        ScriptedRandom r = new ScriptedRandom().card(7).card(7);
        round = WarGame.play(p, stake, r);
        helper.assertTrue(round.outcome == 3 && !round.done,
                "a tie must wait for the choice");
        r.card(10).card(4);
        helper.assertTrue(WarGame.goToWar(p, round, r), "funded war must fight");
        // Payout includes the stakes returned: two bets ride, so 300 back on 200 staked nets +100.
        helper.assertTrue(round.outcome == 4 && round.payout == 3 * stake,
                "war win must return 3 stakes, got " + round.payout);
        helper.assertTrue(wallet.balance(p) == before + stake, "war win nets +1 stake");

        // Tie then go to war and TIE again: the bonus returns 4 stakes.
        before = wallet.balance(p);
        r = new ScriptedRandom().card(9).card(9);
        round = WarGame.play(p, stake, r);
        r.card(5).card(5);
        WarGame.goToWar(p, round, r);
        helper.assertTrue(round.outcome == 5 && round.payout == 4 * stake,
                "double tie must pay the bonus: 4 stakes back");
        helper.assertTrue(wallet.balance(p) == before + 2 * stake, "double tie nets +2 stakes");

        // Tie then go to war and LOSE: both bets gone.
        before = wallet.balance(p);
        r = new ScriptedRandom().card(4).card(4);
        round = WarGame.play(p, stake, r);
        r.card(2).card(11); // low card under a high one
        WarGame.goToWar(p, round, r);
        helper.assertTrue(round.outcome == 6 && round.payout == 0,
                "a lost war takes both bets");
        helper.assertTrue(wallet.balance(p) == before - 2 * stake, "lost war nets -2 stakes");

        // Surrender pays half and floors odd stakes.
        before = wallet.balance(p);
        r = new ScriptedRandom().card(8).card(8);
        // An odd stake checks the rounding: 101 / 2 floors to 50, so the player loses 51.
        round = WarGame.play(p, 101, r);
        WarGame.surrender(p, round);
        helper.assertTrue(round.payout == 50, "surrender on 101 must floor to 50");
        helper.assertTrue(wallet.balance(p) == before - 51, "the house keeps the odd dollar");

        // Raising is real money: a broke player cannot go to war and the stand-off
        // stays live for the fallback branch.
        Player broke = helper.makeMockPlayer(GameType.SURVIVAL);
        wallet.credit(broke, 100);
        r = new ScriptedRandom().card(6).card(6);
        round = WarGame.play(broke, 100, r);
        // The ante took the whole 100, so the raise has nothing to debit.
        helper.assertTrue(wallet.balance(broke) == 0, "the ante took everything");
        helper.assertTrue(!WarGame.goToWar(broke, round, r),
                "unfunded raise must fail");
        // A refused raise must leave outcome 3 (tie, undecided) so surrender is still possible.
        helper.assertTrue(!round.done && round.outcome == 3,
                "a failed raise must leave the stand-off live");
        WarGame.surrender(broke, round);
        helper.assertTrue(wallet.balance(broke) == 50, "surrender must still pay half");

        // A live stand-off survives a reload mid-choice.
        WarBlockEntity table = new WarBlockEntity(BlockPos.ZERO, ModBlocks.WAR_TABLE.get().defaultBlockState());
        r = new ScriptedRandom().card(12).card(12);
        WarBlockEntity.Round live = WarGame.play(p, 100, r);
        table.setRound(p.getUUID(), live);
        // A round saved mid-choice and loaded into a fresh table entity must come back with the
        // same cards and stake.
        CompoundTag saved = table.saveWithoutMetadata(helper.getLevel().registryAccess());
        WarBlockEntity reloaded = new WarBlockEntity(BlockPos.ZERO, ModBlocks.WAR_TABLE.get().defaultBlockState());
        reloaded.loadWithComponents(saved, helper.getLevel().registryAccess());
        WarBlockEntity.Round restored = reloaded.roundFor(p.getUUID());
        helper.assertTrue(restored != null && !restored.done && restored.stake == 100
                        && restored.myCard == live.myCard && restored.dealerCard == live.dealerCard,
                "a pending war choice must survive NBT");
        helper.succeed();
    }

    /** Simulated rules end to end: always go to war. Pins the edge band. */
    @GameTest(template = "empty")
    public static void warSimulatedEdge(GameTestHelper helper) {
        Player p = helper.makeMockPlayer(GameType.SURVIVAL);
        Wallet wallet = Highroller.WALLET;

        // A fixed seed makes the band check repeatable, so a failure points at a rule change and
        // not at luck.
        RandomSource rng = RandomSource.create(5_920_237L);
        int rounds = 200_000;
        long stake = 100;
        // The worst case is two stakes every round, 200 × 200,000 = 40,000,000, so 60,000,000
        // keeps every ante and raise funded.
        long start = 60_000_000L;
        wallet.credit(p, start);
        long staked = 0, returned = 0;
        for (int i = 0; i < rounds; i++) {
            WarBlockEntity.Round round = WarGame.play(p, stake, rng);
            helper.assertTrue(round != null, "bankroll was sized so no ante may fail");
            long thisStake = stake;
            if (!round.done) {
                helper.assertTrue(WarGame.goToWar(p, round, rng), "raise must always be funded here");
                thisStake += stake;
            }
            staked += thisStake;
            returned += round.payout;
        }
        // Balance must equal start minus everything staked plus everything paid, or money was
        // created or lost outside the payouts.
        helper.assertTrue(wallet.balance(p) == start - staked + returned,
                "money leaked through the war table");
        // Edge measured against the first stakes only.
        double edge = 100.0 * (staked - returned) / ((double) stake * rounds);
        // Theory for the always-war strategy is ~2.367%.
        helper.assertTrue(edge > 1.5 && edge < 3.5,
                "simulated always-war edge " + edge + "% outside (1.5, 3.5)");
        helper.succeed();
    }

    /**
     * Every sic bo payout, checked to the cell: for each bet type we enumerate
     * all 216 outcomes of three dice and sum what the table returns, then
     * compare against the expected RTP of that bet. No bet delivers 100% - the
     * house always holds an edge.
     */
    @GameTest(template = "empty")
    public static void sicBoExactEV(GameTestHelper helper) {
        double[] expectRtp = new double[23];
        // Small and big each win 105 of the 216 throws at 1:1, so 105 × 2 / 216 = 97.2222%.
        expectRtp[0] = 97.2222;
        expectRtp[1] = 97.2222;
        // Any triple hits 6 of 216 throws and returns 31 stakes: 6 × 31 / 216 = 86.1111%.
        expectRtp[2] = 86.1111;
        // Specific triples hit 1 of 216 and return 181 stakes (180:1 plus the stake): 181/216 =
        // 83.7963%.
        for (int v = 0; v < 6; v++) expectRtp[3 + v] = 83.7963;
        // Edges for the fourteen total bets, indexed from type 9; the list is symmetric, so a
        // total and its mirror carry the same edge.
        double[] totalEdge = {15.2778, 13.8889, 16.6667, 9.7222, 12.5, 18.9815, 12.5, 12.5, 18.9815, 12.5, 9.7222,
                16.6667, 13.8889, 15.2778};
        for (int t = 0; t < 14; t++) {
            expectRtp[9 + t] = 100.0 - totalEdge[t];
        }

        long stake = 10_000;
        for (int type = 0; type < 23; type++) {
            long returned = 0;
            for (int a = 1; a <= 6; a++)
                for (int b = 1; b <= 6; b++)
                    for (int c = 1; c <= 6; c++)
                        if (SicBoGame.wins(type, a, b, c))
                            returned += stake * (SicBoGame.paysToOne(type) + 1);
            // Every one of the 216 ordered throws is equally likely, so dividing by 216 stakes
            // gives the exact RTP.
            double rtp = 100.0 * returned / (216.0 * stake);
            helper.assertTrue(Math.abs(rtp - expectRtp[type]) < 0.01,
                    SicBoGame.typeName(type) + " RTP " + rtp + "% drifted from " + expectRtp[type] + "%");
            helper.assertTrue(rtp < 100.0, SicBoGame.typeName(type) + " must favour the house");
        }
        helper.succeed();
    }

    /**
     * The end-to-end money path (triples kill small and big): 200k throws over
     * small and big should pay back ~97.2%. ScriptedRandom pins the triple
     * payouts, and broke players cannot roll.
     */
    @GameTest(template = "empty")
    public static void sicBoSimulatedRtp(GameTestHelper helper) {
        Player p = helper.makeMockPlayer(GameType.SURVIVAL);
        Wallet wallet = Highroller.WALLET;

        RandomSource rng = RandomSource.create(335_024L);
        int rolls = 200_000;
        long stake = 100;
        // Bankroll equals stake × rolls, so every debit is covered even if no roll ever pays.
        long start = stake * rolls;
        wallet.credit(p, start);
        long returned = 0;
        for (int i = 0; i < rolls; i++) {
            // Even rolls bet type 0 (small), odd rolls type 1 (big), half of each.
            Optional<SicBoGame.Roll> roll = SicBoGame.resolve(p, i % 2 == 0 ? 0 : 1,
                    stake, rng);
            helper.assertTrue(roll.isPresent(), "bankroll was sized so no debit may fail");
            returned += roll.get().payout();
        }
        helper.assertTrue(wallet.balance(p) == start - stake * rolls + returned,
                "money leaked through the sic bo table");
        double rtp = 100.0 * returned / ((double) stake * rolls);
        helper.assertTrue(rtp > 95.5 && rtp < 98.5,
                "simulated small/big RTP " + rtp + "% outside [95.5, 98.5]");

        // Scripted payout paths.
        Player scripted = helper.makeMockPlayer(GameType.SURVIVAL);
        wallet.credit(scripted, 1_000);
        // Judging by the assertion messages, feed values are face minus one here: 1,1,1 is triple
        // twos totalling 6, and 4,4,4 is triple fives.
        Optional<SicBoGame.Roll> trip = SicBoGame.resolve(scripted, 0,
                100, new ScriptedRandom().feed(1, 1, 1));
        helper.assertTrue(trip.isPresent() && trip.get().payout() == 0,
                "a triple must kill Small even at total 6");
        Optional<SicBoGame.Roll> anyTrip = SicBoGame.resolve(scripted, 2,
                10, new ScriptedRandom().feed(4, 4, 4));
        helper.assertTrue(anyTrip.get().payout() == 10 * 31, "any triple must pay 30:1 plus stake");
        Optional<SicBoGame.Roll> fives = SicBoGame.resolve(scripted, 7,
                10, new ScriptedRandom().feed(4, 4, 4));
        helper.assertTrue(fives.get().payout() == 10 * 181, "triple fives must pay 180:1 plus stake");

        Player broke = helper.makeMockPlayer(GameType.SURVIVAL);
        // This player was never credited, so the debit must be refused and nothing paid or taken.
        helper.assertTrue(SicBoGame.resolve(broke, 0, 100, new ScriptedRandom()).isEmpty(),
                "underfunded throw must not happen");
        helper.assertTrue(wallet.balance(broke) == 0, "failed debit must take nothing");
        helper.succeed();
    }

    /**
     * Every safe reveal plays at the configured step RTP - pinned by
     * recomputing each step's EV from the exact probability of surviving it
     * and its payout, across every creeper count and reveal depth.
     */
    @GameTest(template = "empty")
    public static void sweeperStepExactEV(GameTestHelper helper) {
        // A large stake keeps integer rounding in stepPayout far below the ±0.0005 tolerance.
        long stake = 1_000_000;
        int step = SweeperGame.stepRtpBasisPoints();
        helper.assertTrue(step == 9500, "config default step RTP must be 95.00%, got " + step);
        for (int creepers : SweeperGame.CREEPER_CHOICES) {
            // The loop stops while at least one safe tile remains, so safeLeft is never zero.
            for (int revealed = 0; revealed < 25 - creepers; revealed++) {
                int unrevealed = 25 - revealed;
                int safeLeft = unrevealed - creepers;
                // Expected step return as a fraction of the pot: a safe tile
                // (probability safeLeft/unrevealed) pays stepPayout.
                long payout = SweeperGame.stepPayout(stake, unrevealed, safeLeft, step);
                // A safe reveal happens with probability safeLeft/unrevealed and pays `payout`; a
                // creeper pays 0. At 3 creepers and 0 revealed that is 22/25 × payout / stake ≈
                // 0.95.
                double stepRtp = (double) safeLeft * payout / ((double) unrevealed * stake);
                helper.assertTrue(stepRtp > 0.9495 && stepRtp < 0.9505,
                        "step EV at " + creepers + " creepers, " + revealed + " revealed is " + stepRtp
                                + ", outside [0.9495, 0.9505]");
            }
        }
        helper.succeed();
    }

    /**
     * Simulated rules end to end: each seeded round reveals one tile and cashes
     * out if it was safe, and the overall return must land in the configured
     * band. Also pins bust, cash-out, a reloaded mid-sweep board and a fully
     * cleared board.
     */
    @GameTest(template = "empty")
    public static void sweeperSimulatedRtpAndRules(GameTestHelper helper) {
        Player p = helper.makeMockPlayer(GameType.SURVIVAL);
        Wallet wallet = Highroller.WALLET;
        SweeperBlockEntity be =
                new SweeperBlockEntity(
                        BlockPos.ZERO, ModBlocks.CREEPER_SWEEPER.get().defaultBlockState());

        RandomSource rng = RandomSource.create(206_498_788L);
        int rounds = 150_000;
        long stake = 1_000;
        // Bankroll equals stake × rounds, so every start is funded even if every reveal busts.
        long start = stake * rounds;
        wallet.credit(p, start);
        long returned = 0;
        for (int i = 0; i < rounds; i++) {
            SweeperBlockEntity.Run run = SweeperGame.start(p, stake, 5);
            helper.assertTrue(run != null, "bankroll was sized so no start may fail");
            be.setRun(p.getUUID(), run);
            // Tile index cycles through all 25 positions; a safe first reveal is always cashed
            // out, so each round is a one-step sweep.
            boolean safe = SweeperGame.reveal(run, i % 25, rng);
            if (safe) returned += SweeperGame.cashOut(p, be);
            else be.clearRun(p.getUUID());
        }
        helper.assertTrue(wallet.balance(p) == start - stake * rounds + returned,
                "money leaked through the sweeper");
        double rtp = 100.0 * returned / ((double) stake * rounds);
        helper.assertTrue(rtp > 94.0 && rtp < 96.0,
                "simulated one-step RTP " + rtp + "% outside [94, 96]");

        // Bust: one tile, one creeper, zero credit.
        long before = wallet.balance(p);
        SweeperBlockEntity.Run run = SweeperGame.start(p, 1_000, 5);
        be.setRun(p.getUUID(), run);
        boolean survived = SweeperGame.reveal(run, 7, new ScriptedRandom().feed(24));
        helper.assertTrue(!survived && run.pot == 0 && run.bustTile == 7,
                "a scripted creeper must take the pot");
        be.clearRun(p.getUUID());
        helper.assertTrue(wallet.balance(p) == before - 1_000, "bust must credit nothing");

        // Cash-out: one safe tile pays exactly the configured step.
        before = wallet.balance(p);
        run = SweeperGame.start(p, 10_000, 3);
        be.setRun(p.getUUID(), run);
        boolean ok = SweeperGame.reveal(run, 0, new ScriptedRandom().feed(0));
        // One safe reveal at 3 creepers pays 10,000 × 25/22 × 0.95 ≈ 10,795.45. The test expects
        // the rounded-down 10,795.
        long expectPot = (long) 10_000 * 10_795 / 10_000; // 3 creepers, default 9500: 1.0795x
        helper.assertTrue(ok && run.pot == expectPot,
                "first reveal at 3 creepers must pay exactly " + expectPot + ", got " + run.pot);

        // A live sweep survives a reload with its board intact.
        CompoundTag saved = be.saveWithoutMetadata(helper.getLevel().registryAccess());
        SweeperBlockEntity reloaded =
                new SweeperBlockEntity(
                        BlockPos.ZERO, ModBlocks.CREEPER_SWEEPER.get().defaultBlockState());
        reloaded.loadWithComponents(saved, helper.getLevel().registryAccess());
        SweeperBlockEntity.Run restored = reloaded.runFor(p.getUUID());
        helper.assertTrue(restored != null && restored.pot == expectPot && restored.revealed == run.revealed
                        && restored.creepers == 3,
                "a live sweep must survive NBT exactly");
        // Cash-out is done on the original entity after the save, so the banked pot must still
        // match the pre-save value.
        long banked = SweeperGame.cashOut(p, be);
        helper.assertTrue(banked == expectPot && wallet.balance(p) == before - 10_000 + expectPot,
                "cash-out must credit the pot exactly");

        // Clearing a 10-creeper board builds a large pot.
        run = SweeperGame.start(p, 100, 10);
        be.setRun(p.getUUID(), run);
        // Fifteen safe tiles plus ten creepers fill all 25 tiles, so every non-creeper tile is
        // revealed.
        for (int t = 0; t < 15; t++) {
            boolean safe = SweeperGame.reveal(run, t, new ScriptedRandom().feed(0));
            helper.assertTrue(safe, "scripted reveal " + t + " must be safe");
        }
        helper.assertTrue(SweeperGame.cleared(run), "fifteen safe tiles past ten creepers is a cleared board");
        helper.assertTrue(run.pot > 100_000, "a full 10-creeper clear must be a monster pot, got " + run.pot);
        helper.succeed();
    }

    /**
     * Keno: every pick-count row's exact RTP recomputed from the hypergeometric
     * catch distribution (20 numbers drawn of 80) against the pay table, and
     * checked against the published RTP and the design band.
     */
    @GameTest(template = "empty")
    public static void kenoExactEV(GameTestHelper helper) {
        for (int picks = 1; picks <= 10; picks++) {
            double rtp = 0;
            for (int catches = 0; catches <= picks; catches++) {
                // PAY10 stores pays in tenths of a stake, so dividing by 10 gives the multiple;
                // pick-3 catch-3 at 45x is stored as 450.
                rtp += hyper(picks, catches) * KenoGame.PAY10[picks][catches] / 10.0;
            }
            double published = KenoGame.RTP_PERCENT[picks];
            helper.assertTrue(Math.abs(rtp * 100 - published) < 0.05,
                    "pick " + picks + " RTP " + (rtp * 100) + "% drifted from published " + published + "%");
            helper.assertTrue(rtp * 100 > 89.0 && rtp * 100 < 92.5,
                    "pick " + picks + " RTP " + (rtp * 100) + "% outside the 89-92.5 design band");
        }
        helper.succeed();
    }

    /** Hypergeometric probability that n picks catch exactly the given number of the 20 drawn of 80. */
    private static double hyper(int n, int catches) {
        // The probability is C(20, c) × C(60, n − c) / C(80, n): c of the picks among the 20
        // drawn, the rest among the 60 undrawn.
        return Math.exp(lnC(20, catches) + lnC(60, n - catches) - lnC(80, n));
    }

    /** Natural log of the binomial coefficient a choose b. */
    private static double lnC(int a, int b) {
        double r = 0;
        // Sums ln((a − i)/(i + 1)) over b terms. b = 0 gives 0, so C(a, 0) = 1; lnC(80, 1) = ln
        // 80.
        for (int i = 0; i < b; i++) r += Math.log(a - i) - Math.log(i + 1);
        return r;
    }

    /** The machine half: scripted payouts, draw deduplication, a 300k-ticket simulation and the broke path. */
    @GameTest(template = "empty")
    public static void kenoMachineRules(GameTestHelper helper) {
        Player p = helper.makeMockPlayer(GameType.SURVIVAL);
        Wallet wallet = Highroller.WALLET;
        wallet.credit(p, 1_000);

        // Scripted ticket: picks {0,1,2} against a 0-19 draw catch all three -> 45x.
        KenoGame.Board picks = KenoGame.Board.EMPTY.toggle(0).toggle(1).toggle(2);
        ScriptedRandom rng = new ScriptedRandom();
        // Scripted draw of 0-19 catches all of picks 0, 1 and 2.
        for (int i = 0; i < 20; i++) rng.feed(i); // draw 0-19
        KenoGame.Draw draw = KenoGame.resolve(p, picks, 100, rng).orElseThrow();
        helper.assertTrue(draw.catches() == 3, "0,1,2 against a 0-19 draw must catch 3");
        helper.assertTrue(draw.payout() == 4_500, "pick-3 catch-3 must pay 45x, got " + draw.payout());
        helper.assertTrue(wallet.balance(p) == 1_000 - 100 + 4_500, "keno credit must land");

        // Repeated values in the feed must be deduplicated so the draw still
        // holds 20 distinct numbers.
        rng = new ScriptedRandom();
        // Eleven repeats of 5 and the values 40-64 give 26 distinct candidates. Only 20 may be
        // kept, so the count must stop at 20 despite the duplicates.
        for (int i = 0; i < 10; i++) rng.feed(5); // the same value, repeatedly
        for (int i = 0; i < 25; i++) rng.feed(40 + i);
        rng.feed(5);
        KenoGame.Board drawn = KenoGame.drawNumbers(rng);
        helper.assertTrue(drawn.count() == 20, "the draw must always be 20 distinct numbers");

        // Simulation: 300k pick-2 tickets.
        Player walker = helper.makeMockPlayer(GameType.SURVIVAL);
        RandomSource rnd = RandomSource.create(320_513L);
        int rounds = 300_000;
        long stake = 100;
        // Bankroll equals stake × rounds, so every ticket is funded even if none pays.
        long start = stake * rounds;
        wallet.credit(walker, start);
        KenoGame.Board two = KenoGame.Board.EMPTY.toggle(17).toggle(61);
        long returned = 0;
        for (int i = 0; i < rounds; i++) {
            Optional<KenoGame.Draw> t = KenoGame.resolve(walker, two, stake, rnd);
            helper.assertTrue(t.isPresent(), "bankroll was sized so no debit may fail");
            returned += t.get().payout();
        }
        helper.assertTrue(wallet.balance(walker) == start - stake * rounds + returned,
                "money leaked through the keno machine");
        double rtp = 100.0 * returned / ((double) stake * rounds);
        // The band is about ±1.6 points around the published 92.09%, wide enough for 300,000
        // seeded tickets.
        helper.assertTrue(rtp > 90.5 && rtp < 93.7,
                "simulated pick-2 RTP " + rtp + "% outside [90.5, 93.7] (published 92.09%)");

        // A broke player cannot draw.
        Player broke = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.assertTrue(KenoGame.resolve(broke, two, 100, new ScriptedRandom()).isEmpty(),
                "underfunded ticket must not draw");
        helper.assertTrue(wallet.balance(broke) == 0, "failed debit must take nothing");
        helper.succeed();
    }

    /**
     * Daily loss cap: with a cap configured, no debit may push the day's net
     * loss past it. Checks the boundary (exactly reaching the cap passes, one
     * more fails), that a winning credit reopens room, that a new day resets
     * the meter and that cap 0 never gates. The cap is reset to 0 on exit so
     * the shared config stays clean for the rest of the run.
     */
    @GameTest(template = "empty")
    public static void dailyLossCapGate(GameTestHelper helper) {
        Player p = helper.makeMockPlayer(GameType.SURVIVAL);
        Wallet wallet = Highroller.WALLET;
        wallet.credit(p, 10_000);
        try {
            // The cap is shared config. The finally block resets it to 0 even when an assertion
            // throws, so later tests are not gated.
            HighrollerConfig.DAILY_LOSS_CAP.set(500);

            // Inside the cap passes; the one that crosses it is refused and
            // moves nothing. Lost total 400 of a 500 cap.
            helper.assertTrue(wallet.debit(p, 400), "a debit inside the cap must pass");
            // 400 + 200 = 600 exceeds 500, so the debit is refused whole and not partly taken.
            helper.assertTrue(!wallet.debit(p, 200), "400 lost + 200 more would pass the 500 cap - must refuse");
            helper.assertTrue(wallet.balance(p) == 9_600, "the refused stake must move nothing");

            // Exactly reaching the cap is allowed; one more is not.
            helper.assertTrue(wallet.debit(p, 100), "exactly reaching the cap is allowed");
            // The net loss is now exactly 500, so even 1 more crosses the cap.
            helper.assertTrue(!wallet.debit(p, 1), "past the cap, nothing passes");

            // A win reopens room: crediting reduces the net loss.
            wallet.credit(p, 300);
            // The 300 win drops the net loss to 200, so exactly 300 more fits under 500.
            helper.assertTrue(wallet.debit(p, 300), "a win must reopen exactly that much room");
            helper.assertTrue(!wallet.debit(p, 1), "and the cap closes again");

            // The day rolls over: yesterday's loss is not today's.
            p.setData(ModAttachments.DAILY_LOSS, new DailyLoss(LossCapWallet.today() - 1, 500));
            helper.assertTrue(wallet.debit(p, 500), "a new day must reset the meter");

            // Cap 0 never gates, however large the stake.
            HighrollerConfig.DAILY_LOSS_CAP.set(0);
            // 5,000 is ten times the old cap, so passing shows 0 switches the gate off and does
            // not act as a zero cap.
            helper.assertTrue(wallet.debit(p, 5_000), "cap 0 must never gate");
        } finally {
            HighrollerConfig.DAILY_LOSS_CAP.set(0);
        }
        helper.succeed();
    }
}
