/*
 * GameTest checks that drive each betting game's server-side logic directly and assert on money,
 * pools and phase codes. Each test builds its block entity at BlockPos.ZERO without placing it in
 * the level, funds mock players through the shared Highroller.WALLET, calls the game methods in
 * the order a real round would, and ends with helper.succeed(). Most lifecycle tests also copy a
 * mid-round state through saveWithoutMetadata and loadWithComponents into a second instance and
 * check it. Expected amounts are computed from HighrollerConfig values with the same floored-rake
 * arithmetic. The mock players are not in the level, so winnings and refunds that land elsewhere
 * leave their wallet balances unchanged, and the assertions rely on that.
 */
package com.calletix.highroller.gametest;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlocks;
import com.calletix.highroller.bingo.BingoBlockEntity;
import com.calletix.highroller.book.BookmakerBlockEntity;
import com.calletix.highroller.duel.DuelBlockEntity;
import com.calletix.highroller.econ.OwedLedger;
import com.calletix.highroller.econ.Wallet;
import com.calletix.highroller.game.Parimutuel;
import com.calletix.highroller.lottery.LotteryBlockEntity;
import com.calletix.highroller.plinko.PlinkoGame;
import com.calletix.highroller.progressive.ProgressivePool;
import com.calletix.highroller.race.FinishLineBlockEntity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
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

/**
 * Book-game acceptance tests (Parimutuel, OwedLedger, Bookmaker, Duel,
 * race, Plinko, Bingo, Lottery, ProgressivePool).
 */
@GameTestHolder("highroller")
@PrefixGameTestTemplate(false)
public class BookGameTests {

    // 1. PARIMUTUEL — floor conventions, remainder dust, empty winner side.

    @GameTest(template = "empty")
    public static void parimutuelExactSplit(GameTestHelper helper) {
        UUID a = UUID.randomUUID(); // staked 1× the other side's 3×
        UUID b = UUID.randomUUID();
        UUID c = UUID.randomUUID();

        // Clean numbers: pool 2000 @5% → distributable 1900, split by stake
        // 100:300 → payouts exactly 475 / 1425 (1/4 and 3/4).
        Map<UUID, Long> winners = new LinkedHashMap<>();
        winners.put(a, 100L);
        winners.put(b, 300L);

        // The arguments are the pool, each winner's stake and the rake percent; 5% of 2000 is 100,
        // leaving the 1900 that is shared out.
        Map<UUID, Long> r = Parimutuel.settle(2000L, winners, 5.0);
        helper.assertTrue(r.get(a) == 475L && r.get(b) == 1425L,
                "clean split must pay 475/1425, got " + r);

        // Floors: pool 1000 @5% → distributable 950; a gets floor(950*100/400)=237,
        // b gets floor(950*300/400)=712; the leftover dollar stays with the house.
        r = Parimutuel.settle(1000L, winners, 5.0);
        helper.assertTrue(r.get(a) == 237L && r.get(b) == 712L,
                "floored split must pay 237/712, got " + r);
        // rake(1000, 5.0) is 50, so the cap is 950 and the floored payouts total 949.
        helper.assertTrue(237 + 712 <= 1000L - Parimutuel.rake(1000L, 5.0),
                "payouts must never exceed pool minus rake");

        // Zero rake and the whole pool on the winner: stakes come back unchanged.
        r = Parimutuel.settle(400L, winners, 0.0);
        // The pool of 400 equals the winning stakes 100 + 300, so with no rake each share is stake
        // × 400 / 400.
        helper.assertTrue(r.get(a) == 100L && r.get(b) == 300L,
                "zero rake, everyone backed the winner: stakes come straight back");

        // Sole winner takes pool minus rake.
        Map<UUID, Long> solo = new LinkedHashMap<>();
        solo.put(c, 50L);
        // c's stake of 50 does not matter: as the only winner, c's share is the whole 10000 minus
        // a rake of 500.
        r = Parimutuel.settle(10000L, solo, 5.0);
        helper.assertTrue(r.get(c) == 9500L, "sole winner must take pool minus rake, got " + r);

        // No winners at all — nothing to pay.
        r = Parimutuel.settle(5000L, new LinkedHashMap<>(), 5.0);
        // A pool of 5000 with an empty winner map must yield an empty payout map, with no entries
        // of zero.
        helper.assertTrue(r.isEmpty(), "no winners must mean no payouts");

        // Invariant sweep: payouts never exceed pool minus rake, remainder bounded.
        long[] pools = {3, 17, 999, 12345, 1_000_000};
        double[] rakes = {0.0, 2.5, 5.0, 10.0};
        for (long pool : pools)
            for (double rake : rakes) {
                Map<UUID, Long> w = new LinkedHashMap<>();
                w.put(a, 7L); w.put(b, 13L); w.put(c, 1L);
                // The map is rebuilt on each pass so no state carries over between settle calls.
                Map<UUID, Long> out = Parimutuel.settle(pool, w, rake);
                long paid = out.values().stream().mapToLong(Long::longValue).sum();
                long avail = pool - Parimutuel.rake(pool, rake);
                // The lower bound allows 3 dollars of dust, below one dollar per floored share for
                // each of the three winners. Example: pool 17 with no rake splits 7:13:1 of 21
                // into floors 5, 10 and 0, so 15 is paid against a cap of 17 and a floor of 14.
                helper.assertTrue(paid <= avail && paid >= Math.max(0L, avail - 3),
                        "pool " + pool + " rake " + rake + ": paid " + paid + " of cap " + avail);
            }
        helper.succeed();
    }

