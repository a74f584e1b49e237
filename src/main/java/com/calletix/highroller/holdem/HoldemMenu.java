/*
 * Mirrors one player's view of a poker table into integer data slots and turns that player's
 * button clicks into table actions. On the server, the constructor and every broadcastChanges call
 * refresh(), which copies wallet, config and table state into the slots. The client reads them
 * back through the getters; long values travel as hi/lo int pairs that asLong rejoins. Each seat
 * owns a block of SEAT_SLOTS slots starting at SEAT_BASE. Button ids reach clickMenuButton, which
 * dispatches to the table's act, actRaiseTo, sit or leave, and aborts the hand if any of them
 * throws.
 */
package com.calletix.highroller.holdem;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModMenus;
import com.calletix.highroller.game.SafeContainerData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/*
 * Hold'em menu: long state split across {@link SafeContainerData} slots,
 * getters for the screen, server-side actions via {@link #clickMenuButton}.
 * Seats are data slots; other seats' hole cards stay -1 unless revealed.
 */
public class HoldemMenu extends AbstractContainerMenu {

    /** Fold / check-call / raise presets / sit buttons. */
    public static final int BTN_FOLD       = 0;
    public static final int BTN_CHECK_CALL = 1; // check or call, by context
    public static final int BTN_RAISE_MIN  = 2;
    public static final int BTN_RAISE_HALF = 3;
    public static final int BTN_RAISE_POT  = 4;
    public static final int BTN_ALL_IN     = 5;
    /**
     * Ids 10 to 13 select ladder indices 0 to 3; clickMenuButton checks the range BTN_SIT_BASE + 4
     * because buyInLadder always returns four entries.
     */
    public static final int BTN_SIT_BASE   = 10; // +ladder index (buy-in presets)
    /** Bank your stack and leave the table. */
    public static final int BTN_LEAVE      = 20;
    /** Raise-to amount c is encoded as {@code BTN_RAISE_TO_BASE + c}. */
    public static final int BTN_RAISE_TO_BASE = 1_000_000;

    // data slot layout
    public static final int BAL_HI = 0, BAL_LO = 1;
    public static final int PHASE = 2, MY_SEAT = 3, DEALER = 4, ACTOR = 5,
            TICKS_LEFT = 6;
    public static final int POT_HI = 7, POT_LO = 8;
    public static final int CUR_BET_HI = 9, CUR_BET_LO = 10;
    public static final int MY_STACK_HI = 11, MY_STACK_LO = 12;
    public static final int TO_CALL_HI = 13, TO_CALL_LO = 14;
    public static final int COMMUNITY = 15; // 15..19, -1 = hidden
    public static final int MY_HOLE0 = 20, MY_HOLE1 = 21;
    public static final int HAND_ID = 22;
    public static final int ENABLED = 23, SB = 24, BB = 25, MIN_BUYIN = 26,
            MAX_BUYIN = 27;
    public static final int MY_BET_HI = 28, MY_BET_LO = 29;
    public static final int SEAT_BASE = 30, SEAT_STATE = 0, SEAT_STACK = 1,
            SEAT_BET = 2, SEAT_WIN = 3, SEAT_SHOW0 = 4, SEAT_SHOW1 = 5, SEAT_SLOTS = 6;
    /**
     * Holds the rake percent times 100, so a 2.5% rake is stored as 250; rakeLabel turns it back
     * into text.
     */
    public static final int RAKE_BP = SEAT_BASE + HoldemBlockEntity.SEATS * SEAT_SLOTS; // 66
    // Minimum total raise-to.
    public static final int MINRAISE_HI = RAKE_BP + 1, MINRAISE_LO = RAKE_BP + 2;
    public static final int DATA_COUNT  = RAKE_BP + 3;

    /**
     * refresh derives one of these for each seat, checking the conditions in a fixed priority
     * order.
     */
    public static final int STATE_EMPTY = 0, STATE_ACTIVE = 1, STATE_FOLDED = 2,
            STATE_ALL_IN = 3, STATE_WAITING = 4;

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    @Nullable
    private final HoldemBlockEntity table;

