/*
 * Server-side controller and client-side mirror for one player's view of a sweeper table. On the
 * server, refresh copies the wallet balance, config limits and the player's run into 17 int slots
 * before every broadcast; if there is no run, it copies the last bust this menu saw instead. The
 * client reads these slots back through the accessor methods and rebuilds longs from hi/lo pairs.
 * Button ids from the screen reach clickMenuButton, which sets the stake and creeper count, starts
 * runs through SweeperGame.start, reveals tiles and cashes out, bumping the event id for each
 * visible change. Closing the menu banks whatever pot is left.
 */
package com.calletix.highroller.sweeper;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModMenus;
import com.calletix.highroller.game.SafeContainerData;
import com.calletix.highroller.game.StakeWire;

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

import org.jetbrains.annotations.Nullable;

/**
 * Sync layout:
 * <pre>
 * 0, 1  balance, hi/lo
 * 2     state: 0 IDLE, 1 BOARD, 2 BUST
 * 3     revealed mask (25 bits)
 * 4     bust tile, or -1
 * 5     creepers in this board
 * 6, 7  this run's pot, hi/lo
 * 8, 9  this run's stake, hi/lo (kept so the bust screen can say what it cost)
 * 10    event id
 * 11    stake selection
 * 12    creeper-count selection (index into CREEPER_CHOICES)
 * 13    min stake, 14 max stake
 * 15    game enabled
 * 16    safe-step rtp, basis points
 * </pre>
 */
public class SweeperMenu extends AbstractContainerMenu {

    // button ids 6..8 are creeper count
    public static final int BTN_CREEPERS_BASE = 6;
    public static final int BTN_START = 10;
    public static final int BTN_CASHOUT = 11;
    public static final int BTN_TILE_BASE = 20; // 20..44, one per tile

    public static final int BAL_HI = 0;
    public static final int BAL_LO = 1;
    public static final int STATE = 2;
    public static final int REVEALED = 3;
    public static final int BUST_TILE = 4;
    public static final int CREEPERS = 5;
    public static final int POT_HI = 6;
    public static final int POT_LO = 7;
    public static final int STAKE_HI = 8;
    public static final int STAKE_LO = 9;
    public static final int EVENT_ID = 10;
    public static final int STAKE_SEL = 11;
    public static final int CREEPER_SEL = 12;
    public static final int MIN_STAKE = 13;
    public static final int MAX_STAKE = 14;
    public static final int ENABLED = 15;
    public static final int RTP_BP = 16;
    public static final int DATA_COUNT = 17;

    /**
     * Registered with addDataSlots in the constructor, so every value set here is synced to the
     * client's copy.
     */
    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    /**
     * Null when the position held no SweeperBlockEntity; in that case buttons do nothing and
     * stillValid keeps the menu open.
     */
    private final @Nullable SweeperBlockEntity machine;

    /**
     * The last bust this menu saw. It is kept here because a bust removes the run from the block
     * entity; -1 means none. refresh shows it only while the player has no run, and Start or a
     * cash-out that pays resets it.
     */
    private int shownBustTile = -1;
    private int shownBustMask = 0;
    private long shownBustStake = 0L;

    /**
     * Looks up the table at pos, passing null if nothing is there or the block entity is of
     * another type.
     */
    public SweeperMenu(int containerId, Inventory inventory, BlockPos pos) {
        this(containerId, inventory,
                inventory.player.level().getBlockEntity(pos) instanceof SweeperBlockEntity found ? found : null);
    }

    public SweeperMenu(int containerId, Inventory inventory, @Nullable SweeperBlockEntity machine) {
        super(ModMenus.CREEPER_SWEEPER.get(), containerId);
        this.player = inventory.player;
        this.machine = machine;
        // Preset to -1 so that "no bust tile" is the starting value even on the client, where
        // refresh is skipped.
        data.set(BUST_TILE, -1);

        // Only the server has the wallet and the run; the client fills its slots from sync.
        if (!player.level().isClientSide) {
            refresh();
        }
        addDataSlots(data.wire());
    }

