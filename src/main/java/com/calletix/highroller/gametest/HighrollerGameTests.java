package com.calletix.highroller.gametest;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlocks;
import com.calletix.highroller.ModItems;
import com.calletix.highroller.cards.HighLowBlockEntity;
import com.calletix.highroller.cards.HighLowGame;
import com.calletix.highroller.dice.DiceGame;
import com.calletix.highroller.econ.Wallet;
import com.calletix.highroller.scratch.ScratchCards;
import com.calletix.highroller.slots.SlotMachine;
import com.calletix.highroller.wheel.WheelGame;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game-engine correctness suite. Exact RTPs are enumerated straight off each
 * game's tables, stochastic games are driven through hundreds of thousands of
 * seeded rounds, and every path that debits also audits conservation
 * (starting money + credits - debits == ending money, to the coin).
 *
 * Everything runs against mock players (GameTestHelper.makeMockPlayer) inside
 * the `empty` structure: machines just have their engine called directly, no
 * block setup required. Statistical bounds are wide enough that seeded runs
 * never flake, tight enough to catch a rigged constant or paytable edit.
 */
@GameTestHolder("highroller")
@PrefixGameTestTemplate(false)
public class HighrollerGameTests {

    // --- Wallet: the systemwide money invariants ---

    /** Credits land exactly; debits succeed ONLY when fully covered, are atomic
     *  (a failed debit takes nothing), reject non-positive amounts, and credit()
     *  never moves money backwards. */
    @GameTest(template = "empty")
    public static void walletRoundTrip(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        final Wallet wallet = Highroller.WALLET;

        // Each makeMockPlayer call is a new player, so every test starts from a zero balance.
        helper.assertTrue(wallet.balance(player) == 0L, "fresh mock player must start broke");
        wallet.credit(player, 1000L);
        helper.assertTrue(wallet.balance(player) == 1000L, "credit 1000 must land");
        helper.assertTrue(wallet.debit(player, 400L), "debit 400 of 1000 must succeed");
        helper.assertTrue(wallet.balance(player) == 600L, "balance must be 600 after debit");
        // Overdraft is refused and takes NOTHING (no partial debit, no negative balance).
        helper.assertFalse(wallet.debit(player, 700L), "overdraft debit must fail");
        helper.assertTrue(wallet.balance(player) == 600L, "failed debit must take nothing");
        // Zero and negative amounts are refused as debits, so they can never be used to add money.
        helper.assertFalse(wallet.debit(player, 0L), "zero stake is not a wager");
        helper.assertFalse(wallet.debit(player, -5L), "negative stake is not a wager");
        // credit() with a non-positive amount must leave the balance unchanged. The check below
        // confirms it.
        wallet.credit(player, -5L); // no-op by contract
        helper.assertTrue(wallet.balance(player) == 600L, "non-positive amounts must never move money");
        helper.succeed();
    }

    // --- Slots: enumerate the reel strip + paytable for the exact EV ---

    /** Builds the reel strip (Symbol.ALL order, weight copies each), enumerates
     *  every one of the 64^3 physical outcomes through the real multiplierFor(),
     *  and asserts the exact total and hit count - then cross-checks the RTP
     *  against the expected percentage and the SLOT_TARGET_RTP config default.
     *  A rigged payout fails here at ZERO sim cost. */
    @GameTest(template = "empty")
    public static void slotPaytableExactEV(GameTestHelper helper) {
        // Strip construction: Symbol.ALL order, weight copies each.
        int[] strip = new int[64];
        int idx = 0;
        for (SlotMachine.Symbol s : SlotMachine.Symbol.ALL)
            for (int i = 0; i < s.weight; i++) strip[idx++] = s.ordinal();
        // A weight total above 64 throws out of bounds in the loop above before this line runs. A
        // total below 64 leaves trailing slots at 0, which reads as ordinal 0, and only this check
        // catches it.
        helper.assertTrue(idx == 64, "strip must hold all 64 weights");

        long totalMultiplier = 0, hits = 0;
        // Every index triple is visited once, so each physical stop is weighted by its copy count.
        // Strip order is irrelevant to the totals.
        for (int a = 0; a < strip.length; a++)
            for (int b = 0; b < strip.length; b++)
                for (int c = 0; c < strip.length; c++) {
                    int m = SlotMachine.multiplierFor(strip[a], strip[b], strip[c]);
                    totalMultiplier += m;
                    if (m > 0) hits++;
                }

        // 241360 stake-units over 262144 outcomes: the ENTIRE long-run return.
        helper.assertTrue(totalMultiplier == 241360L,
                "slot paytable EV drifted: expected 241360 stake-units " +
                "over 262144 outcomes, got " + totalMultiplier);
        // 262144 is 64^3, a power of two, so 241360 / 262144 = 0.92071533203125 is exact in a
        // double. That is why a 1e-9 tolerance is enough.
        double rtpPercent = 100.0 * totalMultiplier / 262144.0;
        helper.assertTrue(Math.abs(rtpPercent - SlotMachine.TRUE_RTP_PERCENT) < 1e-9,
                "TRUE_RTP_PERCENT constant out of sync with paytable");
        helper.assertTrue(Math.abs(rtpPercent - HighrollerConfig.SLOT_TARGET_RTP.get()) < 0.5,
                "config default target RTP (" + HighrollerConfig.SLOT_TARGET_RTP.get() +
                ") must match the real paytable (" + rtpPercent + ")");
        // 128320 of 262144 is 0.489501953125, so just under half of all stops pay something.
        helper.assertTrue(hits == 128320L,
                "hit frequency drifted: " + hits + " of 262144");
        helper.succeed();
    }

