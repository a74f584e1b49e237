/*
 * Shares 17 int data slots between the server and client halves of the War table menu. On the
 * server, refresh copies the wallet balance, config limits and the player's round into the slots
 * before every broadcastChanges. The client getters rejoin 64-bit values that were split into high
 * and low ints. Button ids arrive in clickMenuButton, which either stores a clamped stake
 * selection or runs deal, war or surrender through WarGame, then marks the table changed and bumps
 * an event counter. Closing the menu removes the player's round only when it is settled, so a
 * pending tie survives reopening.
 */
package com.calletix.highroller.war;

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
 * War table menu. The server owns the round; everything the screen shows is synced through the data slots.
 */
public class WarMenu extends AbstractContainerMenu {
    /**
     * Action ids. Ids that StakeWire.isStakeSet recognises are checked before these.
     */
    public static final int BTN_DEAL = 10;
    public static final int BTN_WAR = 11;
    public static final int BTN_SURRENDER = 12;

    /**
     * Slot indices. Each HI and LO pair carries one long.
     */
    public static final int BAL_HI = 0, BAL_LO = 1, STATE = 2, MY_CARD = 3, DEALER_CARD = 4;
    public static final int MY_WAR = 5, DEALER_WAR = 6, OUTCOME = 7, PAY_HI = 8, PAY_LO = 9;
    public static final int STAKE_HI = 10, STAKE_LO = 11, EVENT_ID = 12, STAKE_SEL = 13, MIN_STAKE = 14, MAX_STAKE = 15, ENABLED = 16;
    public static final int DATA_COUNT = 17;

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    private final @Nullable WarBlockEntity table;

    public WarMenu(int containerId, Inventory inventory, BlockPos pos) {
        // When the block at pos is not a War table, table is null. The menu then ignores every
        // button and stillValid stays true.
        this(containerId, inventory,
                inventory.player.level().getBlockEntity(pos) instanceof WarBlockEntity found ? found : null);
    }

    public WarMenu(int containerId, Inventory inventory, @Nullable WarBlockEntity table) {
        super(ModMenus.WAR.get(), containerId);
        this.player = inventory.player;
        this.table = table;
        // Only the server fills the slots. On the client they start at zero until the first sync.
        if (!player.level().isClientSide) {
            refresh();
        }
        addDataSlots(data.wire());
    }

