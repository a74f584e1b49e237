/*
 * Backs the sic bo table's container screen by keeping the player's balance, the last roll, the
 * stake range and the enabled flag in fifteen int data slots that the client reads. On the server,
 * the constructor and every broadcastChanges refresh the balance and config values. A bet button
 * click resolves a roll through SicBoGame and writes the dice, bet, payout, stake and a bumped
 * event counter into the slots. The client-side getters only read slots, rebuilding longs from
 * HI/LO pairs; all betting goes through clickMenuButton on the server.
 */
package com.calletix.highroller.sicbo;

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
 * Shared container state for the sic bo table.
 */
public class SicBoMenu extends AbstractContainerMenu {

    /** Betting-cell buttons sit at this base plus the {@link SicBoGame} type. */
    public static final int BTN_BET_BASE = 100;

    // ---- data slot indices -------------------------------------------------

    public static final int BAL_HI = 0;
    /**
     * Each long (balance, payout, stake) is split across a HI slot holding the upper 32 bits and a
     * LO slot holding the lower 32, since every slot holds one int.
     */
    public static final int BAL_LO = 1;
    public static final int DIE1 = 2;
    public static final int DIE2 = 3;
    public static final int DIE3 = 4;
    public static final int LAST_BET = 5;
    public static final int PAY_HI = 6;
    public static final int PAY_LO = 7;
    public static final int STAKE_HI = 8;
    public static final int STAKE_LO = 9;
    /**
     * EVENT_ID counts resolved rolls, so two rolls with identical dice and payout still change at
     * least one slot.
     */
    public static final int EVENT_ID = 10;
    public static final int STAKE_SEL = 11;
    public static final int MIN_STAKE = 12;
    public static final int MAX_STAKE = 13;
    public static final int ENABLED = 14;
    public static final int DATA_COUNT = 15;

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    private final BlockPos pos;