    /**
     * Picks one of three views, checked in order. A live run gives state 1 with its mask, pot and
     * stake. Failing that, a bust remembered by this menu gives state 2 with the mask from before
     * the losing click and a zero pot. Otherwise it shows state 0 with an empty board. Each long
     * is split into a high slot (value >>> 32) and a low slot (the int cast); for example,
     * 5,000,000,000 becomes hi 1 and lo 705,032,704.
     */
    private void refresh() {
        long balance = Highroller.WALLET.balance(player);
        data.set(BAL_HI, (int) (balance >>> 32));
        data.set(BAL_LO, (int) balance);
        data.set(MIN_STAKE, HighrollerConfig.SWEEPER_MIN_STAKE.get());
        data.set(MAX_STAKE, HighrollerConfig.SWEEPER_MAX_STAKE.get());
        data.set(ENABLED, HighrollerConfig.SWEEPER_ENABLED.get() ? 1 : 0);
        data.set(RTP_BP, SweeperGame.stepRtpBasisPoints());

        SweeperBlockEntity.Run run = machine == null ? null : machine.runFor(player.getUUID());
        if (run != null) {
            data.set(STATE, 1);
            data.set(REVEALED, run.revealed);
            data.set(BUST_TILE, -1);
            data.set(CREEPERS, run.creepers);
            data.set(POT_HI, (int) (run.pot >>> 32));
            data.set(POT_LO, (int) run.pot);
            data.set(STAKE_HI, (int) (run.stake >>> 32));
            data.set(STAKE_LO, (int) run.stake);
        } else if (shownBustTile >= 0) {
            data.set(STATE, 2);
            data.set(REVEALED, shownBustMask);
            data.set(BUST_TILE, shownBustTile);
            data.set(POT_HI, 0);
            data.set(POT_LO, 0);
            data.set(STAKE_HI, (int) (shownBustStake >>> 32));
            data.set(STAKE_LO, (int) shownBustStake);
        } else {
            data.set(STATE, 0);
            data.set(REVEALED, 0);
            data.set(BUST_TILE, -1);
            data.set(POT_HI, 0);
            data.set(POT_LO, 0);
        }
    }