    /**
     * If the block at pos is not a HoldemBlockEntity, table is null; the menu then shows only
     * wallet and config values, and every button click returns false.
     */
    public HoldemMenu(int containerId, Inventory inv, BlockPos pos) {
        this(containerId, inv, inv.player.level().getBlockEntity(pos) instanceof HoldemBlockEntity be ? be : null);
    }

    public HoldemMenu(int containerId, Inventory inv, @Nullable HoldemBlockEntity table) {
        super(ModMenus.HOLDEM.get(), containerId);
        this.player = inv.player;
        this.table = table;
        // These slots start at -1 because 0 would read as seat 0 or as a real card value before
        // the first sync arrives.
        data.set(MY_SEAT, -1);
        data.set(MY_HOLE0, -1);
        data.set(MY_HOLE1, -1);
        for (int i = 0; i < 5; i++) data.set(COMMUNITY + i, -1);
        // Refresh server-side only; the client receives the values through the data slots.
        if (!player.level().isClientSide) refresh();
        // Slots are registered after the server's first refresh, so their initial values are
        // already filled in.
        addDataSlots(data.wire());
    }

    /** Buy-in ladder presets: min, 2x, 5x, max — each capped at the configured
     * maximum buy-in. */
    public static long[] buyInLadder() {
        return buyInLadderClient(HighrollerConfig.HOLDEM_MIN_BUYIN.get(),
                HighrollerConfig.HOLDEM_MAX_BUYIN.get());
    }

    /** Config-free ladder from explicit bounds; {@link #buyInLadder()} reads
     *  the bounds from the config. */
    public static long[] buyInLadderClient(long min, long max) {
        // With min 100 and max 300 this gives {100, 200, 300, 300}; every later entry is capped at
        // max.
        return new long[]{min, Math.min(max, min * 2), Math.min(max, min * 5), max};
    }

    /** Clamp a long value into a non-negative int data slot. */
    private static int clampInt(long value) {
        // Used for values that get only one slot, so -5 becomes 0 and 3,000,000,000 becomes
        // Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0, value));
    }

