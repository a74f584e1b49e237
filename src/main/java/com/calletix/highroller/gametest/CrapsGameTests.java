package com.calletix.highroller.gametest;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.ModBlocks;
import com.calletix.highroller.craps.CrapsBlockEntity;
import com.calletix.highroller.craps.CrapsGame;
import com.calletix.highroller.econ.Wallet;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Craps, live: mock players, the real table block entity, and the
 * table's rolls driven deterministically. The line and field bets are
 * also checked against exact probability sums over every dice roll.
 */
@GameTestHolder("highroller")
@PrefixGameTestTemplate(false)
public class CrapsGameTests {

    // === Exact edges, swept across every roll ===

    @GameTest(template = "empty")
    public static void crapsExactEdges(GameTestHelper ctx) {
        // The full enumeration, every come-out exact as fractions:
        double pass = 0, dont = 0, dontPush = 0;
        for (int d1 = 1; d1 <= 6; d1++) {
            for (int d2 = 1; d2 <= 6; d2++) {
                int t = d1 + d2;
                double p = 1.0 / 36.0;
                // comeOut codes as used here: 0 sets point t, 1 is a natural, 2 is craps other
                // than 12, 3 is the twelve. Any other value fails the test.
                switch (CrapsGame.comeOut(t)) {
                    case 0 -> { // point t
                        // w is the number of dice combinations for t. Only t or a seven ends the
                        // point, so pass wins w/(w+6). For point 4 (3 ways) that is 3/9, and 6/9
                        // for the don't. pointRoll codes: 5 made, 6 seven-out, 4 continue. The
                        // continue probe uses 5, or 6 when the point is 5, so it is never the
                        // point or a seven.
                        int w = CrapsGame.ways(t);
                        // Check the three point transitions: made,
                        // seven-out, continue.
                        ctx.assertTrue(CrapsGame.pointRoll(t, t) == 5
                                && CrapsGame.pointRoll(t, 7) == 6
                                && CrapsGame.pointRoll(t, t == 5 ? 6 : 5) == 4,
                                "point transitions must be made/seven-out/continue");
                        // The point is made in w ways before any of the
                        // six sevens.
                        pass += p * w / (w + 6);
                        dont += p * 6.0 / (w + 6);
                    }
                    case 1 -> pass += p;                 // natural
                    case 2 -> dont += p;                 // craps, not 12
                    case 3 -> dontPush += p;             // 12: push
                    default -> ctx.fail("unreachable come-out result");
                }
            }
        }
        // Pass: exactly 244/495 = 0.492929...
        ctx.assertTrue(Math.abs(pass - 244.0 / 495.0) < 1e-12,
                "pass must win exactly 244/495, got " + pass);
        // Pass never pushes, so it loses 1 - pass, and the edge is lose minus win: 1 - 2*244/495 =
        // 7/495.
        double passEdge = 1.0 - 2.0 * pass;
        ctx.assertTrue(Math.abs(passEdge - 0.0141414141) < 1e-9,
                "pass edge must be 1.4141%, got " + passEdge);
        // Don't: 949/1980, with the exact 1/36 bar-12 push.
        double dontWin = dont, dontLose = 1 - dont - dontPush;
        ctx.assertTrue(Math.abs(dontWin - 949.0 / 1980.0) < 1e-12,
                "don't pass must win exactly 949/1980, got " + dontWin);
        ctx.assertTrue(Math.abs(dontPush - 1.0 / 36.0) < 1e-12,
                "the bar-12 push is exactly 1/36");
        // This edge counts pushes in the base: lose 976/1980, win 949/1980 and push 55/1980 leave
        // 27/1980.
        double dontEv = dontLose - dontWin;
        ctx.assertTrue(Math.abs(dontEv - 27.0 / 1980.0) < 1e-12,
                "don't pass edge must be 27/1980 = 1.3636%, got " + dontEv);
        // Field: returns exactly 34/36 over the uniform distribution.
        long fieldOverSweep = 0;
        // fieldPayout gives the gross return on a 1-unit stake, stake included (boxcars returns
        // 300 on 100 below). The 36-roll sum is therefore 36 times the expected return.
        for (int d1 = 1; d1 <= 6; d1++)
            for (int d2 = 1; d2 <= 6; d2++)
                fieldOverSweep += CrapsGame.fieldPayout(1, d1 + d2);
        ctx.assertTrue(fieldOverSweep == 34,
                "the field must return exactly 34/36 = 94.44%, got " + fieldOverSweep + "/36");
        ctx.succeed();
    }

