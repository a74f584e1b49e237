/*
 * Runs each slot pull on the server and mirrors its outcome to the client through thirteen synced
 * ints. On the server, refresh fills the balance, the stakes and the enabled flag at construction
 * and again before every broadcastChanges. clickMenuButton debits through SlotMachine.resolve,
 * writes the reels, payout and tier, bumps the spin counter and plays the spectacle. It then
 * grants advancements and, on a linked cabinet, feeds or pays the progressive pool. On the client,
 * the getters rebuild longs from their high and low halves.
 */
package com.calletix.highroller.slots;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModMenus;
import com.calletix.highroller.game.SafeContainerData;
import com.calletix.highroller.progressive.JackpotLinkBlock;
import com.calletix.highroller.progressive.ProgressivePool;
import com.calletix.highroller.quest.CasinoAdvancements;
import com.calletix.highroller.sound.CasinoSounds;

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
 * Sync is thirteen ints: balance (hi/lo), the three reel symbols, the payout (hi/lo), a per-pull
 * counter, the stake of each tier, the enabled flag and the last-pull tier, so the screen can
 * animate exactly what the server decided.
 */
public class SlotMachineMenu extends AbstractContainerMenu {

    public static final int DATA_COUNT = 13;
    /**
     * A long does not fit one data slot, so balance and payout travel as high and low 32-bit
     * halves.
     */
    public static final int BAL_HI = 0, BAL_LO = 1;
    public static final int SYM0 = 2, SYM1 = 3, SYM2 = 4; // -1 before the first pull
    public static final int PAY_HI = 5, PAY_LO = 6;
    public static final int SPIN_ID = 7; // increments per pull, so the screen can re-trigger animation
    public static final int STAKE_COPPER = 8, STAKE_GOLD = 9, STAKE_NETHERITE = 10;
    public static final int ENABLED = 11;
    public static final int LAST_TIER = 12;

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    private final BlockPos pos;