    private void refresh() {
        // The balance is split into its high 32 bits and its low 32 bits; asLong reassembles the
        // two halves on the client.
        long bal = Highroller.WALLET.balance(player);
        data.set(BAL_HI, (int) (bal >>> 32));
        data.set(BAL_LO, (int) bal);
        data.set(ENABLED, HighrollerConfig.HOLDEM_ENABLED.get() ? 1 : 0);
        data.set(SB, clampInt(HighrollerConfig.HOLDEM_SMALL_BLIND.get()));
        data.set(BB, clampInt(HighrollerConfig.HOLDEM_BIG_BLIND.get()));
        data.set(MIN_BUYIN, clampInt(HighrollerConfig.HOLDEM_MIN_BUYIN.get()));
        data.set(MAX_BUYIN, clampInt(HighrollerConfig.HOLDEM_MAX_BUYIN.get()));
        // Math.round on percent times 100 turns 2.5 into 250.
        data.set(RAKE_BP, (int) Math.round(HighrollerConfig.HOLDEM_RAKE_PERCENT.get() * 100));
        // Without a table, only the wallet and config slots above are refreshed; the table slots
        // keep whatever they last held.
        if (table == null) return;

        data.set(PHASE, table.phase());
        data.set(DEALER, table.dealerSeat());
        data.set(ACTOR, table.actorSeat());
        data.set(TICKS_LEFT, table.ticksLeft());
        data.set(HAND_ID, table.handId());
        long minRaiseTo = table.minRaiseTo();
        data.set(MINRAISE_HI, (int) (minRaiseTo >>> 32));
        data.set(MINRAISE_LO, (int) minRaiseTo);
        long pot = table.potTotal();
        data.set(POT_HI, (int) (pot >>> 32));
        data.set(POT_LO, (int) pot);
        long bet = table.currentBet();
        data.set(CUR_BET_HI, (int) (bet >>> 32));
        data.set(CUR_BET_LO, (int) bet);
        for (int i = 0; i < 5; i++) data.set(COMMUNITY + i, table.community(i));

        int mySeat = table.seatOf(player.getUUID());
        data.set(MY_SEAT, mySeat);
        long stack = 0;
        long roundBet = 0;
        long toCall = 0;
        int hole0 = -1, hole1 = -1;
        // A negative seat index means the player is unseated, so their stack, bet and to-call stay
        // 0 and their hole cards stay -1.
        if (mySeat >= 0) {
            var seat = table.seats[mySeat];
            stack = seat.stack;
            roundBet = seat.roundBet;
            // The to-call amount is capped at the stack: with bet 200, roundBet 50 and stack 100,
            // min(150, 100) gives 100, which is an all-in call; a negative difference is clamped
            // to 0.
            toCall = Math.min(Math.max(0, bet - seat.roundBet), seat.stack);
            if (seat.inHand) {
                hole0 = seat.hole0; // the seated player always sees their own hole cards
                hole1 = seat.hole1;
            }
        }
        data.set(MY_STACK_HI, (int) (stack >>> 32));
        data.set(MY_STACK_LO, (int) stack);
        data.set(MY_BET_HI, (int) (roundBet >>> 32));
        data.set(MY_BET_LO, (int) roundBet);
        data.set(TO_CALL_HI, (int) (toCall >>> 32));
        data.set(TO_CALL_LO, (int) toCall);
        data.set(MY_HOLE0, hole0);
        data.set(MY_HOLE1, hole1);

        // Each seat's block starts at SEAT_BASE + s * SEAT_SLOTS, so seat 2 uses slots 42 to 47.
        for (int s = 0; s < HoldemBlockEntity.SEATS; s++) {
            var seat = table.seats[s];
            int slot = SEAT_BASE + s * SEAT_SLOTS;
            // Order matters: an unoccupied seat is EMPTY even if other flags are set, and a folded
            // seat reports FOLDED even if it is also all-in.
            int st = !seat.occupied() ? STATE_EMPTY
                    : !seat.inHand ? STATE_WAITING
                    : seat.folded ? STATE_FOLDED
                    : seat.allIn ? STATE_ALL_IN
                    : STATE_ACTIVE;
            data.set(slot + SEAT_STATE, st);
            data.set(slot + SEAT_STACK, clampInt(seat.stack));
            data.set(slot + SEAT_BET, clampInt(seat.roundBet));
            data.set(slot + SEAT_WIN, clampInt(seat.lastWin));
            // Another seat's hole cards reach this client only once that seat is marked revealed;
            // until then the client sees -1.
            data.set(slot + SEAT_SHOW0, seat.revealed ? seat.hole0 : -1);
            data.set(slot + SEAT_SHOW1, seat.revealed ? seat.hole1 : -1);
        }
    }

    @Override
    public void broadcastChanges() {
        if (!player.level().isClientSide) {
            try {
                refresh();
            } catch (Throwable t) { // a failed refresh must not break the sync
                Highroller.LOGGER.error(
                        "Refreshing the hold'em menu for {} threw; skipping this sync.",
                        player.getName().getString(), t);
            }
        }
        // super compares the slots with their last sent values and sends only the ones that
        // changed.
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Returning false on the client and for a missing table tells the caller the click was not
        // handled.
        if (player.level().isClientSide || table == null) return false;
        // Returning true marks the click as handled even though no action runs.
        if (!HighrollerConfig.HOLDEM_ENABLED.get()) {
            player.displayClientMessage(
                    Component.literal("The house has closed the poker room.").withStyle(ChatFormatting.RED),
                    true);
            return true;
        }
        try {
            // Ids 0 to 5 are passed to act unchanged as the action code.
            if (id >= BTN_FOLD && id <= BTN_ALL_IN) table.act(player, id);
            else if (id >= BTN_RAISE_TO_BASE) table.actRaiseTo(player, id - BTN_RAISE_TO_BASE);
            else if (id >= BTN_SIT_BASE && id < BTN_SIT_BASE + 4) {
                // The ladder is read from the server config at click time, not from the MIN_BUYIN
                // and MAX_BUYIN slots the client displays.
                long buyIn = buyInLadder()[id - BTN_SIT_BASE];
                if (!table.sit(player, buyIn)) {
                    player.displayClientMessage(Component.literal(
                            "No seat for that buy-in - table full, mid-hand, or you can't cover it.")
                            .withStyle(ChatFormatting.RED), true);
                }
            } else if (id == BTN_LEAVE) {
                // A message appears only when the amount banked is positive.
                long banked = table.leave(player);
                if (banked > 0) {
                    player.displayClientMessage(Component.literal(
                            "Stack banked: $" + String.format("%,d", banked) + ".")
                            .withStyle(ChatFormatting.GOLD), true);
                }
            } else return false;
            return true;
        } catch (Throwable t) {
            // This runs on the server tick, so an exception must not propagate.
            // Refund the live hand and keep the table running.
            Highroller.LOGGER.error(
                    "A hold'em action (button {}) from {} threw; refunding the hand rather than dropping the player.",
                    id, player.getName().getString(), t);
            // Any failure inside abortHand is swallowed, so the method still reports the click as
            // handled.
            try { table.abortHand(); } catch (Throwable ignored) {}
            return true;
        }
    }