    // --- Slots: 300,000 resolve() spins via the strip + real paytable ---

    /** Drives resolve() 300,000 times with a seeded RandomSource - enough to pin
     *  the return near its true ~92.07% - and audits conservation exactly:
     *  balance == (credits - debits) to the coin, with payouts summed straight
     *  off SpinResult. */
    @GameTest(template = "empty")
    public static void slotSimulatedRtp(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        final Wallet wallet = Highroller.WALLET;
        // A fixed seed replays the same stream on every run, so the RTP band below is checked
        // against one known sequence.
        RandomSource random = RandomSource.create(1592639710L);

        final int spins = 300_000;
        final long stake = HighrollerConfig.SLOT_COPPER_STAKE.get();
        // int * long promotes to long, so spins * stake cannot overflow int.
        final long start = spins * stake; // bankroll: debits can never fail
        wallet.credit(player, start);

        long totalPaid = 0;
        for (int i = 0; i < spins; i++) {
            var result = SlotMachine.resolve(player, stake, random);
            helper.assertTrue(result.isPresent(), "bankroll was sized so no debit may fail (spin " + i + ")");
            totalPaid += result.get().payout();
        }
        // Conservation, exact to the coin: every stake debited, payout exactly what SpinResult reported.
        long expected = start - spins * stake + totalPaid;
        helper.assertTrue(wallet.balance(player) == expected,
                "money leaked: balance " + wallet.balance(player) + " != " + expected);
        // The band rejects any paytable- or RNG-path break while never flaking on the seeded stream.
        double rtp = totalPaid / (double) (spins * stake);
        // The band [0.88, 0.96] sits around the exact 0.9207 from the enumeration.
        helper.assertTrue(rtp > 0.880 && rtp < 0.960,
                "simulated RTP " + rtp + " outside [0.88, 0.96] - paytable or RNG path broken");
        helper.succeed();
    }

    /** The debit gate holds through the real entry point: an underfunded
     *  resolve() debits NOTHING and spins NOTHING - empty return, exact balance. */
    @GameTest(template = "empty")
    public static void slotFailedDebitNoSpin(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        final Wallet wallet = Highroller.WALLET;
        wallet.credit(player, 5L);

        // This relies on the configured copper stake exceeding the 5 coins credited above.
        var result = SlotMachine.resolve(player, HighrollerConfig.SLOT_COPPER_STAKE.get(), RandomSource.create(1L));
        helper.assertTrue(result.isEmpty(), "underfunded spin must not happen");
        helper.assertTrue(wallet.balance(player) == 5L, "failed debit must take nothing");
        helper.succeed();
    }

    // --- Hi-Lo: step pricing checked from the probability algebra ---

    private static HighLowBlockEntity freshTable() {
        // Off-world block entity; the engine is called on it directly.
        return new HighLowBlockEntity(BlockPos.ZERO, ModBlocks.HIGHLOW_TABLE.get().defaultBlockState());
    }

