package com.calletix.highroller.sweeper;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.quest.CasinoAdvancements;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * Creeper Sweeper: a 5x5 field hiding some number of creepers. Click tiles until you
 * find one.
 *
 * Each tile revealed makes the next tile more dangerous, and the cash out goes up with
 * each safe square. That's what makes it interesting: the machine pays you to raise the
 * stakes on yourself.
 *
 * The payout is simple: after each safe reveal, the pot multiplies by
 * tilesRemaining / safeRemaining, times a little fudge to keep the house edge the way the
 * config says.
 */
public final class SweeperGame {

    public static final int TILES = 25;
    public static final int[] CREEPER_CHOICES = { 3, 5, 10 };
    public static final long TABLE_LIMIT = 1_000_000_000_000L;

    private SweeperGame() {
    }

    /**
     * The config value is a percentage, so 97.0 becomes 9700 basis points and 97.5 becomes 9750.
     */
    public static int stepRtpBasisPoints() {
        return (int) Math.round(HighrollerConfig.SWEEPER_STEP_RTP.get() * 100.0);
    }

    /** The pot scaled by how many of the hidden tiles you survived, with the house's thumb on the scale. */
    public static long stepPayout(long pot, int tilesLeft, int safeLeft, int rtpBasisPoints) {
        // With 1000 in the pot, 9700 bp and 3 creepers on a fresh board: 1000*9700*25 / (10000*22)
        // = 1102, rounded down. tilesLeft/safeLeft is the inverse of the survival chance, so 10000
        // bp would leave the expected pot unchanged.
        long multiplied = pot * rtpBasisPoints * tilesLeft / (10_000L * safeLeft);
        return Math.min(TABLE_LIMIT, multiplied);
    }

    /** Reveal one tile for this run; true while it stays safe. */
    public static boolean reveal(SweeperBlockEntity.Run run, int tile, RandomSource random) {
        int tilesLeft = TILES - run.revealedCount();
        int safeLeft = tilesLeft - run.creepers;
        // No creepers are placed in advance. Each click is a fresh draw that is safe with
        // probability safeLeft/tilesLeft, so the bust tile is always the tile clicked. If safeLeft
        // is 0 this never passes, so stepPayout never divides by zero.
        if (random.nextInt(tilesLeft) < safeLeft) {
            run.pot = stepPayout(run.pot, tilesLeft, safeLeft, stepRtpBasisPoints());
            run.revealed |= 1 << tile;
            return true;
        }
        run.bustTile = tile;
        run.pot = 0L;
        return false;
    }

    public static boolean cleared(SweeperBlockEntity.Run run) {
        return run.revealedCount() >= TILES - run.creepers;
    }

    /** Cash out for whoever this player is at this machine. Returns what was banked, 0 if nobody was home. */
    public static long cashOut(Player player, SweeperBlockEntity table) {
        SweeperBlockEntity.Run run = table.runFor(player.getUUID());
        if (run == null) {
            return 0L;
        }
        // Read before clearRun, while the run is still the player's.
        boolean fullClear = cleared(run) && run.pot > 0;
        table.clearRun(player.getUUID());
        if (run.pot > 0) {
            Highroller.WALLET.credit(player, run.pot);
        }
        if (fullClear) {
            CasinoAdvancements.grant(player, CasinoAdvancements.SWEEPER_CLEAR);
        }
        return run.pot;
    }

    /** Take the stake off the player and open a run. */
    public static SweeperBlockEntity.Run start(Player player, long stake, int creepers) {
        // A creeper count outside CREEPER_CHOICES is refused before the wallet is touched.
        boolean legal = false;
        for (int c : CREEPER_CHOICES) {
            if (c == creepers) {
                legal = true;
                break;
            }
        }
        if (!legal || !Highroller.WALLET.debit(player, stake)) {
            return null;
        }
        // Returns null if the count is not allowed or the debit fails. The run is not stored here;
        // the caller has to pass it to setRun.
        return new SweeperBlockEntity.Run(stake, creepers);
    }
}
