/*
 * Container for a baccarat table. It adds no item slots and exposes 23 ints that the data slots
 * sync from server to client. On the server, refresh reloads the wallet balance and config
 * tunables when the menu is built and before every broadcast. clickMenuButton either stores a
 * stake selection or runs BaccaratGame.resolve and writes the settled coup into the slots. The
 * getters rebuild longs and each side's card data from those slots for the screen. Card slots hold
 * BaccaratGame card codes, not point values.
 */
package com.calletix.highroller.baccarat;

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
 * Synced state: balance(2) + player hand(4) + banker hand(4) + totals(2) +
 * lastBet/outcome(2) + payout(2) + stake(2) + eventId(1) + stake selection(1) +
 * tunables(3) = 23.
 */
public class BaccaratMenu extends AbstractContainerMenu {

    /**
     * Button ids for the three bets. Subtracting BTN_PLAYER maps them onto
     * BaccaratGame.BET_PLAYER, BET_BANKER and BET_TIE (10→0, 11→1, 12→2).
     */
    public static final int BTN_PLAYER = 10;
    public static final int BTN_BANKER = 11;
    public static final int BTN_TIE    = 12;

    /**
     * Each long (balance, payout, stake) is split into a high and a low int, because each slot
     * carries one int.
     */
    public static final int BAL_HI = 0;
    public static final int BAL_LO = 1;
    /**
     * A count is 2 or 3 after a coup and 0 before one; the screen draws that many cards from the
     * three slots that follow it.
     */
    public static final int P_COUNT = 2;
    public static final int P_CARDS = 3;   // 3..5
    public static final int B_COUNT = 6;
    public static final int B_CARDS = 7;   // 7..9
    public static final int P_TOTAL = 10;
    public static final int B_TOTAL = 11;
    public static final int LAST_BET = 12; // -1 before the first coup
    public static final int OUTCOME = 13;  // BaccaratGame.OUT_*
    public static final int PAY_HI = 14;
    public static final int PAY_LO = 15;
    public static final int STAKE_HI = 16;
    public static final int STAKE_LO = 17;
    public static final int EVENT_ID = 18;
    public static final int STAKE_SEL = 19;
    public static final int MIN_STAKE = 20;
    public static final int MAX_STAKE = 21;
    public static final int ENABLED = 22;
    public static final int DATA_COUNT = 23;

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    private final BlockPos pos;

    public BaccaratMenu(int containerId, Inventory playerInv, BlockPos pos) {
        super(ModMenus.BACCARAT.get(), containerId);
        this.player = playerInv.player;
        this.pos = pos;
        // Set on both sides before the slots are wired, so the screen shows its opening prompt
        // until the first coup overwrites it.
        this.data.set(LAST_BET, -1);
        // Only the server reads the wallet and config; the client's copy arrives through the data
        // slots.
        if (!player.level().isClientSide) refresh();
        addDataSlots(data.wire());
    }

    private void refresh() {
        long bal = Highroller.WALLET.balance(player);
        // The high word is taken with an unsigned shift and the low word by truncation; balance()
        // reverses both.
        data.set(BAL_HI, (int) (bal >>> 32));
        data.set(BAL_LO, (int) bal);
        data.set(MIN_STAKE, HighrollerConfig.BACCARAT_MIN_STAKE.get());
        data.set(MAX_STAKE, HighrollerConfig.BACCARAT_MAX_STAKE.get());
        data.set(ENABLED, HighrollerConfig.BACCARAT_ENABLED.get() ? 1 : 0);
    }

