/*
 * Server-side menu for a plinko board. It settles each drop through PlinkoGame.resolve, then
 * mirrors the results into twelve int data slots that the container syncs to the client. Longs
 * travel as hi/lo int pairs and are rebuilt by the accessors the screen reads. Buttons come in as
 * ids: stake-set ids from StakeWire, risk ids 10 to 12, and drop id 20. EVENT_ID is written last
 * on each drop so the client can spot a new result. On the server, balance and config values are
 * re-read when the menu is built and before every broadcast.
 */
package com.calletix.highroller.plinko;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModMenus;
import com.calletix.highroller.game.SafeContainerData;
import com.calletix.highroller.game.StakeWire;
import com.calletix.highroller.sound.CasinoSounds;
import com.calletix.highroller.sound.SoundSequencer;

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

public class PlinkoMenu extends AbstractContainerMenu {

    // Button ids, then server -> client data slots (longs as hi/lo ints).
    public static final int BTN_RISK_BASE = 10;
    /**
     * Kept above the risk id range, which spans 10 to 12 for three risks, so the two never
     * overlap.
     */
    public static final int BTN_DROP = 20;

    /**
     * Shared with the screen's ball animation and the peg sound timing: 12 rows times 3 gives a
     * 36-tick fall.
     */
    public static final int TICKS_PER_ROW = 3;
    public static final int BAL_HI = 0;
    public static final int BAL_LO = 1;
    /**
     * Bit i of the mask is row i's bounce, with 1 meaning right; the set-bit count is the bucket.
     */
    public static final int PATH = 2;          // -1 idle, else N-bit bounce mask
    public static final int LAST_RISK = 3;      // risk ordinal of the last landed drop, -1 none
    public static final int PAY_HI = 4;         // last resolved payout, hi/lo
    public static final int PAY_LO = 5;
    public static final int EVENT_ID = 6;       // bumps each resolved drop (animation retrigger)
    public static final int STAKE_SEL = 7;
    public static final int RISK_SEL = 8;       // current risk ordinal
    public static final int MIN_STAKE = 9;
    public static final int MAX_STAKE = 10;
    public static final int ENABLED = 11;
    /**
     * Must equal the highest slot index plus one; the twelve indices 0 to 11 above fill it
     * exactly.
     */
    public static final int DATA_COUNT = 12;

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    private final BlockPos pos;

