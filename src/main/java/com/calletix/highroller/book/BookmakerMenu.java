/*
 * Server-side container menu for a betting stand: it mirrors the stand's state into an int array
 * that is synced to the client, and turns the client's button ids into stand actions. On the
 * server, refresh copies the wallet balance, the config limits and the stand's pools into the data
 * slots, once at construction and again before every broadcastChanges. Each 64-bit amount is split
 * into a high and a low int slot, and the client getters join the two back together.
 * clickMenuButton acts only on the server and only when a stand exists. The outcome and stake
 * buttons just write the selection slots, which a later bet or settle button reads.
 */
package com.calletix.highroller.book;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModMenus;
import com.calletix.highroller.game.SafeContainerData;
import com.calletix.highroller.game.StakeWire;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class BookmakerMenu extends AbstractContainerMenu {

    // button ids
    public static final int BTN_OUTCOME_BASE = 0; // 0..5 = select outcome
    public static final int BTN_BET  = 20;
    public static final int BTN_LOCK = 30;
    public static final int BTN_VOID = 31;
    public static final int BTN_CLEAR     = 32;
    public static final int BTN_SETTLE_BASE = 40; // 40..45 = settle on outcome i

    // data slots
    public static final int BAL_HI = 0, BAL_LO = 1;
    public static final int PHASE = 2;
    public static final int OUTCOME_COUNT = 3;
    public static final int SEL_OUTCOME = 4;
    public static final int SEL_STAKE = 5;
    public static final int IS_OPERATOR = 6;
    public static final int MIN_STAKE = 7, MAX_STAKE = 8;
    public static final int ENABLED = 9;
    public static final int RAKE_X10 = 10;
    public static final int WINNING = 11; // -1 if none
    public static final int POOL_HI = 12, POOL_LO = 13;
    public static final int MY_TOTAL_HI = 14, MY_TOTAL_LO = 15;
    // 6 outcome pools at 16..27 (hi,lo pairs)
    public static final int OUTCOME_POOLS = 16;
    /**
     * Each outcome gets one int slot here, not a hi/lo pair like the pools, so refresh caps the
     * value at Integer.MAX_VALUE.
     */
    public static final int MY_ON = 28; // 6 slots: my stake on each outcome
    /**
     * 34 = 28 + 6: this layout has room for six outcome pools and six per-outcome stakes.
     */
    public static final int DATA_COUNT = 34;

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    @Nullable private final BookmakerBlockEntity stand;

    /**
     * Resolves the stand from the viewing player's level at the given position;
     * the stand is null if no bookmaker block entity is there.
     */
    public BookmakerMenu(int id, Inventory playerInv, BlockPos pos) {
        this(id, playerInv,
                playerInv.player.level().getBlockEntity(pos) instanceof BookmakerBlockEntity be ? be : null);
    }

    /** Publishes the stand snapshot through SafeContainerData. Tolerates a null stand. */
    public BookmakerMenu(int id, Inventory playerInv, @Nullable BookmakerBlockEntity stand) {
        super(ModMenus.BOOKMAKER.get(), id);
        this.player = playerInv.player;
        this.stand = stand;
        // Set before the first refresh so that a menu with no stand, and the client copy before
        // sync, reports no winner instead of outcome 0.
        data.set(WINNING, -1);
        // Only the server fills values; the client copy receives them through the slots registered
        // on the next line.
        if (!player.level().isClientSide) refresh();
        addDataSlots(data.wire());
    }

    @Nullable public BookmakerBlockEntity stand() { return stand; }

    private void refresh() {
        long bal = Highroller.WALLET.balance(player);
        // Example: a balance of 5,000,000,000 gives hi 1 and lo 705,032,704.
        data.set(BAL_HI, (int) (bal >>> 32)); data.set(BAL_LO, (int) bal);
        data.set(MIN_STAKE, HighrollerConfig.BOOKMAKER_MIN_STAKE.get());
        data.set(MAX_STAKE, HighrollerConfig.BOOKMAKER_MAX_STAKE.get());
        data.set(ENABLED, HighrollerConfig.BOOKMAKER_ENABLED.get() ? 1 : 0);
        // The rake is stored in tenths of a percent, so 2.5% becomes 25 and rakePercent reads it
        // back as 2.5.
        data.set(RAKE_X10, (int) Math.round(HighrollerConfig.BOOKMAKER_RAKE_PERCENT.get() * 10.0));
        // Without a stand, only the wallet and config slots are written; the stand slots keep
        // their earlier values.
        if (stand == null) return;
        data.set(PHASE, stand.phase());
        data.set(OUTCOME_COUNT, stand.outcomes().size());
        data.set(IS_OPERATOR, stand.isOperator(player) ? 1 : 0);
        data.set(WINNING, stand.winningOutcome());
        long pool = stand.pool();
        data.set(POOL_HI, (int) (pool >>> 32)); data.set(POOL_LO, (int) pool);
        long mine = stand.stakeOf(player.getUUID());
        data.set(MY_TOTAL_HI, (int) (mine >>> 32)); data.set(MY_TOTAL_LO, (int) mine);
        for (int i = 0; i < BookmakerBlockEntity.MAX_OUTCOMES; i++) {
            // Slots past the current outcome count are written as zero, so pools from an earlier,
            // longer book are not shown.
            long outcomePool = (i < stand.outcomes().size()) ? stand.poolOn(i) : 0;
            data.set(OUTCOME_POOLS + 2 * i, (int) (outcomePool >>> 32));
            data.set(OUTCOME_POOLS + 2 * i + 1, (int) outcomePool);
            long myStake = (i < stand.outcomes().size()) ? stand.stakeOn(player.getUUID(), i) : 0;
            data.set(MY_ON + i, (int) Math.min(Integer.MAX_VALUE, myStake));
        }
    }

    @Override
    public void broadcastChanges() {
        // Refreshing before super means the fresh values go out in this same sync pass.
        if (!player.level().isClientSide) refresh();
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Clicks on the client are refused, and every action needs a stand to act on.
        if (player.level().isClientSide || stand == null) return false;
        ServerLevel level = (ServerLevel) player.level();
        // Selecting an outcome only records it; the index is not checked here against the book's
        // actual outcome count.
        if (id >= BTN_OUTCOME_BASE && id < BTN_OUTCOME_BASE + BookmakerBlockEntity.MAX_OUTCOMES) {
            data.set(SEL_OUTCOME, id - BTN_OUTCOME_BASE);
            return true;
        }
        if (StakeWire.isStakeSet(id)) {
            // The requested amount is clamped to the configured limits before it is stored.
            data.set(SEL_STAKE, (int) StakeWire.clamp(StakeWire.amountOf(id), minStake(), maxStake()));
            return true;
        }
        if (id == BTN_BET) {
            // Uses the outcome and stake that earlier button ids stored, so the screen must send
            // its stake before BTN_BET.
            stand.placeBet(player, data.get(SEL_OUTCOME), selectedStake());
            return true;
        }
        if (id == BTN_LOCK) {
            stand.lock(player);
            return true;
        }
        if (id == BTN_VOID) {
            stand.voidMarket(level, player);
            return true;
        }
        if (id == BTN_CLEAR) {
            stand.clearSettled(player);
            return true;
        }
        if (id >= BTN_SETTLE_BASE && id < BTN_SETTLE_BASE + BookmakerBlockEntity.MAX_OUTCOMES) {
            stand.settle(level, player, id - BTN_SETTLE_BASE);
            return true;
        }
        return false;
    }

    /**
     * The low half is masked with 0xFFFFFFFFL so that a low slot with its top bit set is not
     * sign-extended into the high bits.
     */
    public long balance() { return ((long) data.get(BAL_HI) << 32) | (data.get(BAL_LO) & 0xFFFFFFFFL); }
    public int phase() { return data.get(PHASE); }
    public int outcomeCount() { return data.get(OUTCOME_COUNT); }
    public int selOutcome() { return data.get(SEL_OUTCOME); }
    /** The staked amount, clamped to the configured minimum and maximum stake. */
    public long selectedStake() { return StakeWire.clamp(data.get(SEL_STAKE), minStake(), maxStake()); }
    public boolean isOperator() { return data.get(IS_OPERATOR) != 0; }
    public long minStake() { return data.get(MIN_STAKE); }
    public long maxStake() { return data.get(MAX_STAKE); }
    public boolean gameEnabled() { return data.get(ENABLED) != 0; }
    public double rakePercent() { return data.get(RAKE_X10) / 10.0; }
    public int winningOutcome() { return data.get(WINNING); }
    public long pool() { return ((long) data.get(POOL_HI) << 32) | (data.get(POOL_LO) & 0xFFFFFFFFL); }
    public long myTotal() { return ((long) data.get(MY_TOTAL_HI) << 32) | (data.get(MY_TOTAL_LO) & 0xFFFFFFFFL); }
    public long poolOn(int i) { return ((long) data.get(OUTCOME_POOLS + 2 * i) << 32) | (data.get(OUTCOME_POOLS + 2 * i + 1) & 0xFFFFFFFFL); }
    /**
     * Read as a single slot, so it never exceeds the Integer.MAX_VALUE cap that refresh applies.
     */
    public long myStakeOn(int i) { return data.get(MY_ON + i); }

    /**
     * The menu has no item slots, so shift-clicking moves nothing.
     */
    @Override public ItemStack quickMoveStack(Player p, int i) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) {
        // A menu without a stand never closes by distance.
        if (stand == null) return true;
        BlockPos pos = stand.getBlockPos();
        // 64 is 8 squared, so the player must stay within 8 blocks of the block's centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }
}