    /** Per-step expected value for EVERY (card value, call): win probability =
     *  winCount/13, so E = winCount * pay / (13 * pot) must sit inside a narrow
     *  band around the configured 95% target. A rigged step multiplier fails
     *  here with zero sim. */
    @GameTest(template = "empty")
    public static void highLowStepExactEV(GameTestHelper helper) {
        // A pot of 1,000,000 keeps whole-unit rounding of the long payout far below the +/-0.0005
        // band. For example, ace called lower has winCount 12, so the pay is about 1,000,000 * 13
        // * 0.95 / 12 = 1,029,166, and the EV is 12 * 1,029,166 / 13,000,000, about 0.94999.
        final long pot = 1_000_000L;
        final int rtpBp = HighLowGame.stepRtpBasisPoints();
        helper.assertTrue(rtpBp == 9500, "config default step RTP must be 95.00%, got " + rtpBp);

        for (int card = 2; card <= 14; card++) {
            for (boolean higher : new boolean[]{ true, false }) {
                int winCount = HighLowGame.winCount(card, higher);
                // Skipping zero-win calls also keeps stepPayout from being priced against an
                // impossible win.
                if (winCount == 0) continue; // higher-on-ace / lower-on-2: illegal, never priced
                long payout = HighLowGame.stepPayout(pot, winCount, rtpBp);
                double stepEv = winCount * (double) payout / (13.0 * pot);
                helper.assertTrue(stepEv > 0.9495 && stepEv < 0.9505,
                        "step EV for card " + card + (higher ? " higher" : " lower") +
                        " is " + stepEv + ", outside [0.9495, 0.9505]");
            }
        }
        helper.succeed();
    }

    // --- Hi-Lo: full-round simulation through the real engine ---

    /** Optimal play over 100,000 full deal->guess->cash-out rounds: always call
     *  the favourite, cash out after the first win. Conservation exact to the
     *  coin - returned summed straight off cashOut() - and the return lands in
     *  the ~0.95 band. */
    @GameTest(template = "empty")
    public static void highLowSimulatedRtp(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        final Wallet wallet = Highroller.WALLET;
        HighLowBlockEntity table = freshTable();
        RandomSource random = RandomSource.create(3390155550L);

        final int rounds = 100_000;
        final long stake = 10_000L;
        final long start = rounds * stake; // bankroll: every deal is covered
        wallet.credit(player, start);

        long returned = 0L;
        for (int i = 0; i < rounds; i++) {
            // deal() takes the stake from the wallet and returns the up card. It is empty only
            // when the debit fails.
            var card = HighLowGame.deal(player, table, stake, random);
            helper.assertTrue(card.isPresent(), "bankroll was sized so no deal may fail (round " + i + ")");
            // Ties go to higher. On a tie both calls win equally often and both are legal.
            boolean higher = HighLowGame.winCount(card.get(), true) >= HighLowGame.winCount(card.get(), false);
            var result = HighLowGame.guess(player, table, higher, random);
            helper.assertTrue(result.isPresent(), "optimal call is always legal");
            // A loss returns nothing. Cashing out right after the first win keeps every round to a
            // single priced step.
            if (result.get().win()) returned += HighLowGame.cashOut(player, table);
            // The run must be gone whether the round ended by bust or by cash-out.
            helper.assertTrue(table.runFor(player.getUUID()) == null, "round must end with no live run");
        }
        // All stakes debited, so the balance is exactly what came back.
        helper.assertTrue(wallet.balance(player) == 0L + returned,
                "money leaked through the high-low table");
        // Divided by 1,000,000,000 staked, which is 100,000 rounds at 10,000 each.
        double rtp = returned / (double) (rounds * stake);
        helper.assertTrue(rtp > 0.940 && rtp < 0.960,
                "simulated high-low RTP " + rtp + " outside [0.94, 0.96]");
        helper.succeed();
    }

