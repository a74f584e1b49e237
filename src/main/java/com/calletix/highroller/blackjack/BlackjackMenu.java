/*
 * Runs one player's blackjack round at a table and mirrors it into 45 integer data slots that the
 * client reads. On the server, refresh copies the wallet balance, the config stake bounds and
 * enable flag, and the player's round from the table block entity into the slots: once at
 * construction and again before every broadcastChanges. Button clicks are handled only on the
 * server, where stake ids go through StakeWire and the action ids call into BlackjackGame, mark
 * the table dirty, bump the event counter and play sounds. The client rebuilds values through the
 * accessor methods, joining each 64-bit amount from a high and a low slot. Closing the menu
 * removes a settled round from the table.
 */
package com.calletix.highroller.blackjack;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModMenus;
import com.calletix.highroller.game.SafeContainerData;
import com.calletix.highroller.game.StakeWire;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Blackjack's server menu. All game state rides {@link SafeContainerData}
 *  slots; only the dealer's first card is in the data while the round is
 *  live, the rest are revealed in the settled state. */
public class BlackjackMenu extends AbstractContainerMenu {

    /**
     * Action ids handled by the switch in clickMenuButton; StakeWire.isStakeSet is tested first,
     * so any id it claims never reaches these cases.
     */
    public static final int BTN_DEAL   = 10;
    public static final int BTN_HIT    = 11;
    public static final int BTN_STAND  = 12;
    public static final int BTN_DOUBLE = 13;
    public static final int BTN_SPLIT  = 14;
    // Stake selections arrive as button ids encoded and decoded by StakeWire.

    // ---- synced data slots ----
    public static final int BAL_HI = 0, BAL_LO = 1;
    public static final int STATE = 2;             // round phase
    public static final int ACTIVE_HAND = 3, HAND_COUNT = 4;
    public static final int DEALER_COUNT = 5;      // visible dealer cards (1 mid-play, all at the end)
    public static final int DEALER_CARDS = 6;      // 6..13, max 8 shown
    public static final int H0_COUNT = 14, H0_CARDS = 15;   // 15..22
    public static final int H1_COUNT = 23, H1_CARDS = 24;   // 24..31
    /**
     * Flags stored as 1 or 0.
     */
    public static final int DOUBLED0 = 32, DOUBLED1 = 33;
    public static final int OUT0 = 34, OUT1 = 35;  // per-hand outcome
    public static final int PAY_HI = 36, PAY_LO = 37;
    public static final int STAKE_HI = 38, STAKE_LO = 39;
    /**
     * Incremented by bump after each accepted deal, hit, stand, double or split, and exposed
     * through eventId().
     */
    public static final int EVENT_ID = 40;
    /**
     * Written only by clickMenuButton and never by refresh, so the selection survives between
     * rounds while the menu stays open.
     */
    public static final int STAKE_SEL = 41;        // active bet stake ($)
    public static final int MIN_STAKE = 42, MAX_STAKE = 43;
    public static final int ENABLED = 44;
    public static final int DATA_COUNT = 45;

    /**
     * Cap for the dealer and for each hand; for example, a nine-card hand syncs a count of 8 and
     * only its first eight cards.
     */
    public static final int MAX_SHOWN_CARDS = 8;

    /**
     * Single store for server writes and client reads; its wire() view is registered once, in the
     * constructor.
     */
    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    /**
     * Null when no BlackjackBlockEntity was found. Then refresh reports no round, clicks return
     * false and stillValid stays true.
     */
    @Nullable
    private final BlackjackBlockEntity table;

    /**
     * Looks up the block entity at pos in the player's own level; a missing one or one of another
     * type gives a null table.
     */
    public BlackjackMenu(int id, Inventory inv, BlockPos pos) {
        this(id, inv, inv.player.level().getBlockEntity(pos) instanceof BlackjackBlockEntity be ? be : null);
    }

    public BlackjackMenu(int id, Inventory inv, @Nullable BlackjackBlockEntity table) {
        super(ModMenus.BLACKJACK.get(), id);
        this.player = inv.player;
        this.table = table;
        // Fill the data once before the slots are registered.
        if (!player.level().isClientSide) refresh();
        addDataSlots(data.wire());
    }

