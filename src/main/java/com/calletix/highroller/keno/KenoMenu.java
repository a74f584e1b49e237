/*
 * Runs a round of keno through a slotless menu. The server keeps the marked and drawn boards in
 * plain fields and changes them only in clickMenuButton. On each broadcastChanges, refresh copies
 * the wallet balance, the config limits and both boards into the synced int slots. The client
 * reads the slots back through the getters, which rebuild longs and boards from their split parts.
 * Draw results such as catches, pay, stake and the event counter are written straight into slots
 * when a draw settles.
 */
package com.calletix.highroller.keno;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModMenus;
import com.calletix.highroller.game.SafeContainerData;
import com.calletix.highroller.game.StakeWire;

import java.util.Optional;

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

/**
 * Wallet bridge for keno: a slotless menu that syncs the wallet, the
 * marked and drawn boards and the last result, with one menu button per
 * number (20+n) plus clear, draw and the stake buttons.
 */
public class KenoMenu extends AbstractContainerMenu {

    // Menu buttons.
    public static final int BTN_CLEAR = 8;
    public static final int BTN_DRAW = 10;
    /**
     * Number buttons use ids 20 through 99 (20 + 0..79); the range check in clickMenuButton keeps
     * them apart from clear (8) and draw (10).
     */
    public static final int BTN_NUMBER_BASE = 20; // 20 + n

