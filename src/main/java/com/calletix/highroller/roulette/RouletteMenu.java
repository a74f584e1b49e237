/*
 * Server-side menu for a roulette table that has no item slots and instead mirrors table and
 * wallet state into a fixed array of synced integer data slots. On the server, refresh copies
 * balance, config limits, phase, timer, last number, this player's win, total, pot and per-spot
 * bets into those slots, and it runs on construction and on every broadcastChanges. The screen
 * reads them back through the accessor methods and sends button ids, which clickMenuButton turns
 * into stake selection, bet placement or clearing on the table. Long values travel as a high and
 * low int pair.
 */
package com.calletix.highroller.roulette;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModMenus;
import com.calletix.highroller.game.SafeContainerData;
import com.calletix.highroller.game.StakeWire;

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

/**
 * Layout: no slots - the table's interface is the felt itself.
 * Buttons (client -> server): BTN_BET_BASE + bet type places that bet, where
 * types 0..36 are a number, 37 red, 38 black, 39 odd, 40 even, 41 low 1-18,
 * 42 high 19-36, 43/44/45 dozen, 46/47/48 column; BTN_CLEAR takes all bets back.
 */
public class RouletteMenu extends AbstractContainerMenu {
    public static final int BTN_CLEAR = 90;
    /** Button ids BTN_BET_BASE + betType place that bet at the selected stake. */
    public static final int BTN_BET_BASE = 100;

    // Data slot indices (shared by menu and screen).
    public static final int BAL_HI = 0;
    public static final int BAL_LO = 1;
    public static final int PHASE = 2;
    public static final int TICKS_LEFT = 3;
    public static final int LAST_NUMBER = 4;
    public static final int WIN_HI = 5;
    public static final int WIN_LO = 6;
    public static final int MY_TOTAL_HI = 7;
    public static final int MY_TOTAL_LO = 8;
    public static final int POT_HI = 9;
    public static final int POT_LO = 10;
    public static final int STAKE_SEL = 11;
    public static final int MIN_STAKE = 12;
    public static final int MAX_STAKE = 13;
    /**
     * Slot 14 is the last fixed field, so the per-spot block starts right after it at MY_BETS.
     */
    public static final int ENABLED = 14;
    /** First of 49 per-spot bet totals (slot = MY_BETS + betType). */
    public static final int MY_BETS = 15;
    /**
     * Leaves exactly 49 slots after MY_BETS (15 + 49 = 64); refresh writes RouletteGame.TYPE_COUNT
     * of them.
     */
    public static final int DATA_COUNT = 64;

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    @Nullable
    private final RouletteBlockEntity table;

    public RouletteMenu(int id, Inventory inv, BlockPos tablePos) {
        // Resolves the table from the given position; any other block entity, or none, gives a
        // menu with a null table.
        this(id, inv, inv.player.level().getBlockEntity(tablePos) instanceof RouletteBlockEntity t ? t : null);
    }

    public RouletteMenu(int id, Inventory inv, @Nullable RouletteBlockEntity table) {
        super(ModMenus.ROULETTE.get(), id);
        this.player = inv.player;
        this.table = table;
        // Set before any refresh so a menu with no table, or a client before the first sync, reads
        // no last number; the screen treats values below 0 as none.
        data.set(LAST_NUMBER, -1);

        if (!player.level().isClientSide) {
            refresh();
        }
        addDataSlots(data.wire());
    }

