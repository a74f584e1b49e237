/*
 * Server-side container for one craps table. On the server, refresh copies the player's wallet
 * balance, the config limits and the table's state into the synced int slots, splitting each long
 * into a high and a low half, and it runs at construction and before every broadcastChanges. The
 * client-side accessors read those slots back, rebuilding longs with asLong. Button ids from the
 * client reach clickMenuButton, which stores a stake choice, clears bets or places a bet through
 * the table's clearBets and placeBet. The selected stake lives only in a data slot, so it is per
 * player and per open menu.
 */
package com.calletix.highroller.craps;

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
 * Server-authoritative craps container: stake selection, bet buttons and a
 * clear button, with the table's state synced through SafeContainerData
 * slots refreshed on every broadcastChanges.
 */
public class CrapsMenu extends AbstractContainerMenu {
    // Menu button IDs: stake selection (StakeWire), 90 CLEAR, 100+type to bet.
    public static final int BTN_CLEAR = 90;
    /**
     * Bet buttons use ids 100 up to 100 + TYPE_COUNT - 1, and the type is id minus 100; for
     * example, 102 places a Field bet.
     */
    public static final int BTN_BET_BASE = 100;

    // Data slots.
    public static final int BAL_HI = 0, BAL_LO = 1;
    public static final int PHASE = 2;
    public static final int POINT = 3;
    public static final int TICKS_LEFT = 4;
    public static final int DIE1 = 5, DIE2 = 6;
    public static final int ROLL_ID = 7;
    public static final int WIN_HI = 8, WIN_LO = 9;          // your winnings on the last roll
    public static final int MY_TOTAL_HI = 10, MY_TOTAL_LO = 11;
    public static final int POT_HI = 12, POT_LO = 13;
    public static final int STAKE_SEL = 14;
    public static final int MIN_STAKE = 15, MAX_STAKE = 16;
    public static final int ENABLED = 17;
    public static final int MY_BETS = 18;   // 18..20: your stake on each bet type
    /**
     * Must cover every slot index: MY_BETS (18) plus the three bet types gives slots 18 to 20, so
     * 21 in all.
     */
    public static final int DATA_COUNT = 21;

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    @Nullable private final CrapsBlockEntity table; // null when no craps table was found

    /** Resolves the table from the block entity at pos. */
    public CrapsMenu(int containerId, Inventory inventory, BlockPos pos) {
        // If the block entity at pos is missing or is not a craps table, table is null. The menu
        // still opens, showing only wallet and config values, and every button click is refused.
        this(containerId, inventory, inventory.player.level().getBlockEntity(pos) instanceof CrapsBlockEntity found
                ? found : null);
    }

    public CrapsMenu(int containerId, Inventory inventory, @Nullable CrapsBlockEntity table) {
        super(ModMenus.CRAPS.get(), containerId);
        this.player = inventory.player;
        this.table = table;
        // Only the server has the live wallet and table; the client's slots are filled by
        // container sync.
        if (!player.level().isClientSide) {
            refresh();
        }
        addDataSlots(data.wire());
    }

    private void refresh() {
        long balance = Highroller.WALLET.balance(player);
        // A long spans two int slots. For example, a balance of 5,000,000,000 (0x12A05F200) is
        // stored as hi 1 and lo 0x2A05F200.
        data.set(BAL_HI, (int) (balance >>> 32));
        data.set(BAL_LO, (int) balance);
        data.set(MIN_STAKE, HighrollerConfig.CRAPS_MIN_STAKE.get());
        data.set(MAX_STAKE, HighrollerConfig.CRAPS_MAX_STAKE.get());
        data.set(ENABLED, HighrollerConfig.CRAPS_ENABLED.get() ? 1 : 0);
        // Without a table, the table-specific slots are never written, so they keep whatever
        // values they had.
        if (table == null) return;
        data.set(PHASE, table.phase());
        data.set(POINT, table.point());
        data.set(TICKS_LEFT, table.ticksLeft());
        data.set(DIE1, table.die1());
        data.set(DIE2, table.die2());
        data.set(ROLL_ID, table.rollId());
        long win = table.lastWinFor(player.getUUID());
        data.set(WIN_HI, (int) (win >>> 32));
        data.set(WIN_LO, (int) win);
        long total = table.totalFor(player.getUUID());
        data.set(MY_TOTAL_HI, (int) (total >>> 32));
        data.set(MY_TOTAL_LO, (int) total);
        long pot = table.tablePot();
        data.set(POT_HI, (int) (pot >>> 32));
        data.set(POT_LO, (int) pot);
        for (int type = 0; type < CrapsGame.TYPE_COUNT; type++) {
            // Each per-type stake gets only one slot, so it is capped at Integer.MAX_VALUE instead
            // of being split into hi and lo halves.
            data.set(MY_BETS + type, (int) Math.min(Integer.MAX_VALUE,
                    table.amountOn(player.getUUID(), type)));
        }
    }

