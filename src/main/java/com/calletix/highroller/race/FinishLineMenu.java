/*
 * Shows one player a race at a finish-line block and takes their bets. On the server, refresh()
 * copies the wallet balance, the race settings and the block entity's race state into int data
 * slots. It does this when the menu is built and again on every broadcastChanges(). The client
 * screen reads those slots back through the getters, rebuilding each long from a high and a low
 * half. Button ids sent from the screen arrive at clickMenuButton() on the server. That method
 * stores the chosen rider and stake in the same slots, or passes bet, open and void actions to the
 * block entity.
 */
package com.calletix.highroller.race;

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

public class FinishLineMenu extends AbstractContainerMenu {
    // button ids 0..7 pick the rider; 20 place bet; 30 open race; 31 void race
    public static final int BTN_RACER_BASE = 0;
    public static final int BTN_BET = 20;
    public static final int BTN_OPEN = 30;
    public static final int BTN_VOID = 31;

    /**
     * Slot indices into data. Each slot holds one int, so balance, pool and per-racer pool each
     * take a HI/LO pair.
     */
    public static final int BAL_HI = 0, BAL_LO = 1, PHASE = 2, RACER_COUNT = 3, SEL_RACER = 4, SEL_STAKE = 5, SECONDS_LEFT = 6, MIN_STAKE = 7,
            MAX_STAKE = 8, ENABLED = 9, RAKE_X10 = 10, POOL_HI = 11, POOL_LO = 12, IS_OPENER = 13;
    // per-racer pool stakes: two slots each (8 racers)
    public static final int RACER_POOLS = 14;
    // this player's stake on each racer (8 slots)
    public static final int MY_ON = RACER_POOLS + FinishLineBlockEntity.MAX_RACERS * 2;
    /**
     * For example, with MAX_RACERS of 8 this is 14 + 8 * 2 + 8 = 38 slots.
     */
    public static final int DATA_COUNT = MY_ON + FinishLineBlockEntity.MAX_RACERS;

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    /**
     * Null when no finish line was found; then the menu only carries wallet and config values,
     * ignores every button and never closes on distance.
     */
    @Nullable private final FinishLineBlockEntity line;

    /** Looks up the finish line block entity at pos, if there is one. */
    public FinishLineMenu(int containerId, Inventory inv, BlockPos pos) {
        // Anything at pos that is not a FinishLineBlockEntity leaves line null.
        this(containerId, inv,
                inv.player.level().getBlockEntity(pos) instanceof FinishLineBlockEntity e ? e : null);
    }

    public FinishLineMenu(int containerId, Inventory inv, @Nullable FinishLineBlockEntity line) {
        super(ModMenus.FINISH_LINE.get(), containerId);
        this.player = inv.player;
        this.line = line;
        // Only the server fills the slots; the client's copy is filled through the data slots
        // registered on the next line.
        if (!player.level().isClientSide) {
            refresh();
        }
        addDataSlots(data.wire());
    }

    @Nullable public FinishLineBlockEntity line() {
        return line;
    }