    // 2. OWED LEDGER — money pays on sight, persists exactly otherwise.

    @GameTest(template = "empty")
    public static void owedLedgerSurvivesNbt(GameTestHelper helper) {
        // A fresh random UUID matches no entity in the test level, which is what makes this player
        // absent.
        UUID ghost = UUID.randomUUID();
        OwedLedger ledger = new OwedLedger();
        ledger.add(ghost, 1234L);
        ledger.add(ghost, 766L);
        // 1234 + 766 = 2000: a second add for the same UUID adds to the amount and does not
        // replace it.
        helper.assertTrue(ledger.owedTo(ghost) == 2000L, "owed amounts must accumulate");

        CompoundTag tag = new CompoundTag();
        // The amount is saved into a new tag and loaded into a separate ledger, so only the NBT
        // carries it across.
        ledger.save(tag);
        OwedLedger reloaded = new OwedLedger();
        reloaded.load(tag);
        helper.assertTrue(reloaded.owedTo(ghost) == 2000L, "owed money must survive NBT");

        // The player is not in the level: no payment, no write-off.
        helper.assertTrue(!reloaded.payWhereSeen(helper.getLevel(), "The test"),
                "an absent player must not be paid");
        // A failed payWhereSeen must leave the amount in place for a later attempt.
        helper.assertTrue(reloaded.owedTo(ghost) == 2000L, "unpaid debt must persist");
        helper.succeed();
    }

    // 3. BOOKMAKER — open/bet/lock/settle/void, escrow, NBT.