    /**
     * Rebuilds every server-owned slot from the wallet, the config and this player's round; it is
     * only ever called when the level is not client-side.
     */
    private void refresh() {
        long bal = Highroller.WALLET.balance(player);
        // Example: a balance of 5,000,000,000 stores 1 in BAL_HI and 705,032,704 in BAL_LO.
        data.set(BAL_HI, (int) (bal >>> 32));
        data.set(BAL_LO, (int) bal);
        // Sync the bet bounds the server enforces.
        data.set(MIN_STAKE, HighrollerConfig.BLACKJACK_MIN_STAKE.get());
        data.set(MAX_STAKE, HighrollerConfig.BLACKJACK_MAX_STAKE.get());
        data.set(ENABLED, HighrollerConfig.BLACKJACK_ENABLED.get() ? 1 : 0);

        // Rounds are looked up by player UUID, so each player at the table sees only their own
        // round.
        BlackjackBlockEntity.Hand hand = table == null ? null : table.roundFor(player.getUUID());
        // With no round, only the phase, counts and outcomes are reset; card, payout, stake and
        // active-hand slots keep their last values, and the counts decide how many card slots
        // apply.
        if (hand == null) {
            data.set(STATE, 0);
            data.set(HAND_COUNT, 0);
            data.set(DEALER_COUNT, 0);
            data.set(H0_COUNT, 0);
            data.set(H1_COUNT, 0);
            data.set(OUT0, 0);
            data.set(OUT1, 0);
            return;
        }
        data.set(STATE, hand.phase);
        data.set(ACTIVE_HAND, hand.activeHand);
        data.set(HAND_COUNT, hand.hands.size());
        // The hole card stays face-down until the round is settled (phase 2).
        int visibleDealer = hand.phase == BlackjackBlockEntity.PHASE_RESULT
                ? Math.min(hand.dealer.size(), MAX_SHOWN_CARDS) : 1;
        // Example: mid-round with two dealer cards, visibleDealer is 1, so slot 6 holds the up
        // card and slot 7 is written as 0; in PHASE_RESULT with five cards all five are sent.
        data.set(DEALER_COUNT, visibleDealer);
        // All eight positions are written every time, so a card from an earlier, larger view is
        // reset to 0.
        for (int i = 0; i < MAX_SHOWN_CARDS; i++)
            data.set(DEALER_CARDS + i, i < visibleDealer ? hand.dealer.get(i) : 0);
        // Hand 0 is read unconditionally; hand 1's card slots are filled only when the round has a
        // second hand, and otherwise just its count is zeroed.
        writeHand(hand.hands.get(0), H0_COUNT, H0_CARDS);
        if (hand.hands.size() > 1) writeHand(hand.hands.get(1), H1_COUNT, H1_CARDS);
        else data.set(H1_COUNT, 0);
        // The doubled and outcome arrays are read at both indexes whatever the hand count.
        data.set(DOUBLED0, hand.doubled[0] ? 1 : 0);
        data.set(DOUBLED1, hand.doubled[1] ? 1 : 0);
        data.set(OUT0, hand.outcomes[0]);
        data.set(OUT1, hand.outcomes[1]);
        data.set(PAY_HI, (int) (hand.payout >>> 32));
        data.set(PAY_LO, (int) hand.payout);
        data.set(STAKE_HI, (int) (hand.stake >>> 32));
        data.set(STAKE_LO, (int) hand.stake);
    }

    /**
     * Copies up to eight cards of one hand into its count slot and the eight slots from
     * firstCardSlot, padding the rest with 0.
     */
    private void writeHand(List<Integer> cards, int countSlot, int firstCardSlot) {
        int n = Math.min(cards.size(), MAX_SHOWN_CARDS);
        data.set(countSlot, n);
        for (int i = 0; i < MAX_SHOWN_CARDS; i++)
            data.set(firstCardSlot + i, i < n ? cards.get(i) : 0);
    }

