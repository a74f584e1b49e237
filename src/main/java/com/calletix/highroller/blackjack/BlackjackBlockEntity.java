/*
 * Keeps one blackjack round per player at a table block, keyed by the player's UUID, and writes
 * every round to and from block NBT. BlackjackGame changes the Hand objects in place. setRound and
 * clearRound mark the block as changed so it gets saved. Opening the block creates a BlackjackMenu
 * bound to this entity.
 */
package com.calletix.highroller.blackjack;

import com.calletix.highroller.ModBlockEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

public class BlackjackBlockEntity extends BlockEntity implements MenuProvider {

    public static final int PHASE_PLAYER = 1;
    public static final int PHASE_RESULT = 2;

    /**
     * Holds one player's round: the base stake, one or two player hands, the dealer's cards, the
     * phase, and a doubled flag and outcome code for each hand. The two-element arrays cap a round
     * at two hands, indexed in step with hands.
     */
    public static class Hand {
        public final long stake;
        public int phase = PHASE_PLAYER;
        public final List<List<Integer>> hands = new ArrayList<>();
        public final List<Integer> dealer = new ArrayList<>();
        /**
         * Index into hands of the hand that currently takes actions.
         */
        public int activeHand = 0;
        public boolean split = false;
        public final boolean[] doubled = new boolean[2];
        public final int[] outcomes = new int[2];
        /**
         * Amount credited back to the player when the round settled, or 0 when nothing came back.
         */
        public long payout = 0;

        public Hand(long stake) {
            this.stake = stake;
            // Starts with one empty hand, so hands.get(0) always exists.
            hands.add(new ArrayList<>());
        }
    }

    private final Map<UUID, Hand> rounds = new HashMap<>();

    public BlackjackBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BLACKJACK_TABLE.get(), pos, state);
    }

    @Nullable
    public Hand roundFor(UUID player) {
        return rounds.get(player);
    }

    public void setRound(UUID player, Hand hand) {
        rounds.put(player, hand);
        setChanged();
    }

    public void clearRound(UUID player) {
        rounds.remove(player);
        setChanged();
    }

    /**
     * Returns the live map, not a copy. Changes made through it do not call setChanged.
     */
    public Map<UUID, Hand> allRounds() {
        return rounds;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        // Each round becomes one compound. Player hands go under the indexed keys Hand0 and Hand1,
        // with matching Doubled and Outcome keys, so the number of hands is implied by which keys
        // exist.
        for (Map.Entry<UUID, Hand> entry : rounds.entrySet()) {
            Hand hand = entry.getValue();
            CompoundTag t = new CompoundTag();
            t.putUUID("Player", entry.getKey());
            t.putLong("Stake", hand.stake);
            t.putInt("Phase", hand.phase);
            t.putInt("Active", hand.activeHand);
            t.putBoolean("Split", hand.split);
            t.putIntArray("Dealer", hand.dealer.stream().mapToInt(Integer::intValue).toArray());
            for (int i = 0; i < hand.hands.size(); i++) {
                t.putIntArray("Hand" + i, hand.hands.get(i).stream().mapToInt(Integer::intValue).toArray());
                t.putBoolean("Doubled" + i, hand.doubled[i]);
                t.putInt("Outcome" + i, hand.outcomes[i]);
            }
            t.putLong("Payout", hand.payout);
            list.add(t);
        }
        tag.put("Rounds", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clears the map first, so rounds removed since the last save are not kept.
        rounds.clear();
        // Filtering by TAG_COMPOUND makes the cast hold. Missing numeric keys read as 0 or false.
        for (Tag element : tag.getList("Rounds", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) element;
            Hand hand = new Hand(t.getLong("Stake"));
            hand.phase = t.getInt("Phase");
            hand.activeHand = t.getInt("Active");
            hand.split = t.getBoolean("Split");
            for (int c : t.getIntArray("Dealer")) hand.dealer.add(c);
            // The constructor already made hand 0, so it is emptied and refilled. A second hand is
            // added only when Hand1 was saved.
            hand.hands.get(0).clear();
            for (int c : t.getIntArray("Hand0")) hand.hands.get(0).add(c);
            if (t.contains("Hand1")) {
                List<Integer> second = new ArrayList<>();
                for (int c : t.getIntArray("Hand1")) second.add(c);
                hand.hands.add(second);
            }
            for (int i = 0; i < hand.hands.size(); i++) {
                hand.doubled[i] = t.getBoolean("Doubled" + i);
                hand.outcomes[i] = t.getInt("Outcome" + i);
            }
            hand.payout = t.getLong("Payout");
            rounds.put(t.getUUID("Player"), hand);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.highroller.blackjack_table");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new BlackjackMenu(containerId, inventory, this);
    }
}