    @GameTest(template = "empty")
    public static void bookmakerLifecycle(GameTestHelper helper) {
        var level = helper.getLevel();
        Player bookie = helper.makeMockPlayer(GameType.SURVIVAL);
        Player alice = helper.makeMockPlayer(GameType.SURVIVAL);
        Player bob = helper.makeMockPlayer(GameType.SURVIVAL);
        Wallet wallet = Highroller.WALLET;
        // Each balance check below assumes these mock players start at zero in the shared wallet,
        // so a balance equals the credit.
        wallet.credit(bookie, 100_000);
        wallet.credit(alice, 100_000);
        wallet.credit(bob, 100_000);

        BookmakerBlockEntity stand = new BookmakerBlockEntity(BlockPos.ZERO,
                ModBlocks.BOOKMAKER_STAND.get().defaultBlockState());
        stand.setOwner(bookie);

        // Success is signalled by a null return from openMarket.
        helper.assertTrue(stand.openMarket(bookie, "Does the creeper win?",
                List.of("Creeper", "Chicken")) == null, "the market must open");
        // These tests read the phase codes as 0 for no market, 1 for OPEN and 3 for SETTLED.
        helper.assertTrue(stand.phase() == 1, "an opened market is OPEN");

        // The bookie cannot take his own money.
        helper.assertTrue(!stand.placeBet(bookie, 0, 1000L), "the bookie must not bet his own book");
        // The refused bet must leave the bookie's balance at exactly the 100,000 credited.
        helper.assertTrue(wallet.balance(bookie) == 100_000, "refused bet must take nothing");

        // Bets escrow immediately: the pot is the stake money.
        helper.assertTrue(stand.placeBet(alice, 0, 1000L), "alice on creeper");
        helper.assertTrue(stand.placeBet(bob, 0, 500L), "bob hedges creeper");
        helper.assertTrue(stand.placeBet(bob, 1, 2500L), "bob on chicken");
        // alice pays 1000; bob pays 500 + 2500 = 3000, leaving 97,000.
        helper.assertTrue(wallet.balance(alice) == 99_000 && wallet.balance(bob) == 97_000,
                "stakes must debit on placement");
        // The book total 4000 is the sum of all three stakes, and the outcome pools are 1000 + 500
        // on Creeper and 2500 on Chicken.
        helper.assertTrue(stand.pool() == 4000L && stand.poolOn(0) == 1500L && stand.poolOn(1) == 2500L,
                "the pools are the escrow");

        // Book state survives a world save.
        CompoundTag saved = stand.saveWithoutMetadata(level.registryAccess());
        BookmakerBlockEntity reloaded = new BookmakerBlockEntity(BlockPos.ZERO,
                ModBlocks.BOOKMAKER_STAND.get().defaultBlockState());
        reloaded.loadWithComponents(saved, level.registryAccess());
        helper.assertTrue(reloaded.pool() == 4000L && reloaded.question().equals("Does the creeper win?")
                && reloaded.outcomes().size() == 2 && reloaded.isOperator(bookie),
                "a live market must survive NBT whole");

        // Lock stops the door; settlement is operator-only.
        helper.assertTrue(stand.lock(bookie), "the operator locks");
        helper.assertTrue(!stand.placeBet(alice, 0, 10L), "a locked book takes no bets");
        // Balances are captured after all stakes are taken, so any change seen after settlement
        // comes from the payout alone.
        long aliceBefore = wallet.balance(alice);
        long bobBefore = wallet.balance(bob);
        // The refused settle comes first, so the operator's settle below runs on a book that is
        // still locked and unsettled.
        helper.assertTrue(!stand.settle(level, alice, 0), "a punter must not settle");
        helper.assertTrue(stand.settle(level, bookie, 0), "the operator settles");
        helper.assertTrue(stand.phase() == 3, "settled market is SETTLED");

        // The winners are offline: they are owed, their wallets are not touched.
        helper.assertTrue(wallet.balance(alice) == aliceBefore && wallet.balance(bob) == bobBefore,
                "offline winners are owed, not paid in place");
        // The 4000 leaves the escrow even though neither wallet grew, because the winners are paid
        // outside their wallets.
        helper.assertTrue(stand.pool() == 0L, "settlement clears the escrow");

        // Clear, then void a market: money goes back whole.
        helper.assertTrue(stand.clearSettled(bookie), "the board clears");
        helper.assertTrue(stand.openMarket(bookie, "Round two?", List.of("Yes", "No")) == null, "market two opens");
        helper.assertTrue(stand.placeBet(alice, 1, 750L), "alice in on market two");
        // Voiding market two must return alice's 750 and empty the book.
        helper.assertTrue(stand.voidMarket(level, bookie), "the operator voids");
        helper.assertTrue(stand.phase() == 0 && stand.pool() == 0L,
                "a voided market is gone and empty");

        // Outcome 1 wins, nobody backed it: everyone is refunded.
        helper.assertTrue(stand.openMarket(bookie, "Round three?", List.of("Yes", "No")) == null, "market three opens");
        helper.assertTrue(stand.placeBet(bob, 0, 400L), "bob backs Yes");
        // Outcome 1 ("No") has no stake on it, so bob's 400 on "Yes" comes back as a refund and
        // not as a winning payout.
        helper.assertTrue(stand.settle(level, bookie, 1), "settled on No");
        helper.assertTrue(stand.pool() == 0L, "no-winner settlement clears the escrow via refunds");
        helper.succeed();
    }

    // 4. DUEL — escrow, cancel, count-in death, live death, grace timeout, NBT.
    // This test ticks its own block entity.

