package com.calletix.highroller.vpoker;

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
 * Per-machine state: one {@link Round} per player UUID -> cards, holds, category, payout. Rounds are saved
 * to NBT, so a half-played HOLD round survives a restart. The stake is debited at DEAL and the payout is
 * credited at DRAW; the house edge lives in the paytable, never in here.
 */
public class VideoPokerBlockEntity extends BlockEntity implements MenuProvider {

    /** HOLD = hand dealt, awaiting the draw/hold decision. RESULT = hand scored, awaiting dismissal. */
    public static final int PHASE_HOLD = 1;
    /**
     * Both phases are nonzero because the menu's STATE slot uses 0 for "no round".
     */
    public static final int PHASE_RESULT = 2;

    /** One deal-draw round: a 5-card hand plus everything the panel renders. Card encodings per {@link VideoPokerGame#rank}/{@link VideoPokerGame#suit}. */
    public static class Round {
        public final long stake;
        /**
         * A new round starts in HOLD, and the draw is only allowed from this phase.
         */
        public int phase = PHASE_HOLD;
        public final int[] cards = new int[5];
        /**
         * Indexed like cards. False means the card is replaced at the draw.
         */
        public final boolean[] held = new boolean[5];
        public int category = VideoPokerGame.CAT_NOTHING;
        public long payout = 0;

        public Round(long stake) {
            this.stake = stake;
        }
    }

    /**
     * Keyed by player UUID, so several players can each have a live round on the same machine at
     * once.
     */
    private final Map<UUID, Round> rounds = new HashMap<>();

    public VideoPokerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.VIDEO_POKER.get(), pos, state);
    }

    @Nullable
    public Round roundFor(UUID player) {
        return rounds.get(player);
    }

    /** Stores a player's round, replacing any previous one. */
    public void setRound(UUID player, Round round) {
        rounds.put(player, round);
        // Marks the entity dirty so the change is written with the next save.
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
        for (Map.Entry<UUID, Round> entry : rounds.entrySet()) {
            Round round = entry.getValue();
            CompoundTag t = new CompoundTag();
            t.putUUID("Player", entry.getKey());
            t.putLong("Stake", round.stake);
            t.putInt("Phase", round.phase);
            t.putIntArray("Cards", round.cards.clone());
            // Hold flags are packed as bits 0..4, with card i at bit i. Holding cards 0 and 2
            // stores 0b00101 = 5.
            byte held = 0;
            for (int i = 0; i < 5; i++) {
                if (round.held[i]) {
                    held |= (byte) (1 << i);
                }
            }
            t.putByte("Held", held);
            t.putInt("Category", round.category);
            t.putLong("Payout", round.payout);
            list.add(t);
        }
        tag.put("Rounds", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Cleared first so loading replaces the rounds in memory rather than merging with them.
        rounds.clear();
        // 10 is the NBT compound tag type, so only compound entries are read back as rounds.
        for (Tag element : tag.getList("Rounds", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) element;
            Round round = new Round(t.getLong("Stake"));
            round.phase = t.getInt("Phase");
            int[] cards = t.getIntArray("Cards");
            // At most five cards are copied. A shorter stored array leaves the remaining slots at
            // 0.
            System.arraycopy(cards, 0, round.cards, 0, Math.min(5, cards.length));
            byte held = t.getByte("Held");
            for (int i = 0; i < 5; i++) {
                round.held[i] = (held & (1 << i)) != 0;
            }
            round.category = t.getInt("Category");
            round.payout = t.getLong("Payout");
            rounds.put(t.getUUID("Player"), round);
        }
    }

    // --- MenuProvider ---

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.highroller.video_poker");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new VideoPokerMenu(containerId, inventory, this);
    }
}
