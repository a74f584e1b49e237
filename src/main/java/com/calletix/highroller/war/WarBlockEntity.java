/*
 * Stores at most one War round per player UUID on a table block and opens WarMenu for it. WarGame
 * creates and mutates Round objects, and WarMenu stores them with setRound, reads them with
 * roundFor and drops settled ones when the menu closes. Saving skips done rounds and writes only
 * stake, both first cards and outcome. That is everything a pending tie holds, since WarGame marks
 * every other result done.
 */
package com.calletix.highroller.war;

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

/** Per-player War round state; only unsettled rounds are saved. */
public class WarBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * A mutable round record filled in by WarGame. Only the stake is fixed at creation.
     */
    public static class Round {
        public final long stake;
        public int myCard;
        public int dealerCard;
        public int myWarCard;
        public int dealerWarCard;
        /**
         * Set once the second stake is debited. WarMenu.settleSound then doubles the amount a
         * payout must beat to count as a win.
         */
        public boolean warRaised;
        /** {@link WarGame} outcome. */
        public int outcome = WarGame.OUT_NONE;
        /**
         * The total credited back to the wallet, stake included; for example a plain win on 100
         * stores 200.
         */
        public long payout;
        /** Round is closed: payout settled, no further action allowed. */
        public boolean done;

        public Round(long stake) {
            this.stake = stake;
        }
    }

    /**
     * Keyed by player UUID. Calling setRound again replaces that player's earlier round.
     */
    private final Map<UUID, Round> rounds = new HashMap<>();

    public WarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WAR_TABLE.get(), pos, state);
    }

    public @Nullable Round roundFor(UUID player) {
        return rounds.get(player);
    }

    public void setRound(UUID player, Round round) {
        rounds.put(player, round);
        // Marks the block entity dirty so the change is saved.
        setChanged();
    }

    public void clearRound(UUID player) {
        rounds.remove(player);
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (var entry : rounds.entrySet()) {
            Round round = entry.getValue();
            // Settled rounds are not written, so after a reload only pending ties remain.
            if (round.done) {
                continue;
            }
            CompoundTag t = new CompoundTag();
            t.putUUID("Player", entry.getKey());
            t.putLong("Stake", round.stake);
            t.putInt("MyCard", round.myCard);
            t.putInt("DealerCard", round.dealerCard);
            t.putInt("Outcome", round.outcome);
            list.add(t);
        }
        tag.put("Rounds", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing first makes the loaded list replace the map rather than merge into it. A
        // missing "Rounds" list leaves the map empty.
        rounds.clear();
        for (Tag element : tag.getList("Rounds", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) element;
            // done stays false, and war cards, payout and warRaised stay at their defaults,
            // matching a tie that has not been raised.
            Round round = new Round(t.getLong("Stake"));
            round.myCard = t.getInt("MyCard");
            round.dealerCard = t.getInt("DealerCard");
            round.outcome = t.getInt("Outcome");
            rounds.put(t.getUUID("Player"), round);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.highroller.war_table");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The server-side menu gets a direct reference to this table instead of looking it up by
        // position.
        return new WarMenu(containerId, inventory, this);
    }
}