    public SlotMachineMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenus.SLOT_MACHINE.get(), containerId);
        this.player = inventory.player;
        this.pos = pos;
        // -1 marks "no pull yet" for the reels and the tier, distinct from symbol ordinal 0 (Star)
        // and tier 0 (Copper).
        data.set(SYM0, -1);
        data.set(SYM1, -1);
        data.set(SYM2, -1);
        data.set(LAST_TIER, -1);
        // Only the server reads the wallet and the config; the client gets these values through
        // the data slots.
        if (!player.level().isClientSide) refresh();
        addDataSlots(data.wire());
    }

    private void refresh() {
        long balance = Highroller.WALLET.balance(player);
        // A balance of 5,000,000,000 (0x12A05F200) splits into hi 1 and lo 0x2A05F200.
        data.set(BAL_HI, (int) (balance >>> 32));
        data.set(BAL_LO, (int) balance);
        data.set(STAKE_COPPER, HighrollerConfig.SLOT_COPPER_STAKE.get());
        data.set(STAKE_GOLD, HighrollerConfig.SLOT_GOLD_STAKE.get());
        data.set(STAKE_NETHERITE, HighrollerConfig.SLOT_NETHERITE_STAKE.get());
        data.set(ENABLED, HighrollerConfig.SLOT_ENABLED.get() ? 1 : 0);
    }

    @Override
    public void broadcastChanges() {
        // Re-reading before each broadcast keeps the shown balance and stakes current even when
        // they change outside this menu.
        if (!player.level().isClientSide) refresh();
        super.broadcastChanges();
    }

    /** Button id selects the stake tier for this pull. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The button id is the Tier ordinal, so 1 means GOLD; ids outside 0 to 2 and client-side
        // calls are rejected.
        if (player.level().isClientSide || id < 0 || id >= SlotMachine.Tier.values().length) return false;
        if (!HighrollerConfig.SLOT_ENABLED.get()) {
            player.displayClientMessage(Component.literal("The house has closed the slots.")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }

        SlotMachine.Tier tier = SlotMachine.Tier.values()[id];
        long stake = tier.stake();
        ServerLevel level = (ServerLevel) player.level();
        // resolve takes the stake before rolling; an empty result means the debit failed and no
        // reels were rolled.
        Optional<SlotMachine.SpinResult> result = SlotMachine.resolve(player, stake, level.random);
        if (result.isEmpty()) {
            player.displayClientMessage(Component.literal("You can't cover the $"
                            + String.format("%,d", stake) + " stake.").withStyle(ChatFormatting.RED), true);
            level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.8f, 1.0f);
            return true;
        }

        SlotMachine.SpinResult spin = result.get();
        // All result slots are set before SPIN_ID changes, so a screen that reacts to a new id
        // reads this pull's reels and payout.
        data.set(SYM0, spin.symbols()[0]);
        data.set(SYM1, spin.symbols()[1]);
        data.set(SYM2, spin.symbols()[2]);
        data.set(PAY_HI, (int) (spin.payout() >>> 32));
        data.set(PAY_LO, (int) spin.payout());
        data.set(LAST_TIER, id);
        // Rises once per paid pull, so even a repeat of the same reels changes it and replays the
        // animation.
        data.set(SPIN_ID, data.get(SPIN_ID) + 1);

        // lever, reel stops, then the outcome sound
        SlotMachine.spectacle(level, pos, player, spin);

        if (spin.jackpot()) {
            CasinoAdvancements.grant(player, CasinoAdvancements.SLOTS_JACKPOT);
        }

        // linked cabinets feed the progressive pool; a jackpot takes the whole pool
        if (JackpotLinkBlock.isLinked(level, pos)) {
            ProgressivePool pool = ProgressivePool.get(level.getServer());
            // contribute runs before payout, so on a jackpot pull this stake goes into the pool
            // before the pool is paid out.
            pool.contribute(stake);
            if (spin.jackpot()) {
                long won = pool.payout();
                // This is credited on top of the scaled slot payout that resolve has already paid.
                Highroller.WALLET.credit(player, won);
                level.getServer().getPlayerList().broadcastSystemMessage(Component.literal("*** "
                        + player.getName().getString() + " TAKES THE PROGRESSIVE JACKPOT - $"
                        + String.format("%,d", won) + "! The pool starts over. ***")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
                // Plays at tick 44, twenty ticks after the last reel stop, so it follows the
                // fanfare that spectacle plays at tick 26.
                CasinoSounds.jackpot(level, pos, SlotMachine.REEL_STOP_TICKS[2] + 20);
                CasinoAdvancements.grant(player, CasinoAdvancements.PROGRESSIVE_WIN);
            }
        }
        return true;
    }

    public long balance() {
        // Masking the low half stops sign extension: hi 0 with lo -1 gives 4,294,967,295, not -1.
        return ((long) data.get(BAL_HI) << 32) | (data.get(BAL_LO) & 0xFFFFFFFFL);
    }

    public long payout() {
        return ((long) data.get(PAY_HI) << 32) | (data.get(PAY_LO) & 0xFFFFFFFFL);
    }

    /** The symbol on a reel (0-6 by ordinal) or -1 before the first pull. */
    public int symbol(int reel) {
        // There is no bounds check, so reel must be 0 to 2 to stay within the three symbol slots.
        return data.get(SYM0 + reel);
    }

    public int spinId() {
        return data.get(SPIN_ID);
    }

    public long stakeFor(SlotMachine.Tier tier) {
        return switch (tier) {
            case COPPER -> data.get(STAKE_COPPER);
            case GOLD -> data.get(STAKE_GOLD);
            case NETHERITE -> data.get(STAKE_NETHERITE);
        };
    }

    public boolean gameEnabled() {
        return data.get(ENABLED) != 0;
    }

    public int lastTier() {
        return data.get(LAST_TIER);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY; // no slots, no items
    }

    @Override
    public boolean stillValid(Player player) {
        // Compares the squared distance from the block centre, so 64.0 allows the player to be up
        // to 8 blocks away.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