    @GameTest(template = "empty")
    public static void duelLifecycle(GameTestHelper helper) {
        var level = helper.getLevel();
        Player alice = helper.makeMockPlayer(GameType.SURVIVAL);
        Player bob = helper.makeMockPlayer(GameType.SURVIVAL);
        Wallet wallet = Highroller.WALLET;
        wallet.credit(alice, 50_000);
        wallet.credit(bob, 50_000);

        // The pedestal is never placed in the level; the test calls serverTick itself to advance
        // its clock.
        DuelBlockEntity pedestal = new DuelBlockEntity(BlockPos.ZERO,
                ModBlocks.DUEL_PEDESTAL.get().defaultBlockState());

        // Open, then cancel while waiting refunds the full stake.
        helper.assertTrue(pedestal.openChallenge(alice, 1000L), "alice opens at 1000");
        // 50,000 − 1000: opening a challenge takes the stake before anyone accepts.
        helper.assertTrue(wallet.balance(alice) == 49_000L, "the challenge escrows the stake");
        helper.assertTrue(!pedestal.accept(alice), "you cannot accept your own challenge");
        helper.assertTrue(pedestal.cancelChallenge(alice), "alice cancels");
        // After cancelling, the balance must be back to the full 50,000, and the phase returns to
        // 0.
        helper.assertTrue(wallet.balance(alice) == 50_000L && pedestal.phase() == 0,
                "a cancelled challenge refunds in full");

        // Open again and accept: both stakes escrow.
        helper.assertTrue(pedestal.openChallenge(alice, 1000L), "alice opens again");
        helper.assertTrue(pedestal.accept(bob), "bob accepts");
        helper.assertTrue(wallet.balance(alice) == 49_000L && wallet.balance(bob) == 49_000L,
                "both stakes escrow on accept");
        // The phases seen here are 0 for idle, 2 for the count-in and 3 for LIVE.
        helper.assertTrue(pedestal.phase() == 2, "accepting starts the count-in");

        // Bob dies during the count-in: nobody fought, so the duel voids.
        pedestal.onDuelistDeath(level, bob.getUUID());
        helper.assertTrue(pedestal.phase() == 0, "a count-in death voids the duel");

        helper.assertTrue(pedestal.openChallenge(alice, 1000L), "round two opens");
        helper.assertTrue(pedestal.accept(bob), "round two accepted");
        // The inclusive bound runs COUNTDOWN_TICKS + 1 ticks, one tick past the count-in length,
        // so the move to LIVE has happened by the time phase is checked.
        for (int i = 0; i <= DuelBlockEntity.COUNTDOWN_TICKS; i++) {
            pedestal.serverTick(level);
        }
        helper.assertTrue(pedestal.phase() == 3, "the count-in must reach LIVE");

        // Book state survives a world save mid-duel.
        CompoundTag saved = pedestal.saveWithoutMetadata(level.registryAccess());
        DuelBlockEntity reloaded = new DuelBlockEntity(BlockPos.ZERO,
                ModBlocks.DUEL_PEDESTAL.get().defaultBlockState());
        reloaded.loadWithComponents(saved, level.registryAccess());
        helper.assertTrue(reloaded.phase() == 3 && reloaded.stake() == 1000L,
                "a live duel must survive NBT");

        // Alice dies while live: bob is owed the prize, his balance stays
        // untouched until he is seen.
        long rakePct = Math.round(HighrollerConfig.DUEL_RAKE_PERCENT.get());
        // The pot is the two 1000 stakes; at 5% the floored rake is floor(2000 × 5 / 100.0) = 100,
        // so the prize is 1900.
        long prize = 2000L - (long) Math.floor(2000L * rakePct / 100.0);
        pedestal.onDuelistDeath(level, alice.getUUID());
        helper.assertTrue(pedestal.phase() == 0, "a live death settles the duel");
        // 48,000 is 50,000 minus two 1000 stakes (round one and round two): the refund from the
        // voided round one did not land in bob's wallet either.
        helper.assertTrue(wallet.balance(bob) == 48_000L, "the winner's balance is untouched until they are seen (owed)");
        // This assert depends on the configured duel rake being 5%.
        helper.assertTrue(prize == 1900L, "default 5% rake of a 2000 pot leaves 1900");

        // Both duelists absent: the grace period elapses and the duel voids.
        helper.assertTrue(pedestal.openChallenge(alice, 500L), "round three opens");
        helper.assertTrue(pedestal.accept(bob), "round three accepted");
        // Config seconds are turned into ticks at 20 per second.
        int graceTicks = HighrollerConfig.DUEL_GRACE_SECONDS.get() * 20;
        // The loop runs past the count-in, then the whole grace period, plus two extra ticks so
        // the void has triggered before phase is checked.
        for (int i = 0; i <= DuelBlockEntity.COUNTDOWN_TICKS + graceTicks + 2; i++) {
            pedestal.serverTick(level);
        }
        helper.assertTrue(pedestal.phase() == 0,
                "both duelists gone past grace must void the duel");
        helper.succeed();
    }

    // 5. RACE — the finish-line geometry detector.

    @GameTest(template = "empty")
    public static void raceCrossingGeometry(GameTestHelper helper) {
        // A three-block east-west line.
        List<BlockPos> line = List.of(
                new BlockPos(0, 64, 0), new BlockPos(1, 64, 0), new BlockPos(2, 64, 0));
        // Standing on the plate.
        helper.assertTrue(FinishLineBlockEntity.crossed(line, 0.5, 64.0, 0.5), "dead centre of the first block is a cross");
        // Riding a pig: the pig is on the plate, the rider sits higher.
        helper.assertTrue(FinishLineBlockEntity.crossed(line, 2.5, 65.5, 0.5), "riding a pig over the last block is a cross");
        // Clipping the plate from just below.
        helper.assertTrue(FinishLineBlockEntity.crossed(line, 1.5, 63.5, 0.9), "clipping the plate from just below still counts");
        // Walking beside the line.
        helper.assertTrue(!FinishLineBlockEntity.crossed(line, 0.5, 64.0, 2.5), "a stride wide of the line is not a cross");
        // Past the end of the row.
        helper.assertTrue(!FinishLineBlockEntity.crossed(line, 4.5, 64.0, 0.5), "past the end of the row is not a cross");
        // High over the line.
        helper.assertTrue(!FinishLineBlockEntity.crossed(line, 0.5, 68.0, 0.5), "flying high over it is not a cross");
        // Together the cases bound the detection box: a position 1.5 above the plate top or 0.5
        // below it counts, and so does z = 0.9 inside the block; z = 2.5, two blocks off the row,
        // x = 4.5, two blocks past the last block, and 4 blocks up do not.
        helper.succeed();
    }

