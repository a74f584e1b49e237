package com.calletix.highroller.progressive;

import com.calletix.highroller.HighrollerConfig;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The server-wide progressive jackpot pool.
 *
 * <p>The accumulator is kept in ten-thousandths of a coin so that small
 * percentage contributions are not lost to per-spin rounding to whole coins.
 * The whole balance is one saved long.
 *
 * <p>A fresh pool starts at PROGRESSIVE_SEED, and a payout restarts it at the
 * seed. Saved in the {@link MinecraftServer} overworld's data storage.
 */
public class ProgressivePool extends SavedData {

    /**
     * One coin is 10,000 units. A 1% cut of a 5-coin stake is 0.05 coin, or 500 units, which
     * whole-coin rounding would lose.
     */
    private static final int BP = 10_000; // accumulator units per coin

    private static final String NAME = "highroller_progressive";
    private static final Factory<ProgressivePool> FACTORY =
            new Factory<>(ProgressivePool::new, ProgressivePool::load, null);

    /** The accumulator, in ten-thousandths of a coin. */
    private long accumulatorBp = seedBp();

    public static ProgressivePool get(MinecraftServer server) {
        // The pool is whole-server money, so it lives in the overworld's save data.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    private static long seedBp() {
        // The value is widened to long before multiplying. A seed of 1,000,000 coins is
        // 10,000,000,000 units, which is past the int range.
        return (long) HighrollerConfig.PROGRESSIVE_SEED.get() * BP;
    }

    /** The jackpot in whole coins - what the display shows (truncated). */
    public long poolDollars() {
        // This truncates. For example, 12,345,678 units reads as 1,234 coins.
        return accumulatorBp / BP;
    }

    /** Contribute a stake's cut of the configured percentage. */
    public void contribute(long stake) {
        // stake * pct / 100 coins, expressed in accumulator units: stake * pct * 100.
        long cut = (long) (stake * HighrollerConfig.PROGRESSIVE_CONTRIBUTION_PERCENT.get() * 100.0);
        // A 5-coin stake at 1% adds 5 * 1 * 100 = 500 units. The double-to-long cast drops any
        // fraction of a unit.
        this.accumulatorBp += cut;
        setDirty();
    }

    /** Hand over the whole pool in whole coins and restart at seed. */
    public long payout() {
        // With 12,345,678 units and a seed of 1,000 coins, the payout is 1,234 coins. The new
        // balance is 5,678 + 10,000,000 units.
        long dollars = poolDollars();
        // Subtract exactly what was paid, keeping any sub-coin fraction, then
        // re-add the seed - so the remainder is never dropped.
        this.accumulatorBp = this.accumulatorBp - dollars * BP + seedBp();
        setDirty();
        return dollars;
    }

    public static ProgressivePool load(CompoundTag tag, HolderLookup.Provider registries) {
        ProgressivePool pool = new ProgressivePool();
        // A missing tag reads as 0, so a fresh save starts at the seed. Any saved balance below
        // the current seed is raised to it.
        pool.accumulatorBp = Math.max(tag.getLong("AccumulatorBp"), seedBp());
        return pool;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // The balance is stored as raw units, not coins, so the sub-coin fraction survives a
        // reload.
        tag.putLong("AccumulatorBp", accumulatorBp);
        return tag;
    }
}
