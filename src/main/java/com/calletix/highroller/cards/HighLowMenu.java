/*
 * Bridges the High-Low table's server-side game to its screen. On the server, clickMenuButton
 * turns button ids into HighLowGame calls against the table's per-player run. Each
 * broadcastChanges reruns refresh, which copies the wallet balance, the config limits and that run
 * into int data slots; the client only reads those slots through the accessors. OUTCOME,
 * LAST_DRAW, EVENT_ID and STAKE_SEL belong to this menu alone and change only on button clicks,
 * while the other slots are rebuilt from the table and config. Closing the menu cashes out any
 * open run.
 */
package com.calletix.highroller.cards;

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

import org.jetbrains.annotations.Nullable;

/**
 * State shuttle for the High-Low table. Every draw is resolved on the server
 * and synced through data slots. Play runs through four buttons: deal, higher,
 * lower and cash-out. (The stake slider sends its own buttons — see {@link StakeWire}.)
 */
public class HighLowMenu extends AbstractContainerMenu {
    // Button ids for clickMenuButton(id).
    public static final int BTN_DEAL = 10;
    public static final int BTN_HIGHER = 11;
    public static final int BTN_LOWER = 12;
    public static final int BTN_CASHOUT = 13;

    // Data slots.
    public static final int BAL_HI = 0;
    /**
     * Each data slot holds one int, so the long balance travels as a high and a low 32-bit word
     * (BAL_HI, BAL_LO) and is joined again in balance(); POT_HI and POT_LO split the pot the same
     * way.
     */
    public static final int BAL_LO = 1;
    public static final int STATE = 2;     // 1 = a card is on the table
    public static final int CARD = 3;      // the resting card, or -1 before the deal
    public static final int POT_HI = 4;
    public static final int POT_LO = 5;
    public static final int LAST_DRAW = 6; // the card the last call turned over, or -1
    public static final int OUTCOME = 7;   // the last action's result
    /**
     * Raised by one on every resolved deal, call or cash-out, so a new result can be told apart
     * even when OUTCOME repeats, as with two wins in a row.
     */
    public static final int EVENT_ID = 8;
    public static final int STAKE_SEL = 9;  // the selected per-hand stake
    public static final int MIN_STAKE = 10; // the configured stake floor
    public static final int MAX_STAKE = 11; // the configured stake ceiling
    public static final int ENABLED = 12;   // 1 = High-Low is enabled in the config
    public static final int RTP_BP = 13;    // the configured per-call RTP, in hundredths of a percent

    /**
     * Must cover every slot index above, 0 through 13.
     */
    public static final int DATA_COUNT = 14;

    public static final int OUT_NONE = 0;
    public static final int OUT_WIN = 1;
    public static final int OUT_BUST = 2;
    public static final int OUT_CASHOUT = 3;

    /**
     * Written on the server and handed to addDataSlots in the constructor, so the client's copy
     * mirrors it.
     */
    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    /** The table this menu plays at; null when no High-Low table is found at the position. */
    @Nullable
    private final HighLowBlockEntity table;

    /**
     * With a block position, the table is null when the block entity there is not a
     * HighLowBlockEntity, and every server action then does nothing.
     */
    public HighLowMenu(int containerId, Inventory inventory, BlockPos pos) {
        this(containerId, inventory,
                inventory.player.level().getBlockEntity(pos) instanceof HighLowBlockEntity be ? be : null);
    }

    public HighLowMenu(int containerId, Inventory inventory, @Nullable HighLowBlockEntity table) {
        super(ModMenus.HIGH_LOW.get(), containerId);
        this.player = inventory.player;
        this.table = table;

        // -1 reads as "no card yet".
        data.set(CARD, -1);
        data.set(LAST_DRAW, -1);
        // Only the server has the wallet and the run, so refresh runs there; the client keeps the
        // -1 defaults until the first sync arrives.
        if (!player.level().isClientSide) refresh();
        addDataSlots(data.wire());
    }

    /**
     * Rebuilds every slot derived from the wallet, the config and the run; with no table or no
     * run, STATE is 0, CARD is -1 and the pot is 0.
     */
    private void refresh() {
        long balance = Highroller.WALLET.balance(player);
        // The high word uses an unsigned shift and the low word is a plain int cast, which may
        // come out negative: 3,000,000,000 gives high 0 and low -1,294,967,296, which balance()
        // masks back.
        data.set(BAL_HI, (int) (balance >>> 32));
        data.set(BAL_LO, (int) balance);

        data.set(MIN_STAKE, HighrollerConfig.HIGHLOW_MIN_STAKE.get());
        data.set(MAX_STAKE, HighrollerConfig.HIGHLOW_MAX_STAKE.get());
        data.set(ENABLED, HighrollerConfig.HIGHLOW_ENABLED.get() ? 1 : 0);
        data.set(RTP_BP, HighLowGame.stepRtpBasisPoints());

        HighLowBlockEntity.Run run = table == null ? null : table.runFor(player.getUUID());
        data.set(STATE, run == null ? 0 : 1);
        data.set(CARD, run == null ? -1 : run.card());
        long pot = run == null ? 0 : run.pot();
        data.set(POT_HI, (int) (pot >>> 32));
        data.set(POT_LO, (int) pot);
    }