    public SicBoMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenus.SICBO.get(), containerId);
        this.player = inventory.player;
        this.pos = pos;
        // LAST_BET is set to -1 on both sides before the slots are registered, so the no-roll-yet
        // state holds until the first bet; the server fills the rest in refresh.
        data.set(LAST_BET, -1);
        if (!player.level().isClientSide) {
            refresh();
        }
        addDataSlots(data.wire());
    }

    private void refresh() {
        long balance = Highroller.WALLET.balance(player);
        // The unsigned shift keeps the upper word, and the int cast on the next line keeps only
        // the lower 32 bits.
        data.set(BAL_HI, (int) (balance >>> 32));
        data.set(BAL_LO, (int) balance);
        data.set(MIN_STAKE, HighrollerConfig.SICBO_MIN_STAKE.get());
        data.set(MAX_STAKE, HighrollerConfig.SICBO_MAX_STAKE.get());
        // Config values are re-read on every refresh, so a changed stake range or enabled flag
        // reaches an open screen without reopening it.
        data.set(ENABLED, HighrollerConfig.SICBO_ENABLED.get() ? 1 : 0);
    }

    @Override
    public void broadcastChanges() {
        // Refreshing before super.broadcastChanges means the slots sent then hold the current
        // wallet balance, including debits and credits just made by a bet.
        if (!player.level().isClientSide) {
            refresh();
        }
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // On the client this returns false; ids are handled only on the server, where the wallet
        // is changed.
        if (player.level().isClientSide) {
            return false;
        }
        if (StakeWire.isStakeSet(id)) {
            // The requested amount is passed through StakeWire.clamp with the configured minimum
            // and maximum before it is stored in STAKE_SEL.
            data.set(STAKE_SEL, (int) StakeWire.clamp(StakeWire.amountOf(id),
                    minStake(), maxStake()));
            return true;
        }
        // Bet buttons span ids 100 .. 122; id 112, for example, resolves code 12, which is total
        // 7.
        if (id >= BTN_BET_BASE && id < BTN_BET_BASE + SicBoGame.TYPE_COUNT) {
            if (!HighrollerConfig.SICBO_ENABLED.get()) {
                player.displayClientMessage(Component.literal("The house has covered the dice dome.")
                        .withStyle(ChatFormatting.RED), true);
                return true;
            }
            long stake = selectedStake();
            ServerLevel level = (ServerLevel) player.level();
            int type = id - BTN_BET_BASE;
            Optional<SicBoGame.Roll> result = SicBoGame.resolve(player, type, stake, level.random);
            // Because type is already within 0 .. 22 here, an empty result can only come from a
            // refused debit, which is why the message speaks of covering the stake.
            if (result.isEmpty()) {
                player.displayClientMessage(Component.literal(
                        "You can't cover the $" + String.format("%,d", stake) + " stake.")
                        .withStyle(ChatFormatting.RED), true);
                level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.8F, 1.0F);
                return true;
            }
            SicBoGame.Roll roll = result.get();
            data.set(DIE1, roll.d1());
            data.set(DIE2, roll.d2());
            data.set(DIE3, roll.d3());
            data.set(LAST_BET, type);
            data.set(PAY_HI, (int) (roll.payout() >>> 32));
            data.set(PAY_LO, (int) roll.payout());
            data.set(STAKE_HI, (int) (stake >>> 32));
            data.set(STAKE_LO, (int) stake);
            // The counter goes up by one for every resolved roll, wins and losses alike.
            data.set(EVENT_ID, data.get(EVENT_ID) + 1);

            level.playSound(null, pos, SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 0.8F, 1.3F);
            if (roll.win()) {
                // Bets paying 30 to 1 or more are announced to every player: Any triple, the six
                // specific triples, and totals 4, 5, 16 and 17.
                if (SicBoGame.paysToOne(type) >= 30) {
                    level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.0F, 1.3F);
                    level.getServer().getPlayerList().broadcastSystemMessage(
                            Component.literal(player.getName().getString() + " rolled "
                                            + roll.d1() + "-" + roll.d2() + "-" + roll.d3()
                                            + " and won $" + String.format("%,d", roll.payout())
                                            + " on " + SicBoGame.typeName(type) + "!")
                                    .withStyle(ChatFormatting.GOLD), false);
                } else {
                    level.playSound(null, pos, SoundEvents.NOTE_BLOCK_PLING.value(),
                            SoundSource.BLOCKS, 0.8F, 1.4F);
                }
            } else {
                level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(),
                        SoundSource.BLOCKS, 0.8F, 0.7F);
            }
            return true;
        }
        return false;
    }

    public long balance() {
        // The low word is masked with 0xFFFFFFFFL so it is not sign-extended. A balance of
        // 3,000,000,000 is stored as HI 0 and LO -1,294,967,296, and the mask restores
        // 3,000,000,000.
        return (long) data.get(BAL_HI) << 32 | (data.get(BAL_LO) & 0xFFFF_FFFFL);
    }

    public long payout() {
        return (long) data.get(PAY_HI) << 32 | (data.get(PAY_LO) & 0xFFFF_FFFFL);
    }

    public long stake() {
        return (long) data.get(STAKE_HI) << 32 | (data.get(STAKE_LO) & 0xFFFF_FFFFL);
    }

    /** Die value 1-6 from the most recent roll, or 0 before the first roll. */
    public int die(int i) {
        return data.get(DIE1 + i);
    }

    /** {@link SicBoGame} type of the most recent bet, or -1. */
    public int lastBet() {
        return data.get(LAST_BET);
    }

    public int eventId() {
        return data.get(EVENT_ID);
    }

    public long selectedStake() {
        // STAKE_SEL is passed through StakeWire.clamp again on read, against the min and max
        // currently synced.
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
        // No slots are added to this menu, so shift-clicking has nothing to move.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is 8 blocks squared, measured from the centre of the table block.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