    // === Live round: come-out seven ends it ===

    private static CrapsBlockEntity freshTable() {
        // Each test builds its own unplaced table at the origin, and rolls get the level passed
        // in, so no table state carries between tests.
        return new CrapsBlockEntity(BlockPos.ZERO,
                ModBlocks.CRAPS_TABLE.get().defaultBlockState());
    }

    @GameTest(template = "empty")
    public static void crapsComeOutSeven(GameTestHelper ctx) {
        Wallet wallet = Highroller.WALLET;
        Player pass = ctx.makeMockPlayer(GameType.SURVIVAL);
        Player dont = ctx.makeMockPlayer(GameType.SURVIVAL);
        Player field = ctx.makeMockPlayer(GameType.SURVIVAL);
        // The wallet is shared, so the 900 checks rely on each new mock player starting at zero.
        wallet.credit(pass, 1000);
        wallet.credit(dont, 1000);
        wallet.credit(field, 1000);

        CrapsBlockEntity be = freshTable();
        ctx.assertTrue(be.placeBet(pass, 0, 100), "pass goes down");
        // Phases as these tests read them: 1 come-out, 2 point up, 3 round over.
        ctx.assertTrue(be.phase() == 1, "the first line bet opens the come-out");
        ctx.assertTrue(be.placeBet(dont, 1, 100), "don't goes down");
        ctx.assertTrue(be.placeBet(field, 2, 100), "field goes down");
        ctx.assertTrue(wallet.balance(pass) == 900
                && wallet.balance(dont) == 900
                && wallet.balance(field) == 900, "stakes debit on placement");
        // The three 100 stakes left the wallets and sit in the table pot.
        ctx.assertTrue(be.tablePot() == 300, "the felt holds the escrow");

        // rollWith fixes both dice, which keeps every outcome deterministic.
        be.rollWith(ctx.getLevel(), 3, 4); // seven
        ctx.assertTrue(be.phase() == 3, "a natural ends the round");
        // owedTo is gross, stake included: 200 on 100 is even money, and 0 means the stake is
        // lost.
        ctx.assertTrue(be.owedTo(pass.getUUID()) == 200, "pass pays even money on the seven");
        ctx.assertTrue(be.owedTo(dont.getUUID()) == 0, "the seven kills the don't");
        ctx.assertTrue(be.owedTo(field.getUUID()) == 0, "seven is not a field number");
        ctx.succeed();
    }

    // === The bar-12 reality: the twelve pushes the don't ===

    @GameTest(template = "empty")
    public static void crapsBoxcarsBar(GameTestHelper ctx) {
        Wallet wallet = Highroller.WALLET;
        Player pass = ctx.makeMockPlayer(GameType.SURVIVAL);
        Player dont = ctx.makeMockPlayer(GameType.SURVIVAL);
        Player field = ctx.makeMockPlayer(GameType.SURVIVAL);
        wallet.credit(pass, 1000);
        wallet.credit(dont, 1000);
        wallet.credit(field, 1000);

        CrapsBlockEntity be = freshTable();
        be.placeBet(pass, 0, 100);
        be.placeBet(dont, 1, 100);
        be.placeBet(field, 2, 100);

        be.rollWith(ctx.getLevel(), 6, 6); // boxcars: 12
        ctx.assertTrue(be.owedTo(pass.getUUID()) == 0, "boxcars crap out the pass");
        // 100 is exactly the stake coming back, not the 200 of a win.
        ctx.assertTrue(be.owedTo(dont.getUUID()) == 100,
                "the 12 BARS the don't - push, stake back, no win");
        // 300 on 100 is the stake plus 2:1.
        ctx.assertTrue(be.owedTo(field.getUUID()) == 300, "the field pays 2:1 on boxcars");
        ctx.succeed();
    }