    // Slot indices (of 21). Each board is two longs, sent as four
    // 20-bit slots.
    public static final int BAL_HI = 0, BAL_LO = 1;
    /**
     * Picks fill slots 2-5 and drawn fills 6-9, each in the order that writeMask uses: low 20 bits
     * of lo, high 20 bits of lo, low 20 of hi, high 20 of hi.
     */
    public static final int PICKS_M0 = 2, DRAWN_M0 = 6; // four slots each
    public static final int HAS_RESULT = 10;
    public static final int CATCHES = 11;
    public static final int PAY_HI = 12, PAY_LO = 13;
    public static final int STAKE_HI = 14, STAKE_LO = 15;
    /**
     * Bumped once per settled draw, so it changes even when a new result repeats the last one's
     * catches and pay.
     */
    public static final int EVENT_ID = 16;
    public static final int STAKE_SEL = 17;
    public static final int MIN_STAKE = 18;
    public static final int MAX_STAKE = 19;
    public static final int ENABLED = 20;
    /**
     * One past the highest index (ENABLED = 20).
     */
    public static final int DATA_COUNT = 21;

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);

    private final Player player;
    private final BlockPos pos;

    /**
     * These fields are the server's copy of the boards; on the client they stay empty because
     * clickMenuButton returns early there, and the client sees the boards only through the mask
     * slots.
     */
    private KenoGame.Board picks = KenoGame.Board.EMPTY;
    private KenoGame.Board drawn = KenoGame.Board.EMPTY;

    public KenoMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenus.KENO.get(), containerId);
        this.player = inventory.player;
        this.pos = pos;
        // Only the server fills the slots; the client receives them through the data-slot sync.
        if (!player.level().isClientSide) {
            refresh();
        }
        addDataSlots(data.wire());
    }

    /**
     * Rewrites every server-owned slot on each call, so wallet changes made elsewhere and config
     * edits reach an open screen at the next broadcast. The balance is split into halves:
     * 5,000,000,000 becomes high 1 and low 705,032,704.
     */
    private void refresh() {
        long bal = Highroller.WALLET.balance(player);
        data.set(BAL_HI, (int) (bal >>> 32));
        data.set(BAL_LO, (int) bal);
        data.set(MIN_STAKE, HighrollerConfig.KENO_MIN_STAKE.get());
        data.set(MAX_STAKE, HighrollerConfig.KENO_MAX_STAKE.get());
        data.set(ENABLED, HighrollerConfig.KENO_ENABLED.get() ? 1 : 0);
        writeMask(PICKS_M0, picks);
        writeMask(DRAWN_M0, drawn);
    }

    // -- Board <-> wire -------------------------------------------------
    // Each 40-bit half of a board goes out as two 20-bit slots.

    private static final int HALF = 20;
    /**
     * 0xFFFFF, which keeps 20 bits per slot.
     */
    private static final int HALF_MASK = (1 << HALF) - 1;

    /**
     * Example: number 26 (n = 25) is bit 25 of lo, so slot0+1 gets 32; number 46 (n = 45) is bit 5
     * of hi, so slot0+2 gets 32.
     */
    private void writeMask(int slot0, KenoGame.Board board) {
        data.set(slot0,     (int) (board.lo() & HALF_MASK));
        data.set(slot0 + 1, (int) ((board.lo() >>> HALF) & HALF_MASK));
        data.set(slot0 + 2, (int) (board.hi() & HALF_MASK));
        data.set(slot0 + 3, (int) ((board.hi() >>> HALF) & HALF_MASK));
    }

    /** Rebuilds a board from the four slots starting at {@code slot0}. */
    private KenoGame.Board readMask(int slot0) {
        // The upper slot is widened to long before the 20-bit shift, since a 20-bit value shifted
        // by 20 would overflow an int.
        long lo = (data.get(slot0) & (long) HALF_MASK)
                | ((long) (data.get(slot0 + 1) & HALF_MASK) << HALF);
        long hi = (data.get(slot0 + 2) & (long) HALF_MASK)
                | ((long) (data.get(slot0 + 3) & HALF_MASK) << HALF);
        return new KenoGame.Board(lo, hi);
    }

    @Override
    public void broadcastChanges() {
        // Refresh runs before super sends, so everything changed since the last tick goes out in
        // this broadcast.
        if (!player.level().isClientSide) {
            refresh();
        }
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // All game logic is server-side; the client's copy of the click does nothing.
        if (player.level().isClientSide) {
            return false;
        }
        // Checked before every action, including clear and number toggles; returning true still
        // counts the click as handled.
        if (!HighrollerConfig.KENO_ENABLED.get()) {
            player.displayClientMessage(Component.literal("The house has switched off the keno board.")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }
        ServerLevel level = (ServerLevel) player.level();

        if (StakeWire.isStakeSet(id)) {
            // The requested amount is passed through StakeWire.clamp with the synced limits before
            // it is stored.
            data.set(STAKE_SEL, (int) StakeWire.clamp(StakeWire.amountOf(id), minStake(), maxStake()));
            return true;
        }

        // The catches and pay slots are left as they are, but HAS_RESULT = 0 hides them.
        if (id == BTN_CLEAR) {
            picks = KenoGame.Board.EMPTY;
            drawn = KenoGame.Board.EMPTY;
            data.set(HAS_RESULT, 0);
            return true;
        }

        if (id >= BTN_NUMBER_BASE && id < BTN_NUMBER_BASE + KenoGame.NUMBERS) {
            int n = id - BTN_NUMBER_BASE;
            if (picks.has(n)) {
                picks = picks.toggle(n);            // always allow un-picking
            } else if (picks.count() < KenoGame.MAX_PICKS) {
                picks = picks.toggle(n);
            }
            // At the cap: ignore the click rather than dropping an existing
            // pick to make room for the new one.
            drawn = KenoGame.Board.EMPTY;
            // Any number click, even one ignored at the cap, drops the shown draw, so an old
            // result is never shown against a different selection.
            data.set(HAS_RESULT, 0);
            return true;
        }

        if (id == BTN_DRAW) {
            // Caught here for its own message; the toggle rule above already keeps picks at ten or
            // fewer, so resolve only refuses this round when the debit fails.
            int n = picks.count();
            if (n < 1) {
                player.displayClientMessage(Component.literal("Mark at least one number.")
                        .withStyle(ChatFormatting.RED), true);
                return true;
            }
            // Read through the getter, so the stored selection is clamped again against the
            // current limits at draw time.
            long stake = selectedStake();
            Optional<KenoGame.Draw> result = KenoGame.resolve(player, picks, stake, level.random);
            if (result.isEmpty()) {
                player.displayClientMessage(Component.literal(
                        "You can't cover the $" + String.format("%,d", stake) + " stake.")
                        .withStyle(ChatFormatting.RED), true);
                level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.8f, 1.0f);
                return true;
            }
            KenoGame.Draw draw = result.get();
            // Stored in the field so refresh writes it to the DRAWN slots on the next broadcast.
            drawn = draw.drawn();
            data.set(HAS_RESULT, 1);
            data.set(CATCHES, draw.catches());
            // Pay and stake are split into high and low ints the same way as the balance.
            data.set(PAY_HI, (int) (draw.payout() >>> 32));
            data.set(PAY_LO, (int) draw.payout());
            data.set(STAKE_HI, (int) (stake >>> 32));
            data.set(STAKE_LO, (int) stake);
            data.set(EVENT_ID, data.get(EVENT_ID) + 1);

            level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.6f, 1.2f);
            // Example: stake 10 catching 7 of 7 pays 10 × 60,000 / 10 = 60,000, at least 1,000, so
            // it plays the fanfare and tells the whole server; more than the stake plays a pling,
            // any smaller win a hat, and a loss the bass.
            if (draw.payout() >= stake * 100) {
                level.playSound(null, pos, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.BLOCKS, 1f, 1f);
                level.getServer().getPlayerList().broadcastSystemMessage(
                        Component.literal(player.getName().getString() + " caught " + draw.catches()
                                + " of " + n + " on keno - $" + String.format("%,d", draw.payout()) + "!")
                                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
            } else if (draw.payout() > stake) {
                level.playSound(null, pos, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 0.9f, 1.4f);
            } else if (draw.payout() > 0) {
                level.playSound(null, pos, SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.BLOCKS, 0.8f, 1.0f);
            } else {
                level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 0.8f, 0.7f);
            }
            return true;
        }
        return false;
    }

    /**
     * The low word is masked to unsigned, otherwise a negative low int would sign-extend and
     * overwrite the high bits.
     */
    public long balance() { return ((long) data.get(BAL_HI) << 32) | (data.get(BAL_LO) & 0xFFFFFFFFL); }
    public long payout() { return ((long) data.get(PAY_HI) << 32) | (data.get(PAY_LO) & 0xFFFFFFFFL); }
    public long stakeShown() { return ((long) data.get(STAKE_HI) << 32) | (data.get(STAKE_LO) & 0xFFFFFFFFL); }
    public KenoGame.Board picksShown() { return readMask(PICKS_M0); }
    public KenoGame.Board drawnShown() { return readMask(DRAWN_M0); }
    public boolean hasResult() { return data.get(HAS_RESULT) != 0; }
    public int catches() { return data.get(CATCHES); }
    public int eventId() { return data.get(EVENT_ID); }
    /**
     * STAKE_SEL is 0 until a stake button arrives, so a fresh menu starts at whatever
     * StakeWire.clamp makes of 0 within the limits.
     */
    public long selectedStake() { return StakeWire.clamp(data.get(STAKE_SEL), minStake(), maxStake()); }
    public long minStake() { return data.get(MIN_STAKE); }
    public long maxStake() { return data.get(MAX_STAKE); }
    public boolean gameEnabled() { return data.get(ENABLED) != 0; }

    // -- Container plumbing ---------------------------------------------
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player player) {
        // 64 is 8 squared: the player must stay within 8 blocks of the block's centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }
}