    // 6. RACE LIFECYCLE — sign-on, betting (incl. self-bets), NBT, win, void.

    @GameTest(template = "empty")
    public static void raceLifecycle(GameTestHelper helper) {
        var level = helper.getLevel();
        Player rider1 = helper.makeMockPlayer(GameType.SURVIVAL);
        Player rider2 = helper.makeMockPlayer(GameType.SURVIVAL);
        Player punter = helper.makeMockPlayer(GameType.SURVIVAL);
        Wallet wallet = Highroller.WALLET;
        wallet.credit(rider1, 50_000);
        // rider2 gets no credit because rider2 places no bets.
        wallet.credit(punter, 50_000);

        FinishLineBlockEntity lineBE = new FinishLineBlockEntity(BlockPos.ZERO,
                ModBlocks.FINISH_LINE.get().defaultBlockState());
        // punter opens the race, and the same player voids race two later on.
        helper.assertTrue(lineBE.openRace(punter), "the race must open");
        helper.assertTrue(lineBE.phase() == 1, "an open race is in registration");

        BlockPos gate1 = new BlockPos(10, 64, 0);
        BlockPos gate2 = new BlockPos(10, 64, 2);
        // Slots are numbered in join order, so rider1 is slot 0 and rider2 is slot 1 for the bets
        // below.
        helper.assertTrue(lineBE.join(rider1, gate1), "rider one signs on");
        // A rider already signed on is refused, even when offering a different gate.
        helper.assertTrue(!lineBE.join(rider1, gate2), "no double entries");
        helper.assertTrue(lineBE.join(rider2, gate2), "rider two signs on");

        // Riders may back themselves.
        helper.assertTrue(lineBE.placeBet(punter, 0, 1000L), "punter on rider one");
        helper.assertTrue(lineBE.placeBet(punter, 1, 500L), "punter hedges rider two");
        helper.assertTrue(lineBE.placeBet(rider1, 0, 500L), "riders may back themselves");
        // punter paid 1000 + 500 and rider1 paid 500, each out of 50,000.
        helper.assertTrue(wallet.balance(punter) == 48_500L && wallet.balance(rider1) == 49_500L,
                "stakes debit on placement");
        // The total is 1000 + 500 + 500 = 2000, and slot 0 holds punter's 1000 plus rider1's 500
        // on himself.
        helper.assertTrue(lineBE.pool() == 2000L && lineBE.poolOn(0) == 1500L,
                "the pools are the escrow");

        // Book state survives a world save.
        CompoundTag saved = lineBE.saveWithoutMetadata(level.registryAccess());
        FinishLineBlockEntity reloaded = new FinishLineBlockEntity(BlockPos.ZERO,
                ModBlocks.FINISH_LINE.get().defaultBlockState());
        reloaded.loadWithComponents(saved, level.registryAccess());
        // The reload check covers the racer list as well as the pool.
        helper.assertTrue(reloaded.pool() == 2000L && reloaded.racerCount() == 2, "a forming race must survive NBT");

        // Rider one crosses first: slot 0 wins.
        lineBE.finishWith(level, 0);
        helper.assertTrue(lineBE.phase() == 0 && lineBE.pool() == 0L,
                "the finish clears the race");
        // The board entry is only required to be non-empty.
        helper.assertTrue(lineBE.lastWinner().length() > 0, "the winner goes on the board");

        // Void: the opener cancels race two and every stake returns.
        helper.assertTrue(lineBE.openRace(punter), "race two opens");
        helper.assertTrue(lineBE.join(rider2, gate2), "rider two again");
        helper.assertTrue(lineBE.placeBet(punter, 0, 300L), "punter in on race two");
        // voidRace takes the player asking, here the same player who opened the race.
        helper.assertTrue(lineBE.voidRace(level, punter), "the opener voids");
        helper.assertTrue(lineBE.phase() == 0 && lineBE.pool() == 0L,
                "a voided race is gone and empty");
        helper.succeed();
    }

    // 7. PLINKO — the RTP is computed exactly by enumerating all 4096 paths
    // through the 12 rows instead of estimating it by sampling.