    /** The house rules, end to end: ace-higher/deuce-lower calls are refused
     *  without touching the run; a bust clears the run and credits nothing;
     *  cash-out credits the pot exactly and clears; and a live run survives an
     *  NBT round trip. */
    @GameTest(template = "empty")
    public static void highLowHouseRules(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        final Wallet wallet = Highroller.WALLET;
        HighLowBlockEntity table = freshTable();
        RandomSource random = RandomSource.create(7L);

        // Undefined calls are no-ops: the run is untouched.
        table.setRun(player.getUUID(), 500L, 14);          // ace up
        helper.assertTrue(HighLowGame.guess(player, table, true, random).isEmpty(), "higher on an ace must be refused");
        helper.assertTrue(table.runFor(player.getUUID()) != null && table.runFor(player.getUUID()).pot() == 500L,
                "a refused call must not touch the run");
        table.clearRun(player.getUUID());
        table.setRun(player.getUUID(), 500L, 2);            // deuce up
        helper.assertTrue(HighLowGame.guess(player, table, false, random).isEmpty(), "lower on a 2 must be refused");
        table.clearRun(player.getUUID());

        // Bust: clears the run, credits NOTHING.
        long before = wallet.balance(player);
        boolean busted = false;
        // Ace called lower wins 12 of 13 if the deck is fair, so 10,000 calls with no bust has
        // odds of (12/13)^10000. The cap only bounds the loop.
        for (int i = 0; i < 10_000 && !busted; i++) {
            table.setRun(player.getUUID(), 500L, 14);
            // This call is legal, so an empty result would be an engine fault and should throw
            // here.
            var result = HighLowGame.guess(player, table, false, random).orElseThrow(); // lower on ace: winCount 12
            if (!result.win()) {
                busted = true;
                helper.assertTrue(table.runFor(player.getUUID()) == null, "bust must clear the run");
                helper.assertTrue(wallet.balance(player) == before, "bust must credit nothing");
            } else {
                helper.assertTrue(result.pot() == HighLowGame.stepPayout(500L, 12, HighLowGame.stepRtpBasisPoints()),
                        "win must pay the published step multiplier");
                // A win is cleared without cashing out, so no credit lands and `before` stays
                // valid for the cash-out check.
                table.clearRun(player.getUUID());
            }
        }
        helper.assertTrue(busted, "10,000 ace-lower calls without a bust means the deck is rigged");

        // Cash-out credits the pot exactly and clears the run.
        table.setRun(player.getUUID(), 777L, 8);
        long banked = HighLowGame.cashOut(player, table);
        // Adding exactly 777 to `before` holds because nothing in the bust loop was ever credited.
        helper.assertTrue(banked == 777L && wallet.balance(player) == before + 777L,
                "cash-out must credit the pot exactly");
        helper.assertTrue(table.runFor(player.getUUID()) == null, "cash-out must clear the run");

        // Persistence: run survives an NBT save/load round trip.
        table.setRun(player.getUUID(), 12345L, 9);
        // Save and load both take the level's registry access. The round trip is built from the
        // game-test level.
        CompoundTag saved = table.saveWithoutMetadata(helper.getLevel().registryAccess());
        // Loading into a fresh entity means only the saved tag can supply the run.
        HighLowBlockEntity reloaded = freshTable();
        reloaded.loadWithComponents(saved, helper.getLevel().registryAccess());
        HighLowBlockEntity.Run run = reloaded.runFor(player.getUUID());
        helper.assertTrue(run != null && run.pot() == 12345L && run.card() == 9,
                "a live run must survive an NBT round trip");
        helper.succeed();
    }

    // --- Dice: exact payout table and 150,000-roll Monte Carlo ---

    /** Exact enumeration of the 36 two-dice outcomes: summing each bet's return
     *  over the outcomes DiceGame.wins() accepts must give exactly 33000 per
     *  36000 staked = 91.67%, and the config default must describe the same
     *  table. */
    @GameTest(template = "empty")
    public static void diceExactEV(GameTestHelper helper) {
        final long stake = 1_000L;
        for (DiceGame.Bet bet : DiceGame.Bet.ALL) {
            long total = 0;
            for (int d1 = 1; d1 <= 6; d1++)
                for (int d2 = 1; d2 <= 6; d2++)
                    if (DiceGame.wins(bet, d1 + d2)) total += DiceGame.basePayout(bet, stake);
            helper.assertTrue(total == 33_000L,
                    bet + " must return exactly 33000 per 36000 staked, got " + total);
        }
        double rtpPercent = 91.66666666666667;
        helper.assertTrue(Math.abs(rtpPercent - DiceGame.TRUE_RTP_PERCENT) < 1e-9,
                "TRUE_RTP_PERCENT constant out of sync");
        helper.assertTrue(Math.abs(rtpPercent - HighrollerConfig.DICE_TARGET_RTP.get()) < 0.5,
                "config default dice RTP must match the real table");
        helper.succeed();
    }