    @Override
    public void broadcastChanges() {
        // Refreshing here lets rolls, countdowns and balance changes from the table's tick reach
        // the client on the next sync.
        if (!player.level().isClientSide) {
            refresh();
        }
        super.broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Clicks are handled only on the server; with no table there is nothing to act on.
        if (player.level().isClientSide || table == null) return false;
        if (!HighrollerConfig.CRAPS_ENABLED.get()) {
            player.displayClientMessage(Component.literal("The house has closed the craps table.")
                    .withStyle(ChatFormatting.RED), true);
            // Returns true so the click counts as handled, even though nothing changed.
            return true;
        }
        ServerLevel level = (ServerLevel) player.level();
        BlockPos pos = table.getBlockPos();
        if (StakeWire.isStakeSet(id)) {
            // The chosen stake is clamped to the current config limits before it is stored in the
            // synced slot.
            data.set(STAKE_SEL, (int) StakeWire.clamp(
                    StakeWire.amountOf(id), minStake(), maxStake()));
            return true;
        }
        if (id == BTN_CLEAR) {
            long refund = table.clearBets(player);
            if (refund > 0) {
                player.displayClientMessage(Component.literal(
                                "Bets cleared, $" + String.format("%,d", refund) + " back.")
                        .withStyle(ChatFormatting.GOLD), true);
            }
            return true;
        }
        if (id >= BTN_BET_BASE && id < BTN_BET_BASE + CrapsGame.TYPE_COUNT) {
            int type = id - BTN_BET_BASE;
            // selectedStake clamps again, so a config change made after the stake was picked still
            // holds.
            long amount = selectedStake();
            if (table.placeBet(player, type, amount)) {
                level.playSound(null, pos, SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 0.5F, 1.8F);
            } else {
                // Every non-Field type is treated as a line bet here. The point-up explanation is
                // shown only in that case; other refusals (result pause, stake cap, short wallet)
                // get the generic message.
                boolean lineBet = type != CrapsGame.BET_FIELD;
                String why = lineBet && table.phase() == CrapsBlockEntity.PHASE_POINT
                        ? "The point is up - pass bets wait for the next come-out."
                        : "The table won't take that bet right now.";
                player.displayClientMessage(Component.literal(why).withStyle(ChatFormatting.RED), true);
                level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.8F, 1.0F);
            }
            return true;
        }
        return false;
    }

    private long asLong(int hi, int lo) {
        // The low half is masked with 0xFFFFFFFFL so a negative int is not sign-extended over the
        // high half.
        return ((long) data.get(hi) << 32) | (data.get(lo) & 0xFFFFFFFFL);
    }

    public long balance() { return asLong(BAL_HI, BAL_LO); }

    public int phase() { return data.get(PHASE); }

    public int point() { return data.get(POINT); }

    public int ticksLeft() { return data.get(TICKS_LEFT); }

    /** Face of die index (0 = first die, anything else = second). */
    public int die(int index) { return data.get(index == 0 ? DIE1 : DIE2); }

    public int rollId() { return data.get(ROLL_ID); }

    public long lastWin() { return asLong(WIN_HI, WIN_LO); }

    public long myTotal() { return asLong(MY_TOTAL_HI, MY_TOTAL_LO); }

    public long tablePot() { return asLong(POT_HI, POT_LO); }

    /** The stake the player has selected, clamped to the table's current limits. */
    public long selectedStake() {
        // The stored value may predate a config change, so it is clamped against the current
        // limits on each read.
        return StakeWire.clamp(data.get(STAKE_SEL), minStake(), maxStake());
    }

    public long minStake() { return data.get(MIN_STAKE); }

    public long maxStake() { return data.get(MAX_STAKE); }

    public boolean gameEnabled() { return data.get(ENABLED) != 0; }

    /** This player's own live stake on a type (0-2), capped at Integer.MAX_VALUE. */
    public int myBet(int type) { return data.get(MY_BETS + type); }

    @Override
    public boolean stillValid(Player player) {
        // With no table there is no position to measure from, so the menu never closes for
        // distance.
        if (table == null) return true;
        BlockPos pos = table.getBlockPos();
        // Distance is measured to the block's centre and compared in squared form, so the player
        // must stay within 8 blocks.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 8 * 8;
    }
}
