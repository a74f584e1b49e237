package com.calletix.highroller.vpoker;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModMenus;
import com.calletix.highroller.game.SafeContainerData;
import com.calletix.highroller.game.StakeWire;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Server-authoritative video-poker session. Money moves only server-side:
 * <ul>
 *     <li>BTN_DEAL -- debits the selected stake, deals five cards and stores them as the player's round</li>
 *     <li>BTN_DRAW -- keeps held cards, redraws the rest, scores, credits the win</li>
 *     <li>BTN_HOLD_BASE+i -- toggles card i's hold</li>
 * </ul>
 * Render state is synced to the screen through the data slots. A monotonic {@link #EVENT_ID} slot lets
 * the screen tell a fresh deal or draw apart from ordinary refreshes.
 */
public class VideoPokerMenu extends AbstractContainerMenu {

    // Buttons (clicks are server-validated; there is no client-authoritative payout anywhere).
    public static final int BTN_DEAL = 10;
    public static final int BTN_DRAW = 11;
    public static final int BTN_HOLD_BASE = 20; // +card index (0..4)

    // Data slots, card slots are 0 = none / else encoded card (see VideoPokerGame.rank/suit).
    public static final int BAL_HI = 0;
    public static final int BAL_LO = 1;
    public static final int STATE = 2;     // 0 idle / VideoPokerBlockEntity.PHASE_*, one round at a time
    public static final int CARDS = 3;     // +0..4
    public static final int HELD = 8;      // +0..4
    public static final int CATEGORY = 13; // only meaningful at RESULT
    public static final int PAY_HI = 14;
    public static final int PAY_LO = 15;
    public static final int STAKE_HI = 16; // the round's locked stake
    public static final int STAKE_LO = 17;
    public static final int EVENT_ID = 18; // bumps on every deal and draw
    public static final int STAKE_SEL = 19; // selected stake, clamped to current bounds when read
    public static final int MIN_STAKE = 20;
    public static final int MAX_STAKE = 21;
    public static final int ENABLED = 22;  // 0/1 mirror of config
    public static final int PAYTABLE = 23; // ordinal into VideoPokerGame.Paytable.values()
    public static final int DATA_COUNT = 24;

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    @Nullable
    private final VideoPokerBlockEntity machine;

    public VideoPokerMenu(int containerId, Inventory inventory, BlockPos pos) {
        // Falls back to null when the block entity at pos is not a video poker machine.
        // clickMenuButton then refuses every button.
        this(containerId, inventory,
                inventory.player.level().getBlockEntity(pos) instanceof VideoPokerBlockEntity found ? found : null);
    }

    public VideoPokerMenu(int containerId, Inventory inventory, @Nullable VideoPokerBlockEntity machine) {
        super(ModMenus.VIDEO_POKER.get(), containerId);
        this.player = inventory.player;
        this.machine = machine;
        // Only the server fills the slots from the wallet, config and round. The client receives
        // them through the data slots.
        if (!player.level().isClientSide) {
            refresh();
        }
        addDataSlots(data.wire());
    }

    private void refresh() {
        long balance = Highroller.WALLET.balance(player);
        // For example, a balance of 5,000,000,000 sends HI = 1 and LO = 705,032,704.
        data.set(BAL_HI, (int) (balance >>> 32));
        data.set(BAL_LO, (int) balance);
        data.set(MIN_STAKE, HighrollerConfig.VPOKER_MIN_STAKE.get());
        data.set(MAX_STAKE, HighrollerConfig.VPOKER_MAX_STAKE.get());
        data.set(ENABLED, HighrollerConfig.VPOKER_ENABLED.get() ? 1 : 0);
        data.set(PAYTABLE, VideoPokerGame.paytable().ordinal());
        VideoPokerBlockEntity.Round round = machine == null ? null : machine.roundFor(player.getUUID());
        // With no round, STATE 0 and zeroed cards tell the screen nothing is dealt. 0 is never a
        // card code.
        if (round == null) {
            data.set(STATE, 0);
            for (int i = 0; i < 5; i++) {
                data.set(CARDS + i, 0);
                data.set(HELD + i, 0);
            }
            return;
        }
        data.set(STATE, round.phase);
        for (int i = 0; i < 5; i++) {
            data.set(CARDS + i, round.cards[i]);
            data.set(HELD + i, round.held[i] ? 1 : 0);
        }
        data.set(CATEGORY, round.category);
        data.set(PAY_HI, (int) (round.payout >>> 32));
        data.set(PAY_LO, (int) round.payout);
        data.set(STAKE_HI, (int) (round.stake >>> 32));
        data.set(STAKE_LO, (int) round.stake);
    }

    /**
     * Refreshes the data slots from the wallet, config and round before they are synced.
     */
    @Override
    public void broadcastChanges() {
        // Refreshed on every broadcast so wallet and config changes made elsewhere reach the open
        // screen.
        if (!player.level().isClientSide) {
            refresh();
        }
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Money moves only on the server. Client-side clicks, and menus without a machine, change
        // nothing.
        if (player.level().isClientSide || machine == null) {
            return false;
        }
        // Checked on every click, so switching off also blocks drawing a hand already in HOLD.
        // That round stays stored.
        if (!HighrollerConfig.VPOKER_ENABLED.get()) {
            player.displayClientMessage(Component.literal(
                    "The house has switched off the video poker machines.")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }
        ServerLevel level = (ServerLevel) player.level();
        BlockPos pos = machine.getBlockPos();
        // Looked up fresh on each click, so every decision uses the stored round rather than the
        // synced slots.
        VideoPokerBlockEntity.Round round = machine.roundFor(player.getUUID());
        boolean holding = round != null && round.phase == VideoPokerBlockEntity.PHASE_HOLD;

        if (StakeWire.isStakeSet(id)) {
            if (!holding) { // the stake is locked while the hand is live
                // Clamped into the current bounds, then narrowed to int because data slots hold
                // ints.
                data.set(STAKE_SEL, (int) StakeWire.clamp(StakeWire.amountOf(id), minStake(), maxStake()));
            }
            return true;
        }
        if (id >= BTN_HOLD_BASE && id < BTN_HOLD_BASE + 5) {
            if (holding) {
                int i = id - BTN_HOLD_BASE;
                // i is always 0..4 because of the range check above.
                round.held[i] = !round.held[i];
                // Hold flags are part of the saved round, so the machine is marked dirty.
                machine.setChanged();
            }
            return true;
        }
        switch (id) {
            case BTN_DEAL -> {
                if (holding) {
                    return true; // mid-round, draw first
                }
                // Clamped again here in case the bounds changed after the selection was set.
                long stake = selectedStake();
                VideoPokerBlockEntity.Round fresh = VideoPokerGame.deal(player, stake, level.random);
                if (fresh == null) {
                    player.displayClientMessage(Component.literal("You can't cover the $"
                            + String.format("%,d", stake) + " stake.").withStyle(ChatFormatting.RED), true);
                    level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.8f, 1.0f);
                    return true;
                }
                // This replaces a finished RESULT round. A HOLD round was already refused above.
                machine.setRound(player.getUUID(), fresh);
                bump();
                level.playSound(null, pos, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.7f, 1.6f);
            }
            case BTN_DRAW -> {
                if (!holding) {
                    return true;
                }
                VideoPokerGame.draw(player, round, level.random);
                // draw mutates the stored round in place. Marking the machine dirty persists the
                // new cards, result and phase.
                machine.setChanged();
                bump();
                spectacle(level, pos, player, round);
            }
            default -> {
                // Unknown ids report unhandled. Known ids that were ignored above still return
                // true.
                return false;
            }
        }
        return true;
    }

    /**
     * Tiered result feedback at the machine: sounds and particles scaled to the hand, plus a
     * server-wide message for a royal flush.
     */
    private void spectacle(ServerLevel level, BlockPos pos, Player player, VideoPokerBlockEntity.Round round) {
        // Royal is checked first because it also satisfies the quads tier below.
        if (round.category == VideoPokerGame.CAT_ROYAL) {
            level.playSound(null, pos, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.BLOCKS, 1.0f, 1.0f);
            level.playSound(null, pos, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, SoundSource.BLOCKS, 1.0f, 1.0f);
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, pos.getX() + 0.5, pos.getY() + 1.2,
                    pos.getZ() + 0.5, 60, 0.6, 0.6, 0.6, 0.25);
            level.getServer().getPlayerList().broadcastSystemMessage(
                    Component.literal(player.getName().getString() + " hit a ROYAL FLUSH on video poker - $"
                            + String.format("%,d", round.payout) + "!")
                            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        } else if (round.category >= VideoPokerGame.CAT_QUADS) {
            level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.0f, 1.2f);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 1.2,
                    pos.getZ() + 0.5, 20, 0.5, 0.5, 0.5, 0.1);
        } else if (round.payout > round.stake) { // profit, not just a stake-back hand
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 0.9f, 1.4f);
        } else if (round.payout > 0) { // small return
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.BLOCKS, 0.8f, 1.0f);
        } else {
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 0.9f, 0.6f);
        }
    }

    /** Bumps the event counter so the screen can react once per deal or draw. */
    private void bump() {
        // Only the change matters to the screen. The count itself carries no meaning.
        data.set(EVENT_ID, data.get(EVENT_ID) + 1);
    }

    /** A round still in HOLD stays stored for the player's return; a finished round is cleared when the screen closes. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide && machine != null) {
            VideoPokerBlockEntity.Round round = machine.roundFor(player.getUUID());
            // A HOLD round's stake was already debited at DEAL, so that round is kept for the
            // player's return.
            if (round != null && round.phase == VideoPokerBlockEntity.PHASE_RESULT) {
                machine.clearRound(player.getUUID());
            }
        }
    }

    public long balance() {
        // The low half is masked to unsigned so a negative int does not sign-extend over the high
        // half. LO = -1 reads as 4,294,967,295.
        return ((long) data.get(BAL_HI) << 32) | (data.get(BAL_LO) & 0xFFFFFFFFL);
    }

    public long payout() {
        return ((long) data.get(PAY_HI) << 32) | (data.get(PAY_LO) & 0xFFFFFFFFL);
    }

    public long stake() {
        return ((long) data.get(STAKE_HI) << 32) | (data.get(STAKE_LO) & 0xFFFFFFFFL);
    }

    public int state() {
        return data.get(STATE);
    }

    public int card(int i) {
        return data.get(CARDS + i);
    }

    public boolean held(int i) {
        return data.get(HELD + i) != 0;
    }

    public int category() {
        return data.get(CATEGORY);
    }

    public int eventId() {
        return data.get(EVENT_ID);
    }

    /** The live stake selection, clamped into the configured bounds. */
    public long selectedStake() {
        return StakeWire.clamp(data.get(STAKE_SEL), minStake(), maxStake());
    }

    public long minStake() {
        return data.get(MIN_STAKE);
    }

    public long maxStake() {
        return data.get(MAX_STAKE);
    }

    public boolean gameEnabled() {
        return data.get(ENABLED) != 0;
    }

    /** The paytable the machine is running, with the synced ordinal clamped into range. */
    public VideoPokerGame.Paytable paytableShown() {
        int i = data.get(PAYTABLE);
        VideoPokerGame.Paytable[] all = VideoPokerGame.Paytable.values();
        // Clamped so an out-of-range ordinal cannot throw. An ordinal of 9 shows P6_5, and -1
        // shows P9_6.
        return all[Math.max(0, Math.min(all.length - 1, i))];
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so shift-click moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        if (machine == null) {
            return true;
        }
        BlockPos pos = machine.getBlockPos();
        // 64.0 is 8 blocks squared, measured to the block's centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