    @Override
    public void broadcastChanges() {
        // Refreshing before super.broadcastChanges means each broadcast carries the current
        // wallet, config and run values, including changes made outside this menu.
        if (!player.level().isClientSide) {
            refresh();
        }
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server acts on buttons, and a missing table ignores every button.
        if (player.level().isClientSide || machine == null) {
            return false;
        }
        // Checked before any id is handled, so a disabled game refuses stake and creeper
        // selection, start, tile and cash-out alike.
        if (!HighrollerConfig.SWEEPER_ENABLED.get()) {
            player.displayClientMessage(Component.literal("The house has defused the sweeper.")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }
        ServerLevel level = (ServerLevel) player.level();
        BlockPos pos = machine.getBlockPos();
        SweeperBlockEntity.Run run = machine.runFor(player.getUUID());
        // Looked up once; the tile code below changes this same Run object in place.
        boolean sweeping = run != null;

        // Stake changes are ignored during a run but still count as handled. Otherwise the amount
        // carried by the id is clamped to the configured range.
        if (StakeWire.isStakeSet(id)) {
            if (!sweeping) {
                data.set(STAKE_SEL, (int) StakeWire.clamp(StakeWire.amountOf(id), minStake(), maxStake()));
            }
            return true;
        }
        // Ids 6, 7 and 8 map to CREEPER_CHOICES indices 0, 1 and 2, that is 3, 5 or 10 creepers;
        // the selection is locked during a run.
        if (id >= BTN_CREEPERS_BASE && id < BTN_CREEPERS_BASE + SweeperGame.CREEPER_CHOICES.length) {
            if (!sweeping) {
                data.set(CREEPER_SEL, id - BTN_CREEPERS_BASE);
            }
            return true;
        }

        switch (id) {
            case BTN_START -> {
                // A second Start during a run is swallowed so the stake is not debited twice.
                if (sweeping) {
                    return true;
                }
                long stake = selectedStake();
                int creepers = SweeperGame.CREEPER_CHOICES[data.get(CREEPER_SEL)];
                SweeperBlockEntity.Run fresh = SweeperGame.start(player, stake, creepers);
                // The creeper count always comes from CREEPER_CHOICES through the index, so null
                // here means the wallet debit failed.
                if (fresh == null) {
                    player.displayClientMessage(Component.literal("You can't cover the $"
                            + String.format("%,d", stake) + " stake.").withStyle(ChatFormatting.RED), true);
                    level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.8f, 1.0f);
                    return true;
                }
                // Starting drops any remembered bust so refresh shows the new board.
                shownBustTile = -1;
                machine.setRun(player.getUUID(), fresh);
                bump();
                level.playSound(null, pos, SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.BLOCKS, 0.7f, 1.2f);
                return true;
            }
            case BTN_CASHOUT -> {
                // Returns the banked pot, or 0 with no run; a result of 0 changes nothing on
                // screen.
                long banked = SweeperGame.cashOut(player, machine);
                if (banked > 0) {
                    shownBustTile = -1;
                    bump();
                    level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.9f, 0.8f);
                    // Payouts of 100,000 or more get an extra level-up sound.
                    if (banked >= 100_000L) {
                        level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.0f, 1.0f);
                    }
                }
                return true;
            }
            default -> {
            }
        }

        if (id >= BTN_TILE_BASE && id < BTN_TILE_BASE + SweeperGame.TILES) {
            if (!sweeping) {
                return true;
            }
            // Ids 20..44 become tiles 0..24.
            int tile = id - BTN_TILE_BASE;
            // A tile that is already revealed is ignored, so it cannot be rolled and paid a second
            // time.
            if ((run.revealed & (1 << tile)) != 0) {
                return true;
            }
            // On a safe roll this grows the pot and sets the tile's bit; on a bust it drops the
            // pot to 0 and records bustTile.
            boolean safe = SweeperGame.reveal(run, tile, level.random);
            if (safe) {
                // The run was changed in place rather than through setRun, so the block is marked
                // dirty here.
                machine.setChanged();
                bump();
                level.playSound(null, pos, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 0.7f,
                        0.9f + run.revealedCount() * 0.04f);
                // With 3 creepers the board clears at 22 revealed tiles. The run is then cashed
                // out automatically and announced to every player, using the run object that is
                // still held here.
                if (SweeperGame.cleared(run)) {
                    long banked = SweeperGame.cashOut(player, machine);
                    level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.0f, 1.3f);
                    level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                            player.getName().getString() + " swept the whole board past " + run.creepers
                                    + " creepers - $" + String.format("%,d", banked) + "!")
                            .withStyle(ChatFormatting.GOLD), false);
                }
            } else {
                // Copies what the bust view needs before clearRun drops the run. The mask leaves
                // out the losing tile, because reveal does not set its bit.
                shownBustTile = tile;
                shownBustMask = run.revealed;
                shownBustStake = run.stake;
                machine.clearRun(player.getUUID());
                bump();
                level.playSound(null, pos, SoundEvents.CREEPER_PRIMED, SoundSource.BLOCKS, 1.0f, 1.0f);
                level.playSound(null, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.6f, 1.2f);
                level.sendParticles(ParticleTypes.EXPLOSION, pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                        3, 0.3, 0.3, 0.3, 0.02);
            }
            return true;
        }
        return false;
    }

    private void bump() {
        // Rises on each start, paying cash-out, safe reveal and bust, so the client sees a new
        // value for every such event.
        data.set(EVENT_ID, data.get(EVENT_ID) + 1);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Your board, your responsibility: cash out the safe squares rather than letting
        // the machine keep them.
        if (!player.level().isClientSide && machine != null) {
            // After a bust the run is already gone, so this banks 0 and shows no message. An
            // unfinished run pays its current pot, and a run with no reveals returns the stake.
            long banked = SweeperGame.cashOut(player, machine);
            if (banked > 0) {
                player.displayClientMessage(Component.literal("Banked $" + String.format("%,d", banked)
                        + " as you backed away from the board.").withStyle(ChatFormatting.GOLD), true);
            }
        }
    }

    // ---- Client reads ----

    public long balance() {
        // The low half is masked to 32 unsigned bits so it is not sign-extended. For example,
        // 3,000,000,000 arrives as hi 0 and lo -1,294,967,296 and is rebuilt correctly.
        return ((long) data.get(BAL_HI) << 32) | (data.get(BAL_LO) & 0xFFFFFFFFL);
    }

    public long pot() {
        return ((long) data.get(POT_HI) << 32) | (data.get(POT_LO) & 0xFFFFFFFFL);
    }

    public long stakeShown() {
        return ((long) data.get(STAKE_HI) << 32) | (data.get(STAKE_LO) & 0xFFFFFFFFL);
    }

    public int state() {
        return data.get(STATE);
    }

    public int revealedMask() {
        return data.get(REVEALED);
    }

    public int bustTile() {
        return data.get(BUST_TILE);
    }

    public int creepers() {
        return data.get(CREEPERS);
    }

    public int eventId() {
        return data.get(EVENT_ID);
    }

    public long selectedStake() {
        // Clamped again on read, so Start uses a stake inside the current min and max even if the
        // limits changed after the stake was selected.
        return StakeWire.clamp(data.get(STAKE_SEL), minStake(), maxStake());
    }

    public int creeperSel() {
        return data.get(CREEPER_SEL);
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

    public int rtpBasisPoints() {
        return data.get(RTP_BP);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        if (machine == null) {
            // Without a table there is no position to measure from, so the menu stays open.
            return true;
        }
        BlockPos pos = machine.getBlockPos();
        // 64 is 8 squared, so the player must stay within 8 blocks of the block's centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