    /**
     * Wallet and config fields are filled even without a table; the table fields then keep their
     * previous values. A long such as 5,000,000,000 is split into hi 1 and lo 705,032,704.
     */
    private void refresh() {
        long balance = Highroller.WALLET.balance(player);
        data.set(BAL_HI, (int) (balance >>> 32));
        data.set(BAL_LO, (int) balance);
        data.set(MIN_STAKE, HighrollerConfig.ROULETTE_MIN_STAKE.get());
        data.set(MAX_STAKE, HighrollerConfig.ROULETTE_MAX_STAKE.get());
        data.set(ENABLED, HighrollerConfig.ROULETTE_ENABLED.get() ? 1 : 0);
        if (table == null) {
            return;
        }
        data.set(PHASE, table.phase());
        data.set(TICKS_LEFT, table.ticksLeft());
        data.set(LAST_NUMBER, table.lastNumber());

        long win = table.lastWinFor(player.getUUID());
        data.set(WIN_HI, (int) (win >>> 32));
        data.set(WIN_LO, (int) win);

        long total = table.totalFor(player.getUUID());
        data.set(MY_TOTAL_HI, (int) (total >>> 32));
        data.set(MY_TOTAL_LO, (int) total);

        long pot = table.tablePot();
        data.set(POT_HI, (int) (pot >>> 32));
        data.set(POT_LO, (int) pot);

        for (int type = 0; type < RouletteGame.TYPE_COUNT; type++) {
            long amount = table.amountOn(player.getUUID(), type);
            // Per-spot amounts get a single slot each, so anything above Integer.MAX_VALUE is
            // capped rather than split into a high and low pair.
            data.set(MY_BETS + type, (int) Math.min(Integer.MAX_VALUE, amount));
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
    public boolean clickMenuButton(Player clicker, int id) {
        // Bets are handled only on the server and only with a resolved table; returning false here
        // leaves the click unhandled.
        if (clicker.level().isClientSide || table == null) {
            return false;
        }
        if (!HighrollerConfig.ROULETTE_ENABLED.get()) {
            clicker.displayClientMessage(
                Component.literal("The house has closed the roulette table.").withStyle(ChatFormatting.RED), true);
            return true;
        }
        ServerLevel level = (ServerLevel) clicker.level();
        BlockPos pos = table.getBlockPos();
        // Stake ids are tested first, so if StakeWire's id range ever overlapped BTN_CLEAR or the
        // bet range, it would win. The clamped value is stored in STAKE_SEL and is used by every
        // later bet.
        if (StakeWire.isStakeSet(id)) {
            data.set(STAKE_SEL, (int) StakeWire.clamp(StakeWire.amountOf(id), minStake(), maxStake()));
            return true;
        }
        if (id == BTN_CLEAR) {
            long refund = table.clearBets(clicker);
            if (refund > 0) {
                clicker.displayClientMessage(Component.literal("Bets cleared, $" +
                    String.format("%,d", refund) + " back.").withStyle(ChatFormatting.GOLD), true);
            }
            return true;
        }
        // Accepts ids 100 through 100 + TYPE_COUNT - 1, giving bet types 0 through TYPE_COUNT - 1.
        if (id >= BTN_BET_BASE && id < BTN_BET_BASE + RouletteGame.TYPE_COUNT) {
            int type = id - BTN_BET_BASE;
            if (table.phase() == RouletteBlockEntity.PHASE_RESULT) {
                clicker.displayClientMessage(
                    Component.literal("The wheel is settling - next round opens in a moment.")
                        .withStyle(ChatFormatting.RED), true);
                return true;
            }
            long amount = selectedStake();
            // The table limit covers the player's whole stake on this spin, not a single bet: with
            // a maximum of 1,000 and 900 already riding, a 200 bet makes 1,100 and is refused.
            if (table.totalFor(clicker.getUUID()) + amount > HighrollerConfig.ROULETTE_MAX_STAKE.get()) {
                clicker.displayClientMessage(Component.literal("Table limit: at most $" +
                    String.format("%,d", HighrollerConfig.ROULETTE_MAX_STAKE.get()) +
                    " riding per spin.").withStyle(ChatFormatting.RED), true);
                return true;
            }
            // A false result from placeBet is reported to the player as a bet they cannot cover.
            if (!table.placeBet(clicker, type, amount)) {
                clicker.displayClientMessage(
                    Component.literal("You can't cover that bet.").withStyle(ChatFormatting.RED), true);
                level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.8f, 1.0f);
                return true;
            }
            level.playSound(null, pos, SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 0.5f, 1.8f);
            return true;
        }
        return false;
    }

    // ---- Data reads ----

    public long balance() {
        // The low half is masked so it is not sign-extended: for a balance of 3,000,000,000, lo
        // arrives as -1,294,967,296 and without the mask the OR would make the result negative.
        return ((long) data.get(BAL_HI) << 32) | (data.get(BAL_LO) & 0xFFFFFFFFL);
    }

    public int phase() {
        return data.get(PHASE);
    }

    public int ticksLeft() {
        return data.get(TICKS_LEFT);
    }

    public int lastNumber() {
        return data.get(LAST_NUMBER);
    }

    public long lastWin() {
        return ((long) data.get(WIN_HI) << 32) | (data.get(WIN_LO) & 0xFFFFFFFFL);
    }

    public long myTotal() {
        return ((long) data.get(MY_TOTAL_HI) << 32) | (data.get(MY_TOTAL_LO) & 0xFFFFFFFFL);
    }

    public long tablePot() {
        return ((long) data.get(POT_HI) << 32) | (data.get(POT_LO) & 0xFFFFFFFFL);
    }

    public int myBet(int type) {
        return data.get(MY_BETS + type);
    }

    /** The server-clamped stake value clicking a spot stakes right now. */
    public long selectedStake() {
        // STAKE_SEL is 0 until a stake button arrives, so the value always goes through
        // StakeWire.clamp with the synced minimum and maximum.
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

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // A menu with no table never closes on distance.
        if (table == null) {
            return true;
        }
        BlockPos pos = table.getBlockPos();
        // 64.0 is 8 squared, so the menu stays open while the player is within 8 blocks of the
        // table block's centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