    /** Minimum total raise-to. */
    public long minRaiseTo() { return asLong(MINRAISE_HI, MINRAISE_LO); }

    // ---- reads for the screen ----
    private long asLong(int hi, int lo) {
        // The low half is masked so it is not sign-extended: hi 1 and lo -1 give (1 << 32) |
        // 0xFFFFFFFF = 8,589,934,591.
        return ((long) data.get(hi) << 32) | (data.get(lo) & 0xFFFFFFFFL);
    }

    public long balance()    { return asLong(BAL_HI, BAL_LO); }
    public int phase()       { return data.get(PHASE); }
    public int mySeat()      { return data.get(MY_SEAT); }
    public int dealerSeat()  { return data.get(DEALER); }
    public int actorSeat()   { return data.get(ACTOR); }
    public int ticksLeft()   { return data.get(TICKS_LEFT); }
    public long pot()        { return asLong(POT_HI, POT_LO); }
    public long currentBet() { return asLong(CUR_BET_HI, CUR_BET_LO); }
    public long myStack()    { return asLong(MY_STACK_HI, MY_STACK_LO); }
    public long myBet()      { return asLong(MY_BET_HI, MY_BET_LO); }
    public long toCall()     { return asLong(TO_CALL_HI, TO_CALL_LO); }
    public int community(int i) { return data.get(COMMUNITY + i); }
    /**
     * Any index other than 0 reads the second hole card.
     */
    public int myHole(int i) { return data.get(i == 0 ? MY_HOLE0 : MY_HOLE1); }
    public int handId()      { return data.get(HAND_ID); }
    public boolean gameEnabled() { return data.get(ENABLED) != 0; }
    public int smallBlind()  { return data.get(SB); }
    public int bigBlind()    { return data.get(BB); }
    public int minBuyIn()    { return data.get(MIN_BUYIN); }
    public int maxBuyIn()    { return data.get(MAX_BUYIN); }

    /**
     * These offsets match the seat layout that refresh writes.
     */
    public int seatState(int s)  { return data.get(SEAT_BASE + s * SEAT_SLOTS + SEAT_STATE); }
    public int seatStack(int s)  { return data.get(SEAT_BASE + s * SEAT_SLOTS + SEAT_STACK); }
    public int seatBet(int s)    { return data.get(SEAT_BASE + s * SEAT_SLOTS + SEAT_BET); }
    public int seatWin(int s)    { return data.get(SEAT_BASE + s * SEAT_SLOTS + SEAT_WIN); }
    public int seatShown(int s, int i) {
        return data.get(SEAT_BASE + s * SEAT_SLOTS + (i == 0 ? SEAT_SHOW0 : SEAT_SHOW1));
    }
    public String seatName(int s) {
        // The name is read directly from the table object on this side rather than from a data
        // slot, and is empty when there is no table.
        return table == null ? "" : table.seats[s].name;
    }
    /** House rake as a percentage label, e.g. {@code "5"} or {@code "2.5"} —
     *  integer percents render bare, fractional ones with their decimals. */
    public String rakeLabel() {
        int bp = data.get(RAKE_BP);
        // 500 basis points yields "5"; 250 yields "2.5" through division by a double.
        return bp % 100 == 0 ? String.valueOf(bp / 100) : String.valueOf(bp / 100.0);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so a shift-click moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // With no table there is no position to measure from, so the menu never closes for
        // distance.
        if (table == null) return true;
        BlockPos pos = table.getBlockPos();
        // 64.0 is the square of 8 blocks, measured from the block's center.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