    private void refresh() {
        long balance = Highroller.WALLET.balance(player);
        // The high 32 bits go in one slot and the low 32 in the other; for example 5,000,000,000
        // becomes hi 1 and lo 705,032,704.
        data.set(BAL_HI, (int) (balance >>> 32));
        data.set(BAL_LO, (int) balance);
        data.set(MIN_STAKE, HighrollerConfig.WAR_MIN_STAKE.get());
        data.set(MAX_STAKE, HighrollerConfig.WAR_MAX_STAKE.get());
        data.set(ENABLED, HighrollerConfig.WAR_ENABLED.get() ? 1 : 0);

        // State: 0 idle, 1 tie awaiting a decision, 2 settled.
        WarBlockEntity.Round round = table == null ? null : table.roundFor(player.getUUID());
        // With no round the card and outcome slots are zeroed. PAY and STAKE keep whatever they
        // last held.
        if (round == null) {
            data.set(STATE, 0);
            data.set(MY_CARD, 0);
            data.set(DEALER_CARD, 0);
            data.set(MY_WAR, 0);
            data.set(DEALER_WAR, 0);
            data.set(OUTCOME, WarGame.OUT_NONE);
            return;
        }
        // 2 means settled, 1 means a tie waiting for war or surrender.
        data.set(STATE, round.done ? 2 : 1);
        data.set(MY_CARD, round.myCard);
        data.set(DEALER_CARD, round.dealerCard);
        data.set(MY_WAR, round.myWarCard);
        data.set(DEALER_WAR, round.dealerWarCard);
        data.set(OUTCOME, round.outcome);
        data.set(PAY_HI, (int) (round.payout >>> 32));
        data.set(PAY_LO, (int) round.payout);
        data.set(STAKE_HI, (int) (round.stake >>> 32));
        data.set(STAKE_LO, (int) round.stake);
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
        // Buttons are acted on only on the server and only with a table.
        if (player.level().isClientSide || table == null) {
            return false;
        }
        // While the game is disabled every click is consumed with a message and no change.
        if (!HighrollerConfig.WAR_ENABLED.get()) {
            player.displayClientMessage(Component.literal("The house has called a ceasefire.")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }
        ServerLevel level = (ServerLevel) player.level();
        BlockPos pos = table.getBlockPos();
        WarBlockEntity.Round round = table.roundFor(player.getUUID());
        // A stored round that is not done is always an unresolved tie, because play marks wins and
        // losses done at once.
        boolean pending = round != null && !round.done;

        if (StakeWire.isStakeSet(id)) {
            if (!pending) {
                // The selection is ignored during a pending tie and clamped to the configured
                // limits.
                data.set(STAKE_SEL, (int) StakeWire.clamp(StakeWire.amountOf(id), minStake(), maxStake()));
            }
            return true;
        }

        switch (id) {
            case BTN_DEAL -> {
                if (pending) {
                    return true;
                }
                // selectedStake clamps again against the current MIN and MAX slots, which refresh
                // updates on every broadcast.
                long stake = selectedStake();
                // play debits the stake itself. null means the wallet could not cover it, and
                // nothing is stored.
                WarBlockEntity.Round fresh = WarGame.play(player, stake, level.random);
                if (fresh == null) {
                    player.displayClientMessage(Component.literal("You can't cover the $"
                            + String.format("%,d", stake) + " stake.").withStyle(ChatFormatting.RED), true);
                    level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.8F, 1.0F);
                    return true;
                }
                // Replaces any settled round the player still had on this table.
                table.setRound(player.getUUID(), fresh);
                bump();
                level.playSound(null, pos, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.7F, 1.6F);
                // A tie plays only the snare and waits; any other result gets the win or loss
                // sound at once.
                if (fresh.outcome == WarGame.OUT_TIE_PENDING) {
                    level.playSound(null, pos, SoundEvents.NOTE_BLOCK_SNARE.value(), SoundSource.BLOCKS, 1.0F, 0.8F);
                } else {
                    settleSound(level, pos, fresh);
                }
            }
            case BTN_WAR -> {
                if (!pending) {
                    return true;
                }
                // The round is known to be pending here, so false means the second stake could not
                // be debited. The tie stays open.
                if (!WarGame.goToWar(player, round, level.random)) {
                    player.displayClientMessage(Component.literal("You can't cover the raise - surrender is still open.")
                            .withStyle(ChatFormatting.RED), true);
                    return true;
                }
                // goToWar mutated the stored Round in place, so the table must be marked dirty by
                // hand.
                table.setChanged();
                bump();
                level.playSound(null, pos, SoundEvents.NOTE_BLOCK_SNARE.value(), SoundSource.BLOCKS, 1.0F, 1.2F);
                settleSound(level, pos, round);
                // A second tie, paying 4x the stake, adds a level-up sound on top.
                if (round.outcome == WarGame.OUT_WAR_TIE) {
                    level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.0F, 1.4F);
                }
            }
            case BTN_SURRENDER -> {
                if (!pending) {
                    return true;
                }
                // Returns half the stake, rounded down by long division; for example a stake of 25
                // returns 12.
                WarGame.surrender(player, round);
                table.setChanged();
                bump();
                level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.6F, 1.2F);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private void settleSound(ServerLevel level, BlockPos pos, WarBlockEntity.Round round) {
        // A payout counts as a win only when it beats everything staked: one stake, or two after a
        // raise. For example, on a stake of 100 a war win of 300 beats 200, while a surrender's 50
        // triggers neither sound.
        if (round.payout > round.stake * (round.warRaised ? 2 : 1)) {
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 0.9F, 1.4F);
        } else if (round.done && round.payout == 0) {
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 0.9F, 0.6F);
        }
    }

    private void bump() {
        // The counter moves on every action, letting a reader of eventId tell successive actions
        // apart even when the other slots end with the same values.
        data.set(EVENT_ID, data.get(EVENT_ID) + 1);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide && table != null) {
            WarBlockEntity.Round round = table.roundFor(player.getUUID());
            // Only settled rounds are dropped. A pending tie stays on the table and in its saved
            // data.
            if (round != null && round.done) {
                table.clearRound(player.getUUID());
            }
        }
    }

    public long balance() {
        // The low half is masked so a negative int does not sign-extend over the high bits; hi 0
        // and lo -1 give 4,294,967,295.
        return ((long) data.get(BAL_HI) << 32) | (data.get(BAL_LO) & 0xFFFF_FFFFL);
    }

    public long payout() {
        return ((long) data.get(PAY_HI) << 32) | (data.get(PAY_LO) & 0xFFFF_FFFFL);
    }

    public long stake() {
        return ((long) data.get(STAKE_HI) << 32) | (data.get(STAKE_LO) & 0xFFFF_FFFFL);
    }

    public int state() {
        return data.get(STATE);
    }

    public int myCard() {
        return data.get(MY_CARD);
    }

    public int dealerCard() {
        return data.get(DEALER_CARD);
    }

    public int myWarCard() {
        return data.get(MY_WAR);
    }

    public int dealerWarCard() {
        return data.get(DEALER_WAR);
    }

    public int outcome() {
        return data.get(OUTCOME);
    }

    public int eventId() {
        return data.get(EVENT_ID);
    }

    public long selectedStake() {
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
        // The menu has no item slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // A menu with no table never closes for distance.
        if (table == null) {
            return true;
        }
        BlockPos pos = table.getBlockPos();
        // 64.0 is 8 blocks squared, measured from the block centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