    @GameTest(template = "empty")
    public static void plinkoExactEV(GameTestHelper helper) {
        // Path counts must be exactly C(12,k).
        int[] counts = new int[13];
        // Each 12-bit integer is one path with one bit per row, and the count of set bits is the
        // bucket it lands in, 0 to 12.
        for (int path = 0; path < (1 << 12); path++) {
            counts[Integer.bitCount(path)]++;
        }
        for (int k = 0; k < counts.length; k++) {
            // For example, counts[6] must be 924 = C(12,6); PATHS is compared bucket by bucket.
            helper.assertTrue(counts[k] == PlinkoGame.PATHS[k], "C(12," + k + ") drifted");
        }

        // RTP pin per board.
        double[] expected = {93.5645, 92.9199, 92.5977};
        for (var r : PlinkoGame.Risk.ALL) {
            long totalTenths = 0;
            for (int path = 0; path < (1 << 12); path++) {
                // payTenths is indexed by bucket and holds the payout in tenths of a stake, so
                // each bucket is weighted by its number of paths.
                totalTenths += r.payTenths[Integer.bitCount(path)];
            }
            // The sum is divided by 4096 paths and by 10 tenths per stake; a board paying 10
            // tenths in every bucket would come out at exactly 100.
            double rtp = 100.0 * totalTenths / (4096.0 * 10.0);
            // The pinned values are given to four decimals, hence the 0.0001 tolerance, while
            // exactRtpPercent must agree to 1e-9.
            helper.assertTrue(Math.abs(rtp - expected[r.ordinal()]) < 0.0001,
                    r.label + " RTP drifted: " + rtp + " vs " + expected[r.ordinal()]);
            helper.assertTrue(Math.abs(rtp - r.exactRtpPercent()) < 1e-9,
                    r.label + " exactRtpPercent() out of sync");
            helper.assertTrue(rtp < 100.0, "no plinko board may reach EV-neutral");
        }
        helper.succeed();
    }

    // 8. PLINKO SIM — closed loop on Low: charge/credit the wallet, count totals.

    @GameTest(template = "empty")
    public static void plinkoSimulatedRtp(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        Wallet wallet = Highroller.WALLET;
        // A fixed seed makes the 200,000 drops repeat identically on every run.
        RandomSource rng = RandomSource.create(2437660894L);
        PlinkoGame.Risk risk = PlinkoGame.Risk.LOW;
        int drops = 200_000;
        long stake = 10L;

        wallet.credit(player, drops * stake); // enough for every drop: ruin is not under test
        long start = wallet.balance(player);
        long paid = 0L;
        for (int i = 0; i < drops; i++) {
            // resolve both takes the stake from the wallet and pays the winnings back into it, as
            // the conservation check below requires.
            Optional<PlinkoGame.DropResult> result = PlinkoGame.resolve(player, risk, stake, rng);
            helper.assertTrue(result.isPresent(), "a funded drop must resolve");
            long payout = result.get().payout();
            paid += payout;
        }
        long end = wallet.balance(player);
        // For example, if the drops paid back 1,870,000 against 2,000,000 staked, the balance must
        // have fallen by exactly 130,000.
        helper.assertTrue(end - start == paid - stake * drops,
                "dollars must be conserved through the wallet");

        double rtp = 100.0 * paid / (stake * (double) drops);
        // A one-point tolerance absorbs sampling noise over 200,000 drops against the exact
        // enumerated figure.
        helper.assertTrue(Math.abs(rtp - risk.exactRtpPercent()) < 1.0,
                "Low-board sim RTP " + rtp + " strayed from " + risk.exactRtpPercent());
        helper.succeed();
    }

    // 9. BINGO CARD — the deal algorithm: five columns, column-banded
    // values, no duplicates down a column, FREE centre.

    @GameTest(template = "empty")
    public static void bingoCardStructure(GameTestHelper helper) {
        // A seeded source deals the same 500 cards every run.
        RandomSource rng = RandomSource.create(725600L);
        for (int trial = 0; trial < 500; trial++) {
            // The card is 25 values in row-major order.
            int[] card = BingoBlockEntity.generateCard(rng);
            for (int col = 0; col < 5; col++) {
                Set<Integer> seen = new HashSet<>();
                for (int row = 0; row < 5; row++) {
                    // Example: row 2, column 2 gives index 2 × 5 + 2 = 12, the centre cell, which
                    // must hold 0.
                    int index = row * 5 + col;
                    int value = card[index];
                    if (index == 12) {
                        helper.assertTrue(value == 0, "the centre is FREE");
                        continue;
                    }
                    // Column col holds 15 × col + 1 through 15 × col + 15: 1–15 in the first
                    // column and 61–75 in the last.
                    helper.assertTrue(value >= 15 * col + 1 && value <= 15 * col + 15,
                            "column " + col + " number " + value + " out of range");
                    // A new set for each column catches duplicates within a column only; equal
                    // values in different columns are already ruled out by the bands.
                    helper.assertTrue(seen.add(value), "duplicate " + value + " in column " + col);
                }
            }
        }
        helper.succeed();
    }

    // 10. BINGO LIFECYCLE — buy, call, win, clear, refund.