    @Override
    public void broadcastChanges() {
        // Reloads balance and tunables before each sync, so wallet changes made elsewhere and
        // config edits reach an open screen.
        if (!player.level().isClientSide) refresh();
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // All betting logic runs on the server.
        if (player.level().isClientSide) return false;

        // Stake-set ids are tested before the bet range, and storing a selection returns without
        // playing a coup.
        if (StakeWire.isStakeSet(id)) {
            data.set(STAKE_SEL, (int) StakeWire.clamp(StakeWire.amountOf(id), minStake(), maxStake()));
            return true;
        }

        if (id < BTN_PLAYER || id > BTN_TIE) return false;
        // Checked live from config rather than from the ENABLED slot, which may be one refresh
        // behind.
        if (!HighrollerConfig.BACCARAT_ENABLED.get()) {
            player.displayClientMessage(Component.literal("The house has closed the baccarat tables.")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }

        // The stake comes from STAKE_SEL, not from the click, so the bet uses whatever selection
        // the server last stored.
        long stake = selectedStake();
        ServerLevel server = (ServerLevel) player.level();
        Optional<BaccaratGame.Coup> result =
                BaccaratGame.resolve(player, id - BTN_PLAYER, stake, server.random);
        // Empty means the wallet debit failed. Nothing was drawn or paid, so the slots keep the
        // previous coup.
        if (result.isEmpty()) {
            player.displayClientMessage(Component.literal("You can't cover the $"
                    + String.format("%,d", stake) + " stake.").withStyle(ChatFormatting.RED), true);
            server.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.8f, 1f);
            return true;
        }
        BaccaratGame.Coup coup = result.get();

        data.set(P_COUNT, coup.playerCards().length);
        // Unused slots are zeroed, so a two-card hand never shows a third card left over from an
        // earlier coup.
        for (int i = 0; i < 3; i++) {
            data.set(P_CARDS + i, i < coup.playerCards().length ? coup.playerCards()[i] : 0);
        }
        data.set(B_COUNT, coup.bankerCards().length);
        for (int i = 0; i < 3; i++) {
            data.set(B_CARDS + i, i < coup.bankerCards().length ? coup.bankerCards()[i] : 0);
        }
        data.set(P_TOTAL, coup.playerTotal());
        data.set(B_TOTAL, coup.bankerTotal());
        data.set(LAST_BET, id - BTN_PLAYER);
        data.set(OUTCOME, coup.outcome());
        data.set(PAY_HI, (int) (coup.payout() >>> 32));
        data.set(PAY_LO, (int) coup.payout());
        data.set(STAKE_HI, (int) (stake >>> 32));
        data.set(STAKE_LO, (int) stake);
        // Incremented on every settled coup, so it changes even when a coup repeats the last
        // cards, totals and payout.
        data.set(EVENT_ID, data.get(EVENT_ID) + 1);

        server.playSound(null, pos, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.6f, 1.5f);
        // The sound follows the total return: above the stake is a win (tie wins play at a higher
        // pitch), equal is a push, and below is a loss. For example, a 100 banker win returns 195
        // and plays the win chime.
        if (coup.payout() > stake) {
            server.playSound(null, pos, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 0.9f,
                    coup.outcome() == BaccaratGame.OUT_TIE ? 1.8f : 1.4f);
        } else if (coup.payout() == stake) {
            server.playSound(null, pos, SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.BLOCKS, 0.8f, 1f);
        } else {
            server.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 0.9f, 0.6f);
        }
        return true;
    }

    public long balance() {
        // The mask on the low half stops sign extension. A balance of 3,000,000,000 is stored as
        // hi 0 and lo -1,294,967,296, and the mask restores 3,000,000,000.
        return ((long) data.get(BAL_HI) << 32) | (data.get(BAL_LO) & 0xFFFFFFFFL);
    }

    public long payout() {
        return ((long) data.get(PAY_HI) << 32) | (data.get(PAY_LO) & 0xFFFFFFFFL);
    }

    public long stake() {
        return ((long) data.get(STAKE_HI) << 32) | (data.get(STAKE_LO) & 0xFFFFFFFFL);
    }

    public int sideCount(boolean banker) {
        return data.get(banker ? B_COUNT : P_COUNT);
    }

    /**
     * i runs 0..2; an index past the side's count reads a zeroed slot.
     */
    public int sideCard(boolean banker, int i) {
        return data.get((banker ? B_CARDS : P_CARDS) + i);
    }

    public int sideTotal(boolean banker) {
        return data.get(banker ? B_TOTAL : P_TOTAL);
    }

    public int lastBet() { return data.get(LAST_BET); }

    public int outcome() { return data.get(OUTCOME); }

    public int eventId() { return data.get(EVENT_ID); }

    /**
     * Clamped again on read, so a stored selection stays within bounds after the min or max
     * changes in config.
     */
    public long selectedStake() {
        return StakeWire.clamp(data.get(STAKE_SEL), minStake(), maxStake());
    }

    public long minStake() { return data.get(MIN_STAKE); }

    public long maxStake() { return data.get(MAX_STAKE); }

    public boolean gameEnabled() { return data.get(ENABLED) != 0; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open while the player is within 8 blocks (64 squared) of the block's
        // centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