    private void refresh() {
        // A long is split so that it fits two int slots. For example, 5,000,000,000 becomes HI 1
        // and LO 705,032,704, and balance() rebuilds it.
        long balance = Highroller.WALLET.balance(player);
        data.set(BAL_HI, (int) (balance >>> 32));
        data.set(BAL_LO, (int) balance);
        data.set(MIN_STAKE, HighrollerConfig.RACE_MIN_STAKE.get());
        data.set(MAX_STAKE, HighrollerConfig.RACE_MAX_STAKE.get());
        data.set(ENABLED, HighrollerConfig.RACE_ENABLED.get() ? 1 : 0);
        // The rake is kept to one decimal as tenths, so 2.5% is stored as 25 and rakePercent()
        // returns 2.5.
        data.set(RAKE_X10, (int) Math.round(HighrollerConfig.RACE_RAKE_PERCENT.get() * 10));

        if (line == null) {
            return;
        }
        data.set(PHASE, line.phase());
        data.set(RACER_COUNT, line.racerCount());
        // Whole seconds by integer division, so 119 ticks show as 5.
        data.set(SECONDS_LEFT, line.ticksLeft() / 20);
        long pool = line.pool();
        data.set(POOL_HI, (int) (pool >>> 32));
        data.set(POOL_LO, (int) pool);
        // 1 for players with permission level 2 or above or the recorded opener; the screen uses
        // it to draw the VOID button.
        data.set(IS_OPENER, player.hasPermissions(2)
                || line.isOpener(player.getUUID()) ? 1 : 0);
        // Runs over every racer slot and writes 0 past racerCount, so slots of riders no longer
        // present do not keep an earlier refresh's value.
        for (int i = 0; i < FinishLineBlockEntity.MAX_RACERS; i++) {
            long on = i < line.racerCount() ? line.poolOn(i) : 0;
            data.set(RACER_POOLS + i * 2, (int) (on >>> 32));
            data.set(RACER_POOLS + i * 2 + 1, (int) on);
            long mine = i < line.racerCount()
                    ? line.stakeOn(player.getUUID(), i) : 0;
            // Own stake uses a single slot, so amounts above Integer.MAX_VALUE are shown capped.
            data.set(MY_ON + i, (int) Math.min(Integer.MAX_VALUE, mine));
        }
    }

    @Override
    public void broadcastChanges() {
        if (!player.level().isClientSide) {
            refresh();
        }
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Button ids only act on the server and only when a finish line exists; unknown ids fall
        // through to false.
        if (player.level().isClientSide || line == null) {
            return false;
        }
        if (id >= BTN_RACER_BASE && id < BTN_RACER_BASE + FinishLineBlockEntity.MAX_RACERS) {
            data.set(SEL_RACER, id - BTN_RACER_BASE);
            return true;
        }
        if (StakeWire.isStakeSet(id)) {
            // The stake comes from the id through StakeWire and is clamped into the configured
            // min/max before it is stored.
            data.set(SEL_STAKE, (int) StakeWire.clamp(StakeWire.amountOf(id), minStake(), maxStake()));
            return true;
        }
        if (id == BTN_BET) {
            // The bet uses the rider and stake already held in this menu's slots, not values sent
            // with the click.
            line.placeBet(player, data.get(SEL_RACER), selectedStake());
            return true;
        }
        if (id == BTN_OPEN) {
            line.openRace(player);
            return true;
        }
        if (id == BTN_VOID) {
            // The client-side check above means this runs with the server's level.
            line.voidRace((ServerLevel) player.level(), player);
            return true;
        }
        return false;
    }

    public long balance() {
        return ((long) data.get(BAL_HI) << 32) | (data.get(BAL_LO) & 0xFFFFFFFFL);
    }

    public int phase() {
        return data.get(PHASE);
    }

    public int racerCount() {
        return data.get(RACER_COUNT);
    }

    public int selRacer() {
        return data.get(SEL_RACER);
    }

    public long selectedStake() {
        // Clamped again on read, so a slot value outside a changed min/max still gives a stake in
        // range.
        return StakeWire.clamp(data.get(SEL_STAKE), minStake(), maxStake());
    }

    public int secondsLeft() {
        return data.get(SECONDS_LEFT);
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
        return data.get(RAKE_X10) / 10.0;
    }

    public long pool() {
        return ((long) data.get(POOL_HI) << 32) | (data.get(POOL_LO) & 0xFFFFFFFFL);
    }

    public boolean isOpener() {
        return data.get(IS_OPENER) != 0;
    }

    public long poolOn(int racer) {
        return ((long) data.get(RACER_POOLS + racer * 2) << 32)
                | (data.get(RACER_POOLS + racer * 2 + 1) & 0xFFFFFFFFL);
    }

    public long myStakeOn(int racer) {
        return data.get(MY_ON + racer);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so shift-click never moves anything.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Without a block entity there is no position to measure from, so the menu stays open.
        if (line == null) {
            return true;
        }
        BlockPos pos = line.getBlockPos();
        // 64 is 8 blocks squared, measured to the block's centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }
}
