/*
 * Stores each player's open Creeper Sweeper run at one table, keyed by player UUID, so several
 * players can use the same block at once with separate boards. SweeperGame and SweeperMenu look
 * runs up with runFor and change them in place. They put runs in or take them out with setRun and
 * clearRun, which mark the block dirty so the map gets saved. saveAdditional writes each run as a
 * compound in a Runs list, and loadAdditional rebuilds the map from that list. Opening the block's
 * menu creates a SweeperMenu bound to this entity.
 */
package com.calletix.highroller.sweeper;

import com.calletix.highroller.ModBlockEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Holds every open run on this sweeper, keyed by player. The field is shared; every board
 * on it is yours alone and the box only ever shows you your own.
 */
public class SweeperBlockEntity extends BlockEntity implements MenuProvider {

    public static class Run {

        public final long stake;
        public final int creepers;
        /** What cashing out right now would pay. */
        public long pot;
        /**
         * Bit mask of revealed tiles, with bit n standing for tile n (0..24); revealing tiles 0
         * and 3 gives 9 and a revealedCount of 2.
         */
        public int revealed;
        /** Set with the bust so the board can show where the creeper actually was. */
        public int bustTile = -1;

        public Run(long stake, int creepers) {
            this.stake = stake;
            this.creepers = creepers;
            // The pot starts equal to the stake, so cashing out before any reveal credits the
            // stake back.
            this.pot = stake;
        }

        public int revealedCount() {
            return Integer.bitCount(revealed);
        }
    }

    private final Map<UUID, Run> runs = new HashMap<>();

    public SweeperBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CREEPER_SWEEPER.get(), pos, state);
    }

    public @Nullable Run runFor(UUID player) {
        return runs.get(player);
    }

    public void setRun(UUID player, Run run) {
        // Replaces any run this player already had here.
        runs.put(player, run);
        setChanged();
    }

    public void clearRun(UUID player) {
        runs.remove(player);
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Run> entry : runs.entrySet()) {
            Run run = entry.getValue();
            CompoundTag t = new CompoundTag();
            t.putUUID("Player", entry.getKey());
            t.putLong("Stake", run.stake);
            t.putInt("Creepers", run.creepers);
            t.putLong("Pot", run.pot);
            t.putInt("Revealed", run.revealed);
            list.add(t);
        }
        tag.put("Runs", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Cleared first so runs missing from the saved tag do not survive a reload.
        runs.clear();
        for (Tag element : tag.getList("Runs", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) element;
            Run run = new Run(t.getLong("Stake"), t.getInt("Creepers"));
            // Overwrites the stake that the constructor copied into the pot.
            run.pot = t.getLong("Pot");
            run.revealed = t.getInt("Revealed");
            runs.put(t.getUUID("Player"), run);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.highroller.creeper_sweeper");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new SweeperMenu(containerId, inventory, this);
    }
}