    @GameTest(template = "empty")
    public static void bingoLifecycle(GameTestHelper helper) {
        var level = helper.getLevel();
        Player alice = helper.makeMockPlayer(GameType.SURVIVAL);
        Player bob = helper.makeMockPlayer(GameType.SURVIVAL);
        Wallet wallet = Highroller.WALLET;
        wallet.credit(alice, 10_000);
        wallet.credit(bob, 10_000);
        // Each expected balance and pot below is written in terms of the configured card price.
        long price = HighrollerConfig.BINGO_CARD_PRICE.get();

        BingoBlockEntity hall = new BingoBlockEntity(BlockPos.ZERO,
                ModBlocks.BINGO_HALL.get().defaultBlockState());
        helper.assertTrue(hall.buyCard(alice), "alice buys in");
        // A second card for the same player is refused.
        helper.assertTrue(!hall.buyCard(alice), "one card each");
        helper.assertTrue(hall.buyCard(bob), "bob buys in");
        helper.assertTrue(wallet.balance(alice) == 10_000 - price && wallet.balance(bob) == 10_000 - price,
                "cards debit on purchase");
        // Two cards sold make a pot of 2 × price.
        helper.assertTrue(hall.pot() == 2 * price, "the pot is the card money");

        // Book state survives a world save, card grids included.
        CompoundTag saved = hall.saveWithoutMetadata(level.registryAccess());
        BingoBlockEntity reloaded = new BingoBlockEntity(BlockPos.ZERO,
                ModBlocks.BINGO_HALL.get().defaultBlockState());
        reloaded.loadWithComponents(saved, level.registryAccess());
        // cardOf must return alice's grid after the reload, not just the counts.
        helper.assertTrue(reloaded.pot() == 2 * price && reloaded.playerCount() == 2
                && reloaded.cardOf(alice.getUUID()) != null, "a live night must survive NBT");

        // Start playing early; call alice's top row (the deterministic line).
        hall.startPlaying(level);
        int[] aliceCard = hall.cardOf(alice.getUUID());
        long pot = hall.pot();
        // The win is bounded by the pot minus a floored rake percent, the same floor convention
        // the other games' checks use.
        long distributable = pot - (long) Math.floor(pot * HighrollerConfig.BINGO_RAKE_PERCENT.get() / 100.0);
        // Indices 0 through 4 are row 0, a full line that avoids the free centre, so exactly these
        // five calls complete it.
        for (int i = 0; i < 5; i++) {
            // Checking before every call makes sure the night does not end before the fifth
            // number.
            helper.assertTrue(hall.phase() == 2, "the night must still be live before call " + i);
            hall.callNumber(level, aliceCard[i]);
        }

        helper.assertTrue(hall.phase() == 0, "a completed top row must end the night");
        helper.assertTrue(hall.pot() == 0L && hall.playerCount() == 0, "the win clears the hall");
        // Only an upper bound is asserted, so the test holds however the win is shared out.
        helper.assertTrue(hall.lastWinAmount() > 0 && hall.lastWinAmount() <= distributable,
                "the winner's share is at most pot minus rake");

        // A lonely night refunds instead of playing.
        long bobBefore = wallet.balance(bob);
        helper.assertTrue(hall.buyCard(bob), "bob starts a lonely night");
        // The inclusive bound runs one tick past the selling period converted to ticks at 20 per
        // second.
        for (int i = 0; i <= HighrollerConfig.BINGO_SELLING_SECONDS.get() * 20; i++) {
            hall.serverTick(level);
        }
        helper.assertTrue(hall.phase() == 0 && hall.pot() == 0L,
                "a one-card night must refund instead of playing");
        // The balance stays one price down: the refund did not land in bob's wallet.
        helper.assertTrue(wallet.balance(bob) == bobBefore - price, "the refund is owed (offline case), not paid in place");
        helper.succeed();
    }

    // 11. PROGRESSIVE — exact accrual, payout, restart.

    @GameTest(template = "empty")
    public static void progressivePoolExactAccrual(GameTestHelper helper) {
        ProgressivePool pool = new ProgressivePool();
        // A newly built pool must hold exactly the configured seed.
        long seed = HighrollerConfig.PROGRESSIVE_SEED.get();
        helper.assertTrue(pool.poolDollars() == seed, "a fresh pool holds the seed");

        // 1000 contributions of 10 must accrue exactly 10,000 × the
        // contribution percent, however the spins split.
        double pct = HighrollerConfig.PROGRESSIVE_CONTRIBUTION_PERCENT.get();
        for (int i = 0; i < 1000; i++) pool.contribute(10L);
        // The contributions total 10,000 dollars. At a 1.5% rate each one adds 0.15, so flooring
        // each to whole dollars would add nothing, while the exact total adds 150; the check
        // requires the exact figure.
        long expected = seed + (long) (10000.0 * pct / 100.0);
        helper.assertTrue(pool.poolDollars() == expected,
                "1000 copper spins must accrue exactly: expected " + expected + ", got " + pool.poolDollars());

        // payout must return the entire balance, seed included.
        long paid = pool.payout();
        helper.assertTrue(paid == expected, "the payout is the whole pool");
        helper.assertTrue(pool.poolDollars() == seed, "after a win the pool restarts at the seed");
        helper.succeed();
    }

