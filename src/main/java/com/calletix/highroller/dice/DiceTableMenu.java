/*
 * Runs dice bets on the server and mirrors the results to the client through twelve synced int
 * slots. The server side fills the balance and table config when the menu is built and again on
 * every broadcastChanges, while clickMenuButton stores stake choices and resolves bet clicks
 * through DiceGame.resolve. Each roll writes both dice, the bet, the payout and a bumped EVENT_ID,
 * so even a repeat of the same dice counts as a new event. Client screens read only through the
 * accessor methods, which rebuild the 64-bit values from their halves.
 */
package com.calletix.highroller.dice;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModMenus;
import com.calletix.highroller.game.SafeContainerData;
import com.calletix.highroller.game.StakeWire;
import com.calletix.highroller.quest.CasinoAdvancements;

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
 * The dice table over the wire.
 *
 * Bet clicks are IDs 10-12, in DiceGame.Bet.ALL's order (Bet.ALL[id - BTN_UNDER]);
 * stake choices arrive as {@link StakeWire} stake-set IDs. Each die gets its own
 * data slot, and each 64-bit value is split into two 32-bit halves.
 */
public class DiceTableMenu extends AbstractContainerMenu {
    /**
     * The ids 10 to 12 must stay contiguous and in Bet.ALL order, because the bet is found as
     * Bet.ALL[id - BTN_UNDER].
     */
    public static final int BTN_UNDER = 10, BTN_SEVEN = 11, BTN_OVER = 12;
    public static final int BAL_HI = 0, BAL_LO = 1;
    public static final int DIE1 = 2, DIE2 = 3, LAST_BET = 4, PAY_HI = 5, PAY_LO = 6, EVENT_ID = 7;
    public static final int STAKE_SEL = 8, MIN_STAKE = 9, MAX_STAKE = 10, ENABLED = 11;
    public static final int DATA_COUNT = 12;

    /**
     * Every slot value is an int, which is why the balance and the payout each take a high and a
     * low slot.
     */
    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    private final BlockPos pos;

    public DiceTableMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenus.DICE_TABLE.get(), containerId);
        player = inventory.player;
        this.pos = pos;
        // No dice and no bet before the first roll.
        data.set(DIE1, 0);
        data.set(DIE2, 0);
        // -1 means no roll yet; otherwise the slot holds a Bet ordinal.
        data.set(LAST_BET, -1);
        // Only the server fills the slots; the client gets its values through the data-slot sync.
        if (!player.level().isClientSide) {
            refresh();
        }
        addDataSlots(data.wire());
    }

    /** Server side: push the balance and the table's config into the data slots. */
    private void refresh() {
        long balance = Highroller.WALLET.balance(player);
        // Splits the long: a balance of 5,000,000,000 gives 1 in BAL_HI and 705,032,704 in BAL_LO.
        data.set(BAL_HI, (int) (balance >>> 32));
        data.set(BAL_LO, (int) balance);
        data.set(MIN_STAKE, HighrollerConfig.DICE_MIN_STAKE.get());
        data.set(MAX_STAKE, HighrollerConfig.DICE_MAX_STAKE.get());
        data.set(ENABLED, HighrollerConfig.DICE_ENABLED.get() ? 1 : 0);
    }

    @Override
    public void broadcastChanges() {
        // Refreshing before each broadcast keeps the synced balance up to date, even when the
        // wallet changes outside this menu.
        if (!player.level().isClientSide) {
            refresh();
        }
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Client-side calls change nothing; the outcome comes only from the server.
        if (player.level().isClientSide) return false;
        // Stake-set ids are handled before the bet-range check, and the amount is clamped to the
        // table's limits before it is stored.
        if (StakeWire.isStakeSet(id)) {
            data.set(STAKE_SEL, (int) StakeWire.clamp(StakeWire.amountOf(id), minStake(), maxStake()));
            return true;
        }
        if (id < BTN_UNDER || id > BTN_OVER) return false;
        // A bet on a closed table takes no stake and leaves every data slot as it was.
        if (!HighrollerConfig.DICE_ENABLED.get()) {
            player.displayClientMessage(Component.literal("The house has closed the dice tables.")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }

        // Reads the stake back through selectedStake, which clamps it again to the current limits.
        long stake = selectedStake();
        ServerLevel level = (ServerLevel) player.level();
        // For example, id 11 gives Bet.ALL[1], which is SEVEN.
        DiceGame.Bet bet = DiceGame.Bet.ALL[id - BTN_UNDER];

        // resolve() takes the stake and rolls in one move — the empty case is
        // "couldn't cover the stake".
        Optional<DiceGame.RollResult> result = DiceGame.resolve(player, bet, stake, level.random);
        // No roll took place here, so the dice and payout slots keep the previous round's values.
        if (result.isEmpty()) {
            player.displayClientMessage(Component.literal("You can't cover the $"
                    + String.format("%,d", stake) + " stake.")
                    .withStyle(ChatFormatting.RED), true);
            level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.8f, 1.0f);
            return true;
        }

        DiceGame.RollResult r = result.get();
        data.set(DIE1, r.die1());
        data.set(DIE2, r.die2());
        data.set(LAST_BET, bet.ordinal());
        data.set(PAY_HI, (int) (r.payout() >>> 32));
        data.set(PAY_LO, (int) r.payout());
        // The counter changes on every roll, which lets the client tell two identical results
        // apart.
        data.set(EVENT_ID, data.get(EVENT_ID) + 1);

        level.playSound(null, pos, SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 0.8f, 1.3f);
        // A winning seven also grants the DICE_SEVEN advancement; other wins and every loss only
        // play a sound.
        if (r.win()) {
            if (bet == DiceGame.Bet.SEVEN) {
                CasinoAdvancements.grant(player, CasinoAdvancements.DICE_SEVEN);
                level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.0f, 1.3f);
            } else {
                level.playSound(null, pos, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 0.8f, 1.4f);
            }
        } else {
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 0.8f, 0.7f);
        }
        return true;
    }

    // --- wire reads ----------------------------------------------------------------------------

    public long balance() {
        // The low half is masked so its sign bit does not spread into the high half; without the
        // mask, a low half of -1 would turn the whole value into -1.
        return (long) data.get(BAL_HI) << 32 | data.get(BAL_LO) & 0xffffffffL;
    }

    public long payout() {
        return (long) data.get(PAY_HI) << 32 | data.get(PAY_LO) & 0xffffffffL;
    }

    /**
     * Index 0 reads the first die, and any other index reads the second.
     */
    public int die(int index) { return data.get(index == 0 ? DIE1 : DIE2); }

    /** Index into DiceGame.Bet.ALL for the last roll, or -1 if there hasn't been one. */
    public int lastBet() { return data.get(LAST_BET); }

    public int eventId() { return data.get(EVENT_ID); }

    public long selectedStake() {
        // Clamped on read, so a value stored before the limits changed still falls within range.
        return StakeWire.clamp(data.get(STAKE_SEL), minStake(), maxStake());
    }

    public long minStake() { return data.get(MIN_STAKE); }

    public long maxStake() { return data.get(MAX_STAKE); }

    public boolean gameEnabled() { return data.get(ENABLED) != 0; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so a shift-click moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Open only while the player is within 8 blocks of the block's centre, since 64 is 8
        // squared.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

}
