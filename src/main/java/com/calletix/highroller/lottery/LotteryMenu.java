/*
 * Server side, copies the wallet balance, lottery config and the terminal's state into fifteen int
 * data slots when the menu is built and before each broadcastChanges, and the container sync
 * carries them to the client, whose getters read them back. Each long amount is split into high
 * and low 32-bit halves across two slots and rejoined on read. Purchases arrive as a menu button
 * click whose id encodes the ticket count; the server decodes it and forwards it to the terminal.
 * When no lottery entity is found the terminal is null: wallet and config slots are still filled
 * and terminal slots are left unset.
 */
package com.calletix.highroller.lottery;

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
 * Everything the Server Lottery screen shows: the running pot, how much it
 * pays to win it, the player's own share of it, and the clock until the draw.
 */
public class LotteryMenu extends AbstractContainerMenu {

    /**
     * Slot indices; each HI/LO pair holds the upper and lower 32 bits of one long. DATA_COUNT must
     * stay one past the highest index.
     */
    public static final int BAL_HI = 0, BAL_LO = 1;
    public static final int POT_HI = 2, POT_LO = 3;
    public static final int PRIZE_HI = 4, PRIZE_LO = 5;
    public static final int MY_TICKETS = 6;
    public static final int TOTAL_TICKETS = 7;
    public static final int TICKET_PRICE = 8;
    public static final int SECONDS_LEFT = 9;
    public static final int MAX_TICKETS = 10;
    public static final int LAST_WIN_HI = 11, LAST_WIN_LO = 12;
    public static final int RAKE_X10 = 13;
    public static final int ENABLED = 14;
    public static final int DATA_COUNT = 15;

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    @Nullable private final LotteryBlockEntity terminal;

    /** Looks up the terminal at the given block position. */
    public LotteryMenu(int containerId, Inventory inventory, BlockPos blockPos) {
        // Anything other than a lottery entity at the position leaves the terminal null rather
        // than failing.
        this(containerId, inventory,
                inventory.player.level().getBlockEntity(blockPos) instanceof LotteryBlockEntity found ? found : null);
    }

    public LotteryMenu(int containerId, Inventory inventory, @Nullable LotteryBlockEntity terminal) {
        super(ModMenus.LOTTERY.get(), containerId);
        this.player = inventory.player;
        this.terminal = terminal;

        // Only the server reads the wallet and terminal; the client gets these values through the
        // data slots. Filling them before addDataSlots means the first sync already carries real
        // values.
        if (!player.level().isClientSide) refresh();
        addDataSlots(data.wire());
    }

    private void refresh() {
        long balance = Highroller.WALLET.balance(player);
        // A 5,000,000,000 balance splits into HI 1 and LO 705,032,704 (5,000,000,000 - 2^32).
        data.set(BAL_HI, (int) (balance >>> 32));
        data.set(BAL_LO, (int) balance);
        data.set(TICKET_PRICE, HighrollerConfig.LOTTERY_TICKET_PRICE.get());
        data.set(MAX_TICKETS, HighrollerConfig.LOTTERY_MAX_TICKETS.get());
        // Sent in tenths of a percent, so a 2.5% rake becomes 25; anything finer than 0.1% is
        // rounded away.
        data.set(RAKE_X10, (int) Math.round(HighrollerConfig.LOTTERY_RAKE_PERCENT.get() * 10));
        data.set(ENABLED, HighrollerConfig.LOTTERY_ENABLED.get() ? 1 : 0);
        if (terminal == null) return;

        long pot = terminal.pot();
        data.set(POT_HI, (int) (pot >>> 32));
        data.set(POT_LO, (int) pot);
        long prize = terminal.winnerTakes();
        data.set(PRIZE_HI, (int) (prize >>> 32));
        data.set(PRIZE_LO, (int) prize);
        data.set(MY_TICKETS, terminal.ticketsOf(player.getUUID()));
        data.set(TOTAL_TICKETS, terminal.totalTickets());
        // Whole seconds, rounded down: 119 ticks shows 5.
        data.set(SECONDS_LEFT, terminal.ticksLeft() / 20);
        long lastWin = terminal.lastWinAmount();
        data.set(LAST_WIN_HI, (int) (lastWin >>> 32));
        data.set(LAST_WIN_LO, (int) lastWin);
    }

    @Override
    public void broadcastChanges() {
        // Refreshed before the superclass sends, so each sync carries current values.
        if (!player.level().isClientSide) refresh();
        super.broadcastChanges();
    }

    /**
     * The button id carries the slider's ticket count, encoded by {@link StakeWire};
     * the count is clamped to 1..the configured cap before buying.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (player.level().isClientSide || terminal == null) return false;
        if (!StakeWire.isStakeSet(id)) return false;
        // The count is clamped to 1..cap, but buyTickets still checks the cap against tickets
        // already held. True is returned even when the purchase is refused; buyTickets reports the
        // reason to the player.
        int count = (int) StakeWire.clamp(StakeWire.amountOf(id), 1, HighrollerConfig.LOTTERY_MAX_TICKETS.get());
        terminal.buyTickets(player, count);
        return true;
    }

    /**
     * Masking the low half stops sign extension; without it a low half with its top bit set would
     * turn every upper bit to one.
     */
    public long balance() { return ((long) data.get(BAL_HI) << 32) | (data.get(BAL_LO) & 0xFFFFFFFFL); }
    public long pot() { return ((long) data.get(POT_HI) << 32) | (data.get(POT_LO) & 0xFFFFFFFFL); }
    public long prize() { return ((long) data.get(PRIZE_HI) << 32) | (data.get(PRIZE_LO) & 0xFFFFFFFFL); }
    public long lastWin() { return ((long) data.get(LAST_WIN_HI) << 32) | (data.get(LAST_WIN_LO) & 0xFFFFFFFFL); }
    public int myTickets() { return data.get(MY_TICKETS); }
    public int totalTickets() { return data.get(TOTAL_TICKETS); }
    public int ticketPrice() { return data.get(TICKET_PRICE); }
    public int secondsLeft() { return data.get(SECONDS_LEFT); }
    public int maxTickets() { return data.get(MAX_TICKETS); }
    public double rakePercent() { return data.get(RAKE_X10) / 10.0; }
    public boolean gameEnabled() { return data.get(ENABLED) != 0; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Without a terminal there is no position to measure from, so distance never closes the
        // menu.
        if (terminal == null) return true;
        BlockPos pos = terminal.getBlockPos();
        // Within 8 blocks (64 is 8 squared) of the block's centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }
}