    // 12. LOTTERY — escrow, cap, draw conservation with rake, NBT, refund.

    @GameTest(template = "empty")
    public static void lotteryLifecycle(GameTestHelper helper) {
        var level = helper.getLevel();
        Player alice = helper.makeMockPlayer(GameType.SURVIVAL);
        Player bob = helper.makeMockPlayer(GameType.SURVIVAL);
        Wallet wallet = Highroller.WALLET;
        wallet.credit(alice, 500_000);
        wallet.credit(bob, 500_000);
        // The expected balance, pot and prize are all derived from the configured ticket price.
        long price = HighrollerConfig.LOTTERY_TICKET_PRICE.get();

        LotteryBlockEntity lotto = new LotteryBlockEntity(BlockPos.ZERO,
                ModBlocks.LOTTERY_TERMINAL.get().defaultBlockState());
        // Before any ticket is sold the cycle has no countdown running.
        helper.assertTrue(lotto.ticksLeft() == 0, "a fresh lottery has no clock");

        helper.assertTrue(lotto.buyTickets(alice, 2), "alice buys 2");
        // Minutes are turned into ticks as 60 seconds × 20 ticks = 1200 per minute.
        helper.assertTrue(lotto.ticksLeft() == HighrollerConfig.LOTTERY_DRAW_MINUTES.get() * 1200,
                "the first ticket must start the clock");
        helper.assertTrue(wallet.balance(alice) == 500_000 - 2 * price, "tickets must debit on purchase");
        helper.assertTrue(lotto.buyTickets(bob, 3), "bob buys 3");
        // The pot covers 2 + 3 = 5 tickets.
        helper.assertTrue(lotto.pot() == 5 * price && lotto.totalTickets() == 5, "the pot is the escrowed ticket money");

        // The personal cap rejects the whole purchase.
        int max = HighrollerConfig.LOTTERY_MAX_TICKETS.get();
        long bobBefore = wallet.balance(bob);
        // bob already holds 3, so buying max more would take him past the cap, and the whole
        // purchase is refused, not cut down.
        helper.assertTrue(!lotto.buyTickets(bob, max), "cap-busting buy must be rejected");
        helper.assertTrue(wallet.balance(bob) == bobBefore, "rejected buy must take nothing");

        // Book state survives a world save (pot, tickets, clock).
        CompoundTag saved = lotto.saveWithoutMetadata(level.registryAccess());
        LotteryBlockEntity reloaded = new LotteryBlockEntity(BlockPos.ZERO,
                ModBlocks.LOTTERY_TERMINAL.get().defaultBlockState());
        reloaded.loadWithComponents(saved, level.registryAccess());
        // The clock is compared with the original's, which has not ticked since the save.
        helper.assertTrue(reloaded.pot() == 5 * price && reloaded.totalTickets() == 5
                && reloaded.ticksLeft() == lotto.ticksLeft(), "a live cycle must survive NBT");

        // Draw: winner takes pot minus rake, house take is exactly the rake.
        long pot = lotto.pot();
        // The prize is the pot minus the floored rake percent, computed before the draw empties
        // the pot.
        long prize = pot - (long) Math.floor(pot * HighrollerConfig.LOTTERY_RAKE_PERCENT.get() / 100.0);
        // The draw is forced here, well before the clock runs out.
        lotto.drawWith(level, 3);
        helper.assertTrue(lotto.pot() == 0L && lotto.totalTickets() == 0 && lotto.ticksLeft() == 0,
                "the draw must clear the cycle");
        helper.assertTrue(lotto.lastWinAmount() == prize,
                "prize must be pot minus rake: expected " + prize + ", got " + lotto.lastWinAmount());
        // The pot, minus what the winner received, must equal the floored rake with nothing left
        // over.
        helper.assertTrue(pot - prize == (long) Math.floor(pot * HighrollerConfig.LOTTERY_RAKE_PERCENT.get() / 100.0),
                "the house take must be exactly the rake");

        // Removal path: a broken terminal refunds whole.
        long aliceBefore = wallet.balance(alice);
        helper.assertTrue(lotto.buyTickets(alice, 1), "alice starts cycle two");
        helper.assertTrue(wallet.balance(alice) == aliceBefore - price, "cycle two debits");
        // refundAll must empty the escrow and the ticket count.
        lotto.refundAll(level);
        helper.assertTrue(lotto.pot() == 0L && lotto.totalTickets() == 0, "a broken terminal must clear its escrow");
        helper.succeed();
    }
}
