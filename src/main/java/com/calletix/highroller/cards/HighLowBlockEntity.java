package com.calletix.highroller.cards;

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
 * Server-side store of who is mid-run at a High-Low table. The whole game
 * state of a run is these three numbers, persisted per player.
 */
public class HighLowBlockEntity extends BlockEntity implements MenuProvider {
    /** One live run: the pot on offer, the card currently showing, and how many calls deep the streak is. */
    public record Run(long pot, int card, int streak) {}

    /**
     * Keyed by player UUID, so a table holds at most one run per player and a later setRun
     * replaces the earlier one.
     */
    private final Map<UUID, Run> runs = new HashMap<>();

    public HighLowBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HIGHLOW_TABLE.get(), pos, state);
    }

    @Nullable
    public Run runFor(UUID player) {
        // Null when the player has no open run. Callers treat null as "not playing".
        return runs.get(player);
    }

    /** Open a run with a fresh card and a zero streak — used right after the stake is debited. */
    public void setRun(UUID player, long pot, int card) {
        setRun(player, pot, card, 0);
    }

    /** Open (or update) a run at an explicit streak, so the tally survives each winning call. */
    public void setRun(UUID player, long pot, int card, int streak) {
        runs.put(player, new Run(pot, card, streak));
        // setChanged marks the block entity for saving. Without it a run opened or advanced here
        // could be missing after the world reloads.
        setChanged();
    }

    public void clearRun(UUID player) {
        runs.remove(player);
        // Dirty here too, so a closed run isn't restored on the next load.
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Run> entry : runs.entrySet()) {
            CompoundTag run = new CompoundTag();
            run.putUUID("Player", entry.getKey());
            run.putLong("Pot", entry.getValue().pot());
            run.putInt("Card", entry.getValue().card());
            run.putInt("Streak", entry.getValue().streak());
            list.add(run);
        }
        tag.put("Runs", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Loading replaces the map rather than merging into it, so runs from an earlier load can't
        // linger.
        runs.clear();
        // getList yields an empty list when "Runs" is absent or not a list of compounds, so such a
        // tag loads as no open runs.
        for (Tag element : tag.getList("Runs", Tag.TAG_COMPOUND)) {
            // Only compound elements pass the type filter above, so this cast holds.
            CompoundTag run = (CompoundTag) element;
            runs.put(run.getUUID("Player"), new Run(run.getLong("Pot"), run.getInt("Card"),
                    run.getInt("Streak")));
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.highroller.highlow_table");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new HighLowMenu(containerId, inventory, this);
    }
}