    // === Point round: set, hold, make the point ===
    // The lifecycle: no line bet goes down after the come-out, line bets
    // are locked in the round, the field stays open between rolls, NBT
    // round-trips the whole round, an inside number changes nothing on
    // the line, and the point coming back pays.

    @GameTest(template = "empty")
    public static void crapsPointRoundLifecycle(GameTestHelper ctx) {
        Wallet wallet = Highroller.WALLET;
        Player pass = ctx.makeMockPlayer(GameType.SURVIVAL);
        Player field = ctx.makeMockPlayer(GameType.SURVIVAL);
        wallet.credit(pass, 1000);
        wallet.credit(field, 1000);

        CrapsBlockEntity be = freshTable();
        be.placeBet(pass, 0, 100);
        be.rollWith(ctx.getLevel(), 2, 2); // four: hard four
        ctx.assertTrue(be.phase() == 2 && be.point() == 4, "hard four sets the point");

        // No pass bets once the point is up, and the existing line bet
        // cannot be pulled back.
        ctx.assertTrue(!be.placeBet(pass, 0, 100), "no pass bets after the come-out - that dodge would flip the edge");
        // clearBets returning 0 means no stake came back off the felt.
        ctx.assertTrue(be.clearBets(pass) == 0, "a line bet is locked in the round once the point is up");
        ctx.assertTrue(be.placeBet(field, 2, 100), "the field stays open between rolls");

        // Persistence: snapshot the live round, reload it into a fresh
        // table, and the round is still the same round.
        CompoundTag saved = be.saveWithoutMetadata(ctx.getLevel().registryAccess());
        CrapsBlockEntity reloaded = freshTable();
        // From here only the reloaded table is rolled, so the later payouts test the loaded state.
        reloaded.loadWithComponents(saved, ctx.getLevel().registryAccess());
        // 200 is the locked pass stake plus the field bet placed after the point.
        ctx.assertTrue(reloaded.phase() == 2 && reloaded.point() == 4
                && reloaded.tablePot() == 200,
                "a live round must survive NBT whole - crash resumes, never voids");

        reloaded.rollWith(ctx.getLevel(), 3, 3); // six: inside, no effect
        ctx.assertTrue(reloaded.phase() == 2, "an inside six changes nothing on the line");
        ctx.assertTrue(reloaded.owedTo(field.getUUID()) == 0, "six loses the field");

        // 1+3 is a soft four, and it makes the point just like the hard four that set it.
        reloaded.rollWith(ctx.getLevel(), 1, 3); // four: the point
        ctx.assertTrue(reloaded.phase() == 3, "the point coming back ends the round");
        ctx.assertTrue(reloaded.owedTo(pass.getUUID()) == 200,
                "making the point pays the pass even money");
        ctx.succeed();
    }

    @GameTest(template = "empty")
    public static void crapsSevenOut(GameTestHelper ctx) {
        Wallet wallet = Highroller.WALLET;
        Player pass = ctx.makeMockPlayer(GameType.SURVIVAL);
        Player dont = ctx.makeMockPlayer(GameType.SURVIVAL);
        wallet.credit(pass, 1000);
        wallet.credit(dont, 1000);

        CrapsBlockEntity be = freshTable();
        be.placeBet(pass, 0, 100);
        be.placeBet(dont, 1, 100);
        be.rollWith(ctx.getLevel(), 4, 5); // nine
        ctx.assertTrue(be.point() == 9, "nine is the point");
        be.rollWith(ctx.getLevel(), 3, 4); // seven: seven-out
        ctx.assertTrue(be.phase() == 3, "the seven ends it");
        ctx.assertTrue(be.owedTo(pass.getUUID()) == 0, "seven-out kills the pass");
        ctx.assertTrue(be.owedTo(dont.getUUID()) == 200,
                "the don't collects on the seven-out");
        ctx.succeed();
    }
}