    public PlinkoMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenus.PLINKO.get(), containerId);
        this.player = inventory.player;
        this.pos = pos;
        // Set on both sides before the slots are registered, so the client copy starts idle until
        // the server syncs.
        data.set(PATH, -1);
        data.set(LAST_RISK, -1);
        // Only the server reads wallet and config; the client waits for the synced values.
        if (!player.level().isClientSide) {
            refresh();
        }
        addDataSlots(data.wire());
    }

    private void refresh() {
        // The balance is split into high and low words. For example, 5,000,000,000 becomes hi 1
        // and lo 705,032,704.
        long bal = Highroller.WALLET.balance(player);
        data.set(BAL_HI, (int) (bal >>> 32));
        data.set(BAL_LO, (int) bal);
        data.set(MIN_STAKE, HighrollerConfig.PLINKO_MIN_STAKE.get());
        data.set(MAX_STAKE, HighrollerConfig.PLINKO_MAX_STAKE.get());
        data.set(ENABLED, HighrollerConfig.PLINKO_ENABLED.get() ? 1 : 0);
    }

    @Override
    public void broadcastChanges() {
        // Refreshing before each sync makes wallet changes made elsewhere, and config edits, show
        // up in the open screen.
        if (!player.level().isClientSide) refresh();
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Every game action runs on the server only; the client's copy ignores buttons.
        if (player.level().isClientSide) return false;
        if (StakeWire.isStakeSet(id)) {
            // The clamp keeps the value between two int-sized slot bounds, so the cast to int
            // cannot overflow.
            data.set(STAKE_SEL, (int) StakeWire.clamp(StakeWire.amountOf(id), minStake(), maxStake()));
            return true;
        }
        // Maps ids 10, 11 and 12 to the risk ordinals 0, 1 and 2.
        if (id >= BTN_RISK_BASE && id < BTN_RISK_BASE + PlinkoGame.Risk.ALL.length) {
            data.set(RISK_SEL, id - BTN_RISK_BASE);
            return true;
        }
        if (id == BTN_DROP) {
            // Checked again at drop time, since the client's ENABLED slot may lag behind config.
            if (!HighrollerConfig.PLINKO_ENABLED.get()) {
                player.displayClientMessage(
                        Component.literal("The house has closed the plinko board.").withStyle(ChatFormatting.RED),
                        true);
                return true;
            }
            // Re-clamped against the current bounds in case they changed since the stake was set.
            long stake = selectedStake();
            ServerLevel level = (ServerLevel) player.level();
            PlinkoGame.Risk risk = PlinkoGame.Risk.ALL[data.get(RISK_SEL)];
            // An empty result means the debit failed and nothing was charged.
            Optional<PlinkoGame.DropResult> result = PlinkoGame.resolve(player, risk, stake, level.getRandom());
            if (result.isEmpty()) {
                player.displayClientMessage(
                        Component.literal("You can't cover the $" + String.format("%,d", stake) + " stake.")
                                .withStyle(ChatFormatting.RED),
                        true);
                // A null player makes the sound audible to everyone nearby, the clicker included.
                level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.8f, 1f);
                return true;
            }
            PlinkoGame.DropResult dr = result.get();
            // Stamp everything, then bump EVENT_ID LAST so the bounce animation is triggered.
            data.set(PATH, dr.path());
            data.set(LAST_RISK, risk.ordinal());
            data.set(PAY_HI, (int) (dr.payout() >>> 32));
            data.set(PAY_LO, (int) dr.payout());
            data.set(EVENT_ID, data.get(EVENT_ID) + 1);

            // One hat note per peg row, spaced TICKS_PER_ROW apart as the puck falls.
            for(int r = 0; r < PlinkoGame.ROWS; r++) {
                // Pitch cycles through 0 to 3; delays run 0, 3 and so on up to 33 ticks, tracking
                // the ball one row at a time.
                SoundSequencer.note(level, pos, SoundEvents.NOTE_BLOCK_HAT.value(),
                        (r % 4), 0.45f, TICKS_PER_ROW * r);
            }
            // 3 times 12 plus 2 gives 38 ticks, just after the ball reaches the buckets at tick
            // 36.
            int settle = TICKS_PER_ROW * PlinkoGame.ROWS + 2;
            // Whole multiplier by integer division. A HIGH edge at 850x gives 850 and MEDIUM at
            // 100x gives 100, so both trigger the jackpot; LOW at 8x gives 8 and plays winBig;
            // 1.5x gives 1 but pays above the stake, so it plays winSmall. The stake > 0 check
            // guards the division.
            long mult = dr.stake() > 0 ? dr.payout() / dr.stake() : 0;

            if (dr.payout() == 0) {
                CasinoSounds.lose(level, pos, settle);
            } else if (mult >= 100) {
                CasinoSounds.jackpot(level, pos, settle);
                // Sent to every player on the server, not just the one at the board.
                level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                        player.getName().getString() + " rode the edge bucket - plinko pays $"
                                + String.format("%,d", dr.payout()) + "!")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
            } else if (mult >= 3) {
                CasinoSounds.winBig(level, pos, settle);
            } else if (dr.payout() > dr.stake()) {
                CasinoSounds.winSmall(level, pos, settle);
            } else {
                // Payout at or below the stake: a plain hat note.
                SoundSequencer.play(level, pos, SoundEvents.NOTE_BLOCK_HAT.value(), 0.8f, 1.0f, settle);
            }
            return true;
        }
        // Unknown ids are reported as unhandled.
        return false;
    }

    public long balance() {
        // The low word is masked so its sign does not spread into the high bits; a lo of -1
        // contributes 4,294,967,295.
        return ((long) data.get(BAL_HI) << 32) | (data.get(BAL_LO) & 0xFFFFFFFFL);
    }

    public int path() {
        return data.get(PATH);
    }

    public int lastRisk() {
        return data.get(LAST_RISK);
    }

    public long payout() {
        return ((long) data.get(PAY_HI) << 32) | (data.get(PAY_LO) & 0xFFFFFFFFL);
    }

    public int eventId() {
        return data.get(EVENT_ID);
    }

    /**
     * Clamped on read, so an unset or zero slot still yields a stake within the min/max range.
     */
    public long selectedStake() {
        return StakeWire.clamp(data.get(STAKE_SEL), minStake(), maxStake());
    }

    public int riskSel() {
        return data.get(RISK_SEL);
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
        // The menu has no item slots, so shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 squared: the player must stay within 8 blocks of the block's center.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
