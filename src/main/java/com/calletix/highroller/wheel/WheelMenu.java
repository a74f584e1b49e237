/*
 * Runs the wheel on the server and mirrors its state to the client through ten synced int slots.
 * refresh() copies the balance, stake limits and enabled flag into those slots; it runs on
 * construction and before every broadcastChanges. clickMenuButton accepts either a stake-set id,
 * stored clamped in STAKE_SEL, or BTN_SPIN, which checks the config, calls WheelGame.resolve, and
 * publishes the segment, payout and a bumped event counter. The client-side getters reassemble
 * 64-bit values from hi/lo slot pairs.
 */
package com.calletix.highroller.wheel;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModMenus;
import com.calletix.highroller.game.SafeContainerData;
import com.calletix.highroller.game.StakeWire;
import com.calletix.highroller.quest.CasinoAdvancements;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Server-authoritative wheel. The client presses spin; the server debits, rolls the
 * segment (scaled to the configured target RTP), credits the payout, and mirrors the
 * outcome into the synced data slots.
 */
public class WheelMenu extends AbstractContainerMenu {

    public static final int BTN_SPIN = 10;

    /**
     * Slot indices 0 to 9: each long uses two ints, high word first, and DATA_COUNT must cover
     * them all.
     */
    public static final int BAL_HI = 0, BAL_LO = 1,
            SEGMENT = 2,
            PAY_HI = 3, PAY_LO = 4,
            EVENT_ID = 5,
            STAKE_SEL = 6, MIN_STAKE = 7, MAX_STAKE = 8, ENABLED = 9;
    public static final int DATA_COUNT = 10;

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    private final BlockPos pos;

    public WheelMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenus.WHEEL_OF_FORTUNE.get(), containerId);
        this.player = inventory.player;
        this.pos = pos;
        // A SEGMENT of -1 marks that nothing has been spun yet, since real segments start at 0.
        this.data.set(SEGMENT, -1); // no spin yet
        if (!player.level().isClientSide) {
            refresh();
        }
        addDataSlots(data.wire());
    }

    private void refresh() {
        long bal = Highroller.WALLET.balance(player);
        // The long is split into two ints. For example, 5,000,000,000 becomes hi 1 and lo
        // 705,032,704, and balance() rebuilds it.
        data.set(BAL_HI, (int) (bal >>> 32));
        data.set(BAL_LO, (int) bal);
        data.set(MIN_STAKE, HighrollerConfig.WHEEL_MIN_STAKE.get());
        data.set(MAX_STAKE, HighrollerConfig.WHEEL_MAX_STAKE.get());
        data.set(ENABLED, HighrollerConfig.WHEEL_ENABLED.get() ? 1 : 0);
    }

    @Override
    public void broadcastChanges() {
        // The server refreshes the slots before each sync, so wallet or config changes made
        // outside this menu still reach the open screen.
        if (!player.level().isClientSide) refresh();
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The client copy does nothing here, so all stake and spin changes happen on the server
        // instance only.
        if (player.level().isClientSide) return false;

        if (StakeWire.isStakeSet(id)) {
            // The requested amount is clamped to the configured limits before storage, so an
            // out-of-range id cannot select a stake outside them.
            data.set(STAKE_SEL, (int) StakeWire.clamp(StakeWire.amountOf(id),
                    minStake(), maxStake()));
            return true;
        }
        if (id != BTN_SPIN) return false;

        // Even if the screen was opened while the wheel was enabled, a spin is refused once the
        // config switch is off; the button is still reported as handled.
        if (!HighrollerConfig.WHEEL_ENABLED.get()) {
            player.displayClientMessage(Component.literal("The house has stopped the wheel.")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }

        // The stake is clamped again on read, so a STAKE_SEL stored under older limits still falls
        // within the current ones.
        long stake = selectedStake();
        ServerLevel level = (ServerLevel) player.level();
        Optional<WheelGame.SpinResult> result = WheelGame.resolve(player, stake, level.random);
        // An empty result means resolve could not debit the stake; no slot changes and no spin is
        // published.
        if (result.isEmpty()) {
            player.displayClientMessage(Component.literal("You can't cover the $"
                    + String.format("%,d", stake) + " stake.").withStyle(ChatFormatting.RED), true);
            level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.8f, 1.0f);
            return true;
        }

        WheelGame.SpinResult spin = result.get();
        // Publish the outcome to the synced slots.
        data.set(SEGMENT, spin.segment());
        data.set(PAY_HI, (int) (spin.payout() >>> 32));
        data.set(PAY_LO, (int) spin.payout());
        // The counter changes on every spin, so the client can detect a new result even when the
        // segment and payout repeat.
        data.set(EVENT_ID, data.get(EVENT_ID) + 1);

        level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.6f, 0.8f);
        // The effects are tiered by multiplier: 10 or more grants WHEEL_TOP and sends 25 particles
        // above the block, 2 or more plays a pling, 1 plays a hat, and 0 plays bass.
        if (spin.multiplier() >= 10) {
            CasinoAdvancements.grant(player, CasinoAdvancements.WHEEL_TOP);
            level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.0f, 1.1f);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 1.2,
                    pos.getZ() + 0.5, 25, 0.5, 0.5, 0.5, 0.1);
        } else if (spin.multiplier() >= 2) {
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 0.8f, 1.4f);
        } else if (spin.multiplier() == 1) {
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.BLOCKS, 0.7f, 1.1f);
        } else {
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 0.8f, 0.7f);
        }
        return true;
    }

    public long balance() {
        // The low word is masked so its sign bit is not extended. For example, 3,000,000,000 is
        // stored as hi 0 and lo -1,294,967,296, and the mask restores 3,000,000,000.
        return (long) data.get(BAL_HI) << 32 | (data.get(BAL_LO) & 0xFFFFFFFFL);
    }

    public long payout() {
        return (long) data.get(PAY_HI) << 32 | (data.get(PAY_LO) & 0xFFFFFFFFL);
    }

    public int segment() { return data.get(SEGMENT); }
    public int eventId() { return data.get(EVENT_ID); }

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
        // The menu stays open while the player is within 8 blocks of the block's centre, compared
        // as squared distance against 64.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 8 * 8;
    }
}