    /** 150,000 rolls rotating through the first three bets via resolve(): exact
     *  balance conservation (summed payouts) plus an E ~ 0.9167 tolerance band. */
    @GameTest(template = "empty")
    public static void diceSimulatedRtp(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        final Wallet wallet = Highroller.WALLET;
        RandomSource random = RandomSource.create(53710L);

        final int rolls = 150_000;
        final long stake = 1_000L;
        final long start = rolls * stake; // bankroll: debits can never fail
        wallet.credit(player, start);

        long totalPaid = 0;
        for (int i = 0; i < rolls; i++) {
            // i % 3 gives each of the first three bets 50,000 rolls. Bet.ALL must hold at least
            // three entries.
            DiceGame.Bet bet = DiceGame.Bet.ALL[i % 3];
            var result = DiceGame.resolve(player, bet, stake, random);
            helper.assertTrue(result.isPresent(), "bankroll was sized so no debit may fail");
            totalPaid += result.get().payout();
        }
        helper.assertTrue(wallet.balance(player) == 0L + totalPaid, "money leaked through the dice table");
        // Divided by 150,000,000 staked, which is 150,000 rolls at 1,000 each.
        double rtp = totalPaid / (double) (rolls * stake);
        helper.assertTrue(rtp > 0.890 && rtp < 0.940,
                "simulated dice RTP " + rtp + " outside [0.89, 0.94]");

        // Debit gate through the real entry point: an underfunded throw takes nothing.
        Player broke = helper.makeMockPlayer(GameType.SURVIVAL);
        wallet.credit(broke, 5L);
        // A stake of 10 against a balance of 5 forces the debit gate to refuse.
        helper.assertTrue(DiceGame.resolve(broke, DiceGame.Bet.SEVEN, 10L, random).isEmpty(),
                "underfunded throw must not happen");
        helper.assertTrue(wallet.balance(broke) == 5L, "failed debit must take nothing");
        helper.succeed();
    }

    // --- Wheel: exact EV, the published layout, and the live spin engine ---

    /** The wheel's own segment table: 20 segments paying exactly 18 per 20
     *  staked (90%), with the layout 12 bust / 6 push / one double / one x10.
     *  Enumerating the actual SEGMENTS array keeps a rigged segment honest here
     *  at zero sim cost, and the config default must describe the same machine. */
    @GameTest(template = "empty")
    public static void wheelExactEV(GameTestHelper helper) {
        helper.assertTrue(WheelGame.SEGMENTS.length == 20, "wheel must have 20 segments");
        long sum = 0;
        int busts = 0, pushes = 0, doubles = 0, tens = 0;
        // The default branch fails on any multiplier other than 0, 1, 2 or 10. The expected total
        // is 12*0 + 6*1 + 1*2 + 1*10 = 18.
        for (int mult : WheelGame.SEGMENTS) {
            sum += mult;
            switch (mult) {
                case 0 -> busts++;
                case 1 -> pushes++;
                case 2 -> doubles++;
                case 10 -> tens++;
                default -> helper.fail("unexpected wheel multiplier " + mult);
            }
        }
        // 18 per 20 staked = 90.00%.
        helper.assertTrue(sum == 18L, "wheel must pay exactly 18 per 20 staked, got " + sum);
        helper.assertTrue(busts == 12 && pushes == 6 && doubles == 1 && tens == 1,
                "wheel layout drifted: " + busts + "/" + pushes + "/" + doubles + "/" + tens);
        // 100 * 18 / 20 = 90.0.
        helper.assertTrue(Math.abs(100.0 * sum / 20.0 - WheelGame.TRUE_RTP_PERCENT) < 1e-9,
                "TRUE_RTP_PERCENT constant out of sync");
        helper.assertTrue(Math.abs(WheelGame.TRUE_RTP_PERCENT - HighrollerConfig.WHEEL_TARGET_RTP.get()) < 0.5,
                "config default wheel RTP must match the real wheel");
        helper.succeed();
    }

    /** 200,000 spins pinning the return near its true 90%, with exact
     *  conservation. Band [0.87, 0.93]. */
    @GameTest(template = "empty")
    public static void wheelSimulatedRtp(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        final Wallet wallet = Highroller.WALLET;
        RandomSource random = RandomSource.create(20759L);

        final int spins = 200_000;
        final long stake = 100L;
        final long start = spins * stake; // bankroll: debits can never fail
        wallet.credit(player, start);

        long totalPaid = 0;
        for (int i = 0; i < spins; i++) {
            var result = WheelGame.resolve(player, stake, random);
            helper.assertTrue(result.isPresent(), "bankroll was sized so no debit may fail");
            totalPaid += result.get().payout();
        }
        helper.assertTrue(wallet.balance(player) == 0L + totalPaid, "money leaked through the wheel");
        // Divided by 20,000,000 staked, which is 200,000 spins at 100 each.
        double rtp = totalPaid / (double) (spins * stake);
        helper.assertTrue(rtp > 0.870 && rtp < 0.930,
                "simulated wheel RTP " + rtp + " outside [0.87, 0.93]");
        helper.succeed();
    }

