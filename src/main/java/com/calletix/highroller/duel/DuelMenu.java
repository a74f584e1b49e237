/*
 * Mirrors a duel pedestal's state, the viewing player's wallet balance and the duel config into a
 * 13-int data block that container sync carries to the client, and turns client button ids into
 * pedestal actions on the server. On the server, the constructor and every broadcastChanges call
 * refresh() before values are sent, so open screens follow phase, stake and balance changes. On
 * the client refresh never runs, so the accessors read only what the server synced. A stake-set
 * button only records a clamped pending stake; BTN_OPEN later opens the challenge with that stored
 * value.
 */
package com.calletix.highroller.duel;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModMenus;
import com.calletix.highroller.game.SafeContainerData;
import com.calletix.highroller.game.StakeWire;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Synced state:
 * <pre>
 *  0/1  wallet balance hi/lo
 *  2    phase               (0 setup, 1 waiting, 2 arming, 3 live)
 *  3    selected stake      (the pending slider value)
 *  4/5  agreed stake hi/lo
 *  6    isChallenger
 *  7    minStake
 *  8    maxStake
 *  9    gameEnabled
 * 10    rake, tenths of a percent
 * 11    elapsedSeconds
 * 12    graceSeconds
 * </pre>
 * Longs travel as hi/lo int pairs.
 */
public class DuelMenu extends AbstractContainerMenu {

    // Menu buttons.
    public static final int BTN_OPEN   = 10;
    /**
     * clickMenuButton tests StakeWire.isStakeSet first, so any id that test accepts never reaches
     * these three branches.
     */
    public static final int BTN_ACCEPT = 11;
    public static final int BTN_CANCEL = 12;

    /**
     * Slot indices into data; they must match the table above and stay below DATA_COUNT.
     */
    public static final int BAL_HI = 0, BAL_LO = 1, PHASE = 2, STAKE_SEL = 3;
    public static final int STAKE_HI = 4, STAKE_LO = 5, IS_CHALLENGER = 6;
    public static final int MIN_STAKE = 7, MAX_STAKE = 8, ENABLED = 9;
    public static final int RAKE_X10 = 10, ELAPSED_SECONDS = 11, GRACE_SECONDS = 12;
    public static final int DATA_COUNT = 13;

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);

    private final Player player;
    @Nullable
    private final DuelBlockEntity pedestal;

    /** Client entry, from the block position. */
    public DuelMenu(int containerId, Inventory inventory, BlockPos pos) {
        // If the block at pos is not a DuelBlockEntity, the client menu gets a null pedestal and
        // the screen shows empty player names.
        this(containerId, inventory,
                inventory.player.level().getBlockEntity(pos) instanceof DuelBlockEntity p ? p : null);
    }

    /** Server entry. */
    public DuelMenu(int containerId, Inventory inventory, @Nullable DuelBlockEntity pedestal) {
        super(ModMenus.DUEL.get(), containerId);
        this.player = inventory.player;
        this.pedestal = pedestal;
        // Filling the slots before addDataSlots means they already hold real values when they are
        // registered for sync, not zeros.
        if (!player.level().isClientSide) refresh();
        addDataSlots(data.wire());
    }

    @Nullable
    public DuelBlockEntity pedestal() {
        return pedestal;
    }

    private void refresh() {
        long balance = Highroller.WALLET.balance(player);
        // Splits the long: the unsigned shift gives the high 32 bits and the int cast keeps the
        // low 32. For example, 5,000,000,000 becomes hi 1 and lo 705,032,704.
        data.set(BAL_HI, (int) (balance >>> 32));
        data.set(BAL_LO, (int) balance);

        data.set(MIN_STAKE, HighrollerConfig.DUEL_MIN_STAKE.get());
        data.set(MAX_STAKE, HighrollerConfig.DUEL_MAX_STAKE.get());
        data.set(ENABLED, HighrollerConfig.DUEL_ENABLED.get() ? 1 : 0);
        // The rake travels in tenths of a percent, so anything finer is rounded away: 1.25 becomes
        // 12.5, which rounds to 13 (1.3%).
        data.set(RAKE_X10, (int) Math.round(HighrollerConfig.DUEL_RAKE_PERCENT.get() * 10));
        data.set(GRACE_SECONDS, HighrollerConfig.DUEL_GRACE_SECONDS.get());

        // No pedestal - leave defaults.
        if (pedestal == null) return;

        // STAKE_SEL is never written here, only by clickMenuButton, so a refresh doesn't reset the
        // player's pending stake.
        data.set(PHASE, pedestal.phase());
        long stake = pedestal.stake();
        data.set(STAKE_HI, (int) (stake >>> 32));
        data.set(STAKE_LO, (int) stake);
        // Computed for this menu's player, so the challenger and any other viewer of the same
        // pedestal get different values.
        data.set(IS_CHALLENGER, pedestal.isChallenger(player.getUUID()) ? 1 : 0);
        data.set(ELAPSED_SECONDS, pedestal.elapsedSeconds());
    }

    @Override
    public void broadcastChanges() {
        if (!player.level().isClientSide) refresh();
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Buttons act only on the server and only with a pedestal; otherwise the id is rejected
        // with false.
        if (player.level().isClientSide || pedestal == null) return false;

        if (StakeWire.isStakeSet(id)) {
            // The amount is decoded from the id and clamped to the synced min/max before it is
            // stored as the pending stake.
            data.set(STAKE_SEL, (int) StakeWire.clamp(StakeWire.amountOf(id), minStake(), maxStake()));
            return true;
        }

        if (id == BTN_OPEN) {
            // Uses the server-held pending stake, so the client must send a stake-set id before
            // BTN_OPEN for its slider value to count.
            pedestal.openChallenge(player, selectedStake());
            return true;
        }
        if (id == BTN_ACCEPT) {
            pedestal.accept(player);
            return true;
        }
        if (id == BTN_CANCEL) {
            pedestal.cancelChallenge(player);
            return true;
        }
        return false;
    }

    // -------------------------------------------------------------- accessors

    public long balance() {
        // Masking lo with 0xFFFFFFFFL stops a negative low half from sign-extending over the high
        // bits. For example, lo -2147483648 contributes 2147483648.
        return ((long) data.get(BAL_HI) << 32) | (data.get(BAL_LO) & 0xFFFFFFFFL);
    }

    public int phase() {
        return data.get(PHASE);
    }

    public long selectedStake() {
        // Clamped again on read, so a pending stake of 0 (never set) still reads as at least
        // minStake.
        return StakeWire.clamp(data.get(STAKE_SEL), minStake(), maxStake());
    }

    public long stake() {
        return ((long) data.get(STAKE_HI) << 32) | (data.get(STAKE_LO) & 0xFFFFFFFFL);
    }

    public boolean isChallenger() {
        return data.get(IS_CHALLENGER) != 0;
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

    public double rakePercent() {
        // Turns tenths back into a percent: 25 gives 2.5.
        return data.get(RAKE_X10) / 10.0;
    }

    public int elapsedSeconds() {
        return data.get(ELAPSED_SECONDS);
    }

    public int graceSeconds() {
        return data.get(GRACE_SECONDS);
    }

    // ----------------------------------------------------------- boilerplate

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // A menu without a pedestal never closes on its own; otherwise the player must stay within
        // 8 blocks (64 squared) of the block's centre.
        if (pedestal == null) return true;
        BlockPos pos = pedestal.getBlockPos();
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