    @Override
    public void broadcastChanges() {
        // Refreshing before super.broadcastChanges lets this tick's sync carry balance or run
        // changes made outside this menu's button handling.
        if (!player.level().isClientSide) refresh();
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server resolves buttons; returning false on the client or with no table leaves
        // the click unhandled.
        if (player.level().isClientSide || table == null) return false;
        // High-Low switched off in the config: refuse every button. An open run stays open.
        if (!HighrollerConfig.HIGHLOW_ENABLED.get()) {
            player.displayClientMessage(Component.literal("The house has closed the card tables.")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }
        ServerLevel level = (ServerLevel) player.level();
        BlockPos pos = table.getBlockPos();

        // Taken once, before any action below changes the run.
        boolean playing = table.runFor(player.getUUID()) != null;

        if (StakeWire.isStakeSet(id)) {
            // The stake can only change between runs; the requested amount is clamped into the
            // synced floor and ceiling.
            if (!playing) data.set(STAKE_SEL, (int) StakeWire.clamp(StakeWire.amountOf(id), minStake(), maxStake()));
            return true;
        }

        switch (id) {
            case BTN_DEAL -> {
                if (playing) return true; // a run is open — only a call or the cash-out can change it
                long stake = selectedStake();
                // Since playing was false, an empty result here can only come from a failed stake
                // debit, hence the message below.
                Optional<Integer> card = HighLowGame.deal(player, table, stake, level.random);
                if (card.isEmpty()) {
                    player.displayClientMessage(Component.literal(
                            "You can't cover the $" + String.format("%,d", stake) + " stake.")
                            .withStyle(ChatFormatting.RED), true);
                    level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.8F, 1.0F);
                    return true;
                }
                // A new run clears the previous outcome and draw.
                data.set(OUTCOME, OUT_NONE);
                data.set(LAST_DRAW, -1);
                data.set(EVENT_ID, data.get(EVENT_ID) + 1);
                level.playSound(null, pos, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.7F, 1.4F);
            }
            case BTN_HIGHER, BTN_LOWER -> {
                // Empty when no run is open or the chosen side has no winning ranks, as with
                // higher from an Ace or lower from a Two; such a click changes nothing and plays
                // no sound.
                Optional<HighLowGame.GuessResult> result = HighLowGame.guess(player, table, id == BTN_HIGHER, level.random);
                if (result.isEmpty()) return true;
                HighLowGame.GuessResult guess = result.get();

                data.set(LAST_DRAW, guess.drawn());
                data.set(OUTCOME, guess.win() ? OUT_WIN : OUT_BUST);
                data.set(EVENT_ID, data.get(EVENT_ID) + 1);

                if (guess.win()) {
                    level.playSound(null, pos, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS,
                            0.8F, 1.5F);
                } else {
                    level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS,
                            0.9F, 0.6F);
                }
            }
            case BTN_CASHOUT -> {
                long banked = HighLowGame.cashOut(player, table);
                // Zero means no run was open, so no outcome is recorded and no sound plays.
                if (banked <= 0) return true;
                data.set(OUTCOME, OUT_CASHOUT);
                data.set(EVENT_ID, data.get(EVENT_ID) + 1);
                level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.9F, 0.8F);
                // Banking 100,000 or more adds a second sound on top of the pickup.
                if (banked >= 100_000) {
                    level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.0F, 1.0F);
                }
            }
            default -> { return false; }
        }
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (player.level().isClientSide || table == null) return;
        // Walking away is a cash-out, not a loss.
        long banked = HighLowGame.cashOut(player, table);
        // The message appears only when a run was actually banked.
        if (banked > 0) {
            player.displayClientMessage(Component.literal("Cashed out $" + String.format("%,d", banked)
                    + " as you left the table.").withStyle(ChatFormatting.GOLD), true);
        }
    }

    // --- client / screen accessors ---

    public long balance() {
        // The low word is masked before the OR; otherwise a negative low int would sign-extend and
        // set all 32 high bits.
        return ((long) data.get(BAL_HI) << 32) | ((long) data.get(BAL_LO) & 0xFFFFFFFFL);
    }

    public long pot() {
        return ((long) data.get(POT_HI) << 32) | ((long) data.get(POT_LO) & 0xFFFFFFFFL);
    }

    public boolean playing() { return data.get(STATE) == 1; }
    public int card() { return data.get(CARD); }
    public int lastDraw() { return data.get(LAST_DRAW); }
    public int outcome() { return data.get(OUTCOME); }
    public int eventId() { return data.get(EVENT_ID); }
    /**
     * Reads the stake through the same clamp the stake buttons use, bounded by the synced floor
     * and ceiling.
     */
    public long selectedStake() { return StakeWire.clamp(data.get(STAKE_SEL), minStake(), maxStake()); }
    public long minStake() { return data.get(MIN_STAKE); }
    public long maxStake() { return data.get(MAX_STAKE); }
    public boolean gameEnabled() { return data.get(ENABLED) != 0; }
    public int rtpBasisPoints() { return data.get(RTP_BP); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // With no table there is no position to measure, so the menu stays open.
        if (table == null) return true;
        BlockPos pos = table.getBlockPos();
        // Stays valid while the player is within 8 blocks of the block's centre, compared as a
        // squared distance of 64.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 8.0 * 8.0;
    }
}