    // --- Scratch cards: the prize weights AND the item path ---

    /** The prize weights/prizes: 10,000-card prize total = 4,600,000 = 92% of
     *  the 5,000,000 staked. Enumerating the ScratchCards tables directly keeps
     *  a rigged weight or prize honest here; the config default is cross-checked
     *  against the same enumeration. */
    @GameTest(template = "empty")
    public static void scratchExactEV(GameTestHelper helper) {
        // If the lengths differ, the paired loop below would index past the shorter table.
        helper.assertTrue(ScratchCards.PRIZES.length == ScratchCards.WEIGHTS.length, "prize and weight tables must match");
        long weightSum = 0, prizeSum = 0;
        for (int i = 0; i < ScratchCards.WEIGHTS.length; i++) {
            weightSum += ScratchCards.WEIGHTS[i];
            prizeSum += ScratchCards.WEIGHTS[i] * ScratchCards.PRIZES[i];
        }
        // Weights are counted out of 10,000 tickets. This only bounds them from above.
        helper.assertTrue(weightSum <= 10_000L, "winning weights exceed the wheel: " + weightSum);
        helper.assertTrue(prizeSum == 4_600_000L,
                "scratch prizes drifted: expected 4,600,000 per 10,000 tickets, got " + prizeSum);
        // 5,000,000 is 10,000 tickets at 500 each, matching the per-card price used below. So
        // 4,600,000 / 5,000,000 = 92%.
        double rtpPercent = 100.0 * prizeSum / 5_000_000.0;
        helper.assertTrue(Math.abs(rtpPercent - ScratchCards.TRUE_RTP_PERCENT) < 1e-9,
                "TRUE_RTP_PERCENT constant out of sync: " + rtpPercent);
        helper.assertTrue(Math.abs(rtpPercent - HighrollerConfig.SCRATCH_TARGET_RTP.get()) < 0.5,
                "config default scratch RTP must match the real table");
        helper.succeed();
    }

    /** 200,000 resolveScratch() draws, pinning the return near its true 92%
     *  within the band [0.87, 0.97]. Then the real item path once: using a
     *  scratch card consumes it and never debits the wallet. */
    @GameTest(template = "empty")
    public static void scratchSimulatedRtp(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        final Wallet wallet = Highroller.WALLET;
        RandomSource random = RandomSource.create(7456743L);

        final int cards = 200_000;
        long totalPaid = 0;
        // No bankroll is credited and no ticket price is debited. Balance starts at 0, so after
        // the loop it must equal the summed prizes.
        for (int i = 0; i < cards; i++) totalPaid += ScratchCards.resolveScratch(player, random);
        helper.assertTrue(wallet.balance(player) == totalPaid, "scratch credits must all land on the balance");
        // 200,000 cards at 500 each is 100,000,000 staked. The long literal keeps the product in
        // long.
        double rtp = totalPaid / (double) (cards * 500L);
        helper.assertTrue(rtp > 0.870 && rtp < 0.970,
                "simulated scratch RTP " + rtp + " outside [0.87, 0.97]");

        // The real item: use() consumes the card.
        Player scratcher = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack card = new ItemStack(ModItems.SCRATCH_CARD.get());
        scratcher.setItemInHand(InteractionHand.MAIN_HAND, card);
        // Only the item's effect on the stack and the wallet is checked here, not its return
        // value.
        ModItems.SCRATCH_CARD.get().use(helper.getLevel(), scratcher, InteractionHand.MAIN_HAND);
        helper.assertTrue(scratcher.getItemInHand(InteractionHand.MAIN_HAND).isEmpty(),
                "scratching must consume the card");
        // The scratcher starts at 0, so any debit would push the balance below zero.
        helper.assertTrue(wallet.balance(scratcher) >= 0, "a scratch can never debit");
        helper.succeed();
    }
}