    @Override
    public void broadcastChanges() {
        // Refreshing just before the superclass sends changes means each sync carries the current
        // wallet and round state.
        if (!player.level().isClientSide) refresh();
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // On the client, or with no table, the click is reported as not handled.
        if (player.level().isClientSide || table == null) return false;
        // Checked on every click, stake selection included, so a config change applies at once to
        // menus already open.
        if (!HighrollerConfig.BLACKJACK_ENABLED.get()) {
            player.displayClientMessage(
                    Component.literal("The house has closed the blackjack tables.")
                            .withStyle(ChatFormatting.RED), true);
            return true;
        }
        // The cast relies on the client-side case having returned above.
        ServerLevel level = (ServerLevel) player.level();
        BlockPos pos = table.getBlockPos();
        // May be null; every action that uses it first requires playing, which is false for null.
        BlackjackBlockEntity.Hand hand = table.roundFor(player.getUUID());
        // Phase 1 is a live round.
        boolean playing = hand != null
                && hand.phase == BlackjackBlockEntity.PHASE_PLAYER;
        // Stake selection: the client only asks; the amount is clamped to the
        // config bounds here.
        if (StakeWire.isStakeSet(id)) {
            // Between rounds only — a stake change mid-hand is ignored.
            if (!playing) data.set(STAKE_SEL, (int) StakeWire.clamp(StakeWire.amountOf(id), minStake(), maxStake()));
            // Stake ids report handled even when ignored mid-hand.
            return true;
        }

        switch (id) {
            case BTN_DEAL -> {
                if (playing) return true; // dealing over a live hand is ignored
                // One read of the synced selection drives both the deal and the
                // message, so they can never disagree.
                long stake = selectedStake();
                // A null result is treated as the player not covering the stake; otherwise
                // setRound stores the new round under the player's UUID.
                BlackjackBlockEntity.Hand fresh = BlackjackGame.deal(player, stake, level.random);
                if (fresh == null) {
                    player.displayClientMessage(
                            Component.literal(
                                    "You can't cover the $" + String.format("%,d", stake) + " stake.")
                                .withStyle(ChatFormatting.RED), true);
                    level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.8f, 1f);
                    return true;
                }
                table.setRound(player.getUUID(), fresh);
                bump();
                level.playSound(null, pos, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.7f, 1.5f);
                // A deal may come back already in PHASE_RESULT, so the result sound is checked
                // straight away.
                if (fresh.phase == BlackjackBlockEntity.PHASE_RESULT) resultSound(level, pos, fresh);
            }
            case BTN_HIT -> {
                if (!playing) return true;
                BlackjackGame.hit(player, hand, level.random);
                // hit changes the stored Hand in place, so setChanged is needed to mark the block
                // entity dirty for saving.
                table.setChanged();
                bump();
                level.playSound(null, pos, SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 0.6f, 1.6f);
                if (hand.phase == BlackjackBlockEntity.PHASE_RESULT) resultSound(level, pos, hand);
            }
            case BTN_STAND -> {
                if (!playing) return true;
                // Stand plays no sound of its own, only the result sound once the round settles.
                BlackjackGame.stand(player, hand, level.random);
                table.setChanged();
                bump();
                if (hand.phase == BlackjackBlockEntity.PHASE_RESULT) resultSound(level, pos, hand);
            }
            case BTN_DOUBLE -> {
                if (!playing) return true;
                // A false return is ambiguous; canDouble is asked again to tell a move that is not
                // allowed (silent) from one the player can't pay for.
                if (!BlackjackGame.doubleDown(player, hand, level.random)) {
                    // Only a covering failure gets a message.
                    if (BlackjackGame.canDouble(hand))
                        player.displayClientMessage(
                                Component.literal("You can't cover the second stake.")
                                    .withStyle(ChatFormatting.RED), true);
                    return true;
                }
                table.setChanged();
                bump();
                level.playSound(null, pos, SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 0.8f, 1.1f);
                if (hand.phase == BlackjackBlockEntity.PHASE_RESULT) resultSound(level, pos, hand);
            }
            case BTN_SPLIT -> {
                if (!playing) return true;
                // Same split between a move that is not allowed and one that can't be paid for as
                // in BTN_DOUBLE, using canSplit.
                if (!BlackjackGame.split(player, hand, level.random)) {
                    if (BlackjackGame.canSplit(hand))
                        player.displayClientMessage(
                                Component.literal("You can't cover the second stake.")
                                    .withStyle(ChatFormatting.RED), true);
                    return true;
                }
                table.setChanged();
                bump();
                level.playSound(null, pos, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.7f, 1.2f);
                if (hand.phase == BlackjackBlockEntity.PHASE_RESULT) resultSound(level, pos, hand);
            }
            // Unknown ids are reported as not handled.
            default -> { return false; }
        }
        return true;
    }

    /**
     * Reads the counter from the data store and writes it back one higher.
     */
    private void bump() {
        data.set(EVENT_ID, data.get(EVENT_ID) + 1);
    }

    private void resultSound(ServerLevel level, BlockPos pos, BlackjackBlockEntity.Hand hand) {
        // A natural on hand 0 wins first; otherwise payout is compared with totalStaked. Example:
        // staked 200, payout 400 plays the pling, payout 200 the hat, payout 0 the bass. A zero
        // stake never counts as a push.
        long staked = BlackjackGame.totalStaked(hand);
        // Outcome 4 is a natural blackjack.
        if (hand.outcomes[0] == BlackjackGame.OUT_BLACKJACK) {
            level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1f, 1.3f);
        } else if (hand.payout > staked) {
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 0.9f, 1.4f);
        } else if (hand.payout == staked && staked > 0) {
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.BLOCKS, 0.8f, 1.0f);
        } else {
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 0.9f, 0.6f);
        }
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // A settled round is cleared when its player closes the menu; a live
        // hand stays on the table.
        if (!player.level().isClientSide && table != null) {
            BlackjackBlockEntity.Hand hand = table.roundFor(player.getUUID());
            if (hand != null && hand.phase == BlackjackBlockEntity.PHASE_RESULT)
                table.clearRound(player.getUUID());
        }
    }

    // ---- client accessors ----

    public long balance() { return ((long) data.get(BAL_HI) << 32) | (data.get(BAL_LO) & 0xFFFFFFFFL); }
    /**
     * Each long accessor joins (hi << 32) | (lo & 0xFFFFFFFF); for example, hi 1 and lo
     * 705,032,704 give 5,000,000,000.
     */
    public long payout() { return ((long) data.get(PAY_HI) << 32) | (data.get(PAY_LO) & 0xFFFFFFFFL); }
    public long stake() { return ((long) data.get(STAKE_HI) << 32) | (data.get(STAKE_LO) & 0xFFFFFFFFL); }
    public int state() { return data.get(STATE); }
    public int activeHand() { return data.get(ACTIVE_HAND); }
    public int handCount() { return data.get(HAND_COUNT); }
    public int dealerCount() { return data.get(DEALER_COUNT); }
    /**
     * i is added to the base slot unchecked, so callers keep it in 0..7 and below dealerCount().
     */
    public int dealerCard(int i) { return data.get(DEALER_CARDS + i); }
    /**
     * Any hand index other than 0 reads hand 1's slots.
     */
    public int handSize(int hand) { return data.get(hand == 0 ? H0_COUNT : H1_COUNT); }
    public int handCard(int hand, int i) { return data.get((hand == 0 ? H0_CARDS : H1_CARDS) + i); }
    public boolean doubled(int hand) { return data.get(hand == 0 ? DOUBLED0 : DOUBLED1) != 0; }
    public int outcome(int hand) { return data.get(hand == 0 ? OUT0 : OUT1); }
    public int eventId() { return data.get(EVENT_ID); }
    /**
     * Clamped again on read, so a selection stored under older bounds falls within the current
     * ones; BTN_DEAL uses this value on the server.
     */
    public long selectedStake() {
        return StakeWire.clamp(data.get(STAKE_SEL), minStake(), maxStake());
    }
    public long minStake() { return data.get(MIN_STAKE); }
    public long maxStake() { return data.get(MAX_STAKE); }
    /** False when the config has closed the tables. */
    public boolean gameEnabled() { return data.get(ENABLED) != 0; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so shift-click moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Without a table there is no position to measure, so the menu never closes for distance.
        if (table == null) return true;
        BlockPos pos = table.getBlockPos();
        // 64 is a squared distance: the player must stay within 8 blocks of the block's centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }
}
