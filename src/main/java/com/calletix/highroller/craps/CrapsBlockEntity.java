package com.calletix.highroller.craps;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlockEntities;
import com.calletix.highroller.econ.OwedLedger;
import com.calletix.highroller.quest.CasinoAdvancements;
import com.calletix.highroller.sound.CasinoSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The state of one craps table: the server is the house. A table takes
 * three bets - Pass, Don't Pass (a come-out 12 pushes it) and single-roll
 * Field - and rolls the dice itself; everyone's bets ride the same rolls.
 *
 * Phases: IDLE (no bets) -> COMEOUT (first roll: 7/11 wins pass, 2/3 wins
 * don't, 12 pushes don't) -> POINT (the point is up, rolls continue until
 * the point or a seven) -> RESULT (a short pause, then back to IDLE).
 * Field bets settle on every roll.
 *
 * A win whose player is offline is kept in the saved ledger (OwedLedger)
 * and paid out once they're seen again.
 */
public class CrapsBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Phase values are saved as raw ints under "Phase" and synced to the menu as raw ints, so
     * renumbering them changes what saved tables and open screens read.
     */
    public static final int PHASE_IDLE = 0;
    public static final int PHASE_COMEOUT = 1;
    public static final int PHASE_POINT = 2;
    public static final int PHASE_RESULT = 3;

    /** How long the table shows the result before going idle (server ticks). */
    public static final int RESULT_TICKS = 100;

    /**
     * Holds only unsettled wagers. Every settle path removes what it pays, so the list is empty
     * whenever the phase is RESULT or IDLE.
     */
    private final List<CrapsGame.Bet> bets = new ArrayList<>();
    private final OwedLedger owed = new OwedLedger();

    private int phase = PHASE_IDLE;
    private int point = 0;   // 0 = no point up
    /** Ticks left on the current timed phase (countdown to the roll, or the result pause). */
    private int ticksLeft = 0;
    /** The last settled roll (0 = none yet). */
    private int die1 = 0;
    private int die2 = 0;
    /** Bumps once per settled roll. */
    private int rollId = 0;

    /** What each player won on the last roll; cleared at every roll, not persisted. */
    private final Map<UUID, Long> lastWin = new HashMap<>();

    public CrapsBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CRAPS_TABLE.get(), pos, state);
    }

    // --- Read access ----------------------------------------------------

    public int phase() { return phase; }
    public int point() { return point; }
    public int ticksLeft() { return ticksLeft; }
    public int die1() { return die1; }
    public int die2() { return die2; }
    public int rollId() { return rollId; }

    public long lastWinFor(UUID player) { return lastWin.getOrDefault(player, 0L); }

    public long owedTo(UUID player) { return owed.owedTo(player); }

    /** A player's live stake on this table, summed across that bet type. */
    public long amountOn(UUID player, int type) {
        long total = 0;
        for (CrapsGame.Bet bet : bets) {
            if (bet.player().equals(player) && bet.type() == type) {
                total += bet.amount();
            }
        }
        return total;
    }

    /** A player's whole stake across every bet type. */
    public long totalFor(UUID player) {
        long total = 0;
        for (CrapsGame.Bet bet : bets) {
            if (bet.player().equals(player)) total += bet.amount();
        }
        return total;
    }

    /** Everything on the table. */
    public long tablePot() {
        long total = 0;
        for (CrapsGame.Bet bet : bets) total += bet.amount();
        return total;
    }

    // --- Betting --------------------------------------------------------

    /**
     * Places a bet. Returns false without touching anything if the type is
     * unknown, the round is settling, a line bet comes while the point is up,
     * the table's stake cap would be exceeded, or the wallet is short.
     */
    public boolean placeBet(Player player, int type, long amount) {
        boolean lineBet = type == CrapsGame.BET_PASS || type == CrapsGame.BET_DONT;
        if (type < 0 || type >= CrapsGame.TYPE_COUNT || phase == PHASE_RESULT) {
            return false;
        }
        // Line bets can't be placed once the point is up; field anytime.
        if (lineBet && phase == PHASE_POINT) {
            return false;
        }
        // The cap counts the player's stake across all three types, not just this one. With a cap
        // of 1000 and 700 already down, a 400 bet is refused.
        if (totalFor(player.getUUID()) + amount > HighrollerConfig.CRAPS_MAX_STAKE.get()) {
            return false;
        }
        // The debit comes after every check, so a refused bet never touches the wallet, and the
        // bet is recorded only once the debit succeeds.
        if (!Highroller.WALLET.debit(player, amount)) {
            return false;
        }
        bets.add(new CrapsGame.Bet(player.getUUID(), type, amount));
        // The first bet of any type, Field included, opens the come-out countdown. Seconds convert
        // at 20 ticks each, so 10 seconds gives 200 ticks.
        if (phase == PHASE_IDLE) {
            phase = PHASE_COMEOUT;
            ticksLeft = HighrollerConfig.CRAPS_COMEOUT_SECONDS.get() * 20;
        }
        setChanged();
        return true;
    }

    /**
     * Clears every removable bet for this player and refunds it instantly.
     * Line bets can't be pulled while the point is up.
     */
    public long clearBets(Player player) {
        if (phase == PHASE_RESULT) return 0;
        long refund = 0;
        // Walks backwards so removing by index doesn't skip the next bet. While the point is up
        // only Field bets come back; during the come-out everything does.
        for (int i = bets.size() - 1; i >= 0; i--) {
            CrapsGame.Bet bet = bets.get(i);
            boolean lineBet = bet.type() == CrapsGame.BET_PASS || bet.type() == CrapsGame.BET_DONT;
            if (bet.player().equals(player.getUUID()) && !(lineBet && phase == PHASE_POINT)) {
                refund += bet.amount();
                bets.remove(i);
            }
        }
        if (refund > 0) {
            Highroller.WALLET.credit(player, refund);
            setChanged();
        }
        return refund;
    }

    // --- The roll engine ------------------------------------------------

    public void serverTick(ServerLevel level) {
        // Ledger: try to pay owed winnings once a second.
        if (!owed.isEmpty() && level.getGameTime() % 20L == 0L
                && owed.payWhereSeen(level, "The craps table")) {
            setChanged();
        }
        switch (phase) {
            case PHASE_COMEOUT:
            case PHASE_POINT:
                // Decrements before testing, so a countdown loaded at 0 or below rolls on the next
                // tick. The hat sound plays at 60, 40 and 20 ticks left, the last three seconds.
                if (--ticksLeft <= 0) {
                    roll(level);
                } else if (ticksLeft % 20 == 0 && ticksLeft <= 60) {
                    level.playSound(null, getBlockPos(), SoundEvents.NOTE_BLOCK_HAT.value(),
                            SoundSource.BLOCKS, 0.5F, 1.2F);
                }
                setChanged();
                break;
            case PHASE_RESULT:
                if (--ticksLeft <= 0) {
                    // The bets are already settled, so going idle needs only the point cleared;
                    // the next bet restarts the come-out.
                    phase = PHASE_IDLE;
                    point = 0;
                }
                setChanged();
                break;
            default:
                break;
        }
    }

    private void roll(ServerLevel level) {
        // nextInt(6) gives 0 to 5, so each die reads 1 to 6.
        rollWith(level, 1 + level.random.nextInt(6), 1 + level.random.nextInt(6));
    }

    /** Settles one roll with the given dice. */
    public void rollWith(ServerLevel level, int d1, int d2) {
        die1 = d1;
        die2 = d2;
        rollId++;
        int total = die1 + die2;
        // Cleared before any payout so it holds this roll's wins alone. The round-end sound and
        // the point-made advancement both read it.
        lastWin.clear();

        // Field bets settle every single roll, come-out or point, win or lose.
        for (int i = bets.size() - 1; i >= 0; i--) {
            // Fields settle before the line bets so their wins land in lastWin too. A Field bet
            // never outlives one roll.
            CrapsGame.Bet bet = bets.get(i);
            if (bet.type() == CrapsGame.BET_FIELD) {
                long payout = CrapsGame.fieldPayout(bet.amount(), total);
                if (payout > 0) pay(level, bet.player(), payout);
                bets.remove(i);
            }
        }

        boolean roundOver;
        if (phase == PHASE_COMEOUT) {
            switch (CrapsGame.comeOut(total)) {
                case CrapsGame.ROLL_PASS_WINS -> {
                    settleLine(level, CrapsGame.BET_PASS, false);
                    roundOver = true;
                }
                case CrapsGame.ROLL_DONT_WINS -> {
                    settleLine(level, CrapsGame.BET_DONT, false);
                    roundOver = true;
                }
                case CrapsGame.ROLL_DONT_BAR -> {
                    // No bet type equals -1, so only the Don't Pass push pays and every Pass bet
                    // is swept.
                    settleLine(level, -1, true);
                    roundOver = true;
                }
                default -> {
                    // Reaching here means the total is 4, 5, 6, 8, 9 or 10, so the point is never
                    // 7.
                    point = total;
                    phase = PHASE_POINT;
                    ticksLeft = HighrollerConfig.CRAPS_ROLL_SECONDS.get() * 20;
                    level.playSound(null, getBlockPos(), SoundEvents.EXPERIENCE_ORB_PICKUP,
                            SoundSource.BLOCKS, 0.8F, 0.9F);
                    roundOver = false;
                }
            }
        } else {
            switch (CrapsGame.pointRoll(point, total)) {
                case CrapsGame.ROLL_POINT_MADE -> {
                    settleLine(level, CrapsGame.BET_PASS, false);
                    // Must follow settleLine, since it reads the payouts just recorded, Field wins
                    // on this roll included.
                    grantPointMade(level);
                    roundOver = true;
                }
                case CrapsGame.ROLL_SEVEN_OUT -> {
                    settleLine(level, CrapsGame.BET_DONT, false);
                    roundOver = true;
                }
                default -> {
                    roundOver = false;
                    // No decision: the point stays up and the next roll is timed again.
                    ticksLeft = HighrollerConfig.CRAPS_ROLL_SECONDS.get() * 20;
                }
            }
        }

        level.playSound(null, getBlockPos(), SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 0.8F, 1.3F);
        if (roundOver) {
            phase = PHASE_RESULT;
            ticksLeft = RESULT_TICKS;
            // Any payout counts as a win here, including a Don't Pass push that only returned the
            // stake.
            if (!lastWin.isEmpty()) {
                CasinoSounds.winSmall(level, getBlockPos(), 4);
            } else {
                CasinoSounds.lose(level, getBlockPos(), 4);
            }
        }
        setChanged();
    }

    /**
     * Settles every remaining line bet: the winning type pays even money,
     * the loser is swept, and with bar12 a Don't Pass bet pushes instead
     * (stake back). Pass bets are never "barred" - a 12 on the come-out
     * simply loses them.
     */
    private void settleLine(ServerLevel level, int winningType, boolean bar12) {
        // Backwards so index removal is safe. Every non-Field bet leaves the table, paid or not.
        for (int i = bets.size() - 1; i >= 0; i--) {
            CrapsGame.Bet bet = bets.get(i);
            if (bet.type() == CrapsGame.BET_FIELD) continue; // settled every roll
            if (bar12 && bet.type() == CrapsGame.BET_DONT) {
                pay(level, bet.player(), bet.amount()); // push
            } else if (bet.type() == winningType) {
                // Even money: a stake of 50 returns 100, the stake plus 50 profit.
                pay(level, bet.player(), bet.amount() * 2);
            }
            bets.remove(i);
        }
    }

    /** Pays a player for this roll: straight to the wallet (announced
     *  server-wide for big wins), or into the owed ledger when offline. */
    private void pay(ServerLevel level, UUID player, long amount) {
        // Recorded before the online check so an offline winner's amount still shows as won this
        // roll.
        lastWin.merge(player, amount, Long::sum);
        Player online = level.getPlayerByUUID(player);
        if (online != null) {
            Highroller.WALLET.credit(online, amount);
            // The threshold is per payment and includes the returned stake, so a 5,000 Pass win
            // (10,000 back) is announced.
            if (amount >= 10_000) {
                level.getServer().getPlayerList().broadcastSystemMessage(
                        Component.literal(online.getName().getString() + " rakes in $"
                                        + String.format("%,d", amount) + " at the craps table!")
                                .withStyle(ChatFormatting.GOLD), false);
            }
        } else {
            // Offline players are paid later by the ledger sweep in serverTick.
            owed.add(player, amount);
        }
    }

    /** Advancement grant: every online player paid on the roll that made
     *  the point. */
    private void grantPointMade(ServerLevel level) {
        for (var entry : lastWin.entrySet()) {
            Player online = level.getPlayerByUUID(entry.getKey());
            if (online != null) {
                CasinoAdvancements.grant(online, CasinoAdvancements.CRAPS_POINT);
            }
        }
    }

    /** Refunds every live bet. */
    public void refundAll(ServerLevel level) {
        // Offline owners go to the ledger, then one immediate sweep pays anyone it finds. Phase
        // and point are left as they are.
        for (CrapsGame.Bet bet : bets) {
            Player online = level.getPlayerByUUID(bet.player());
            if (online != null) {
                Highroller.WALLET.credit(online, bet.amount());
            } else {
                owed.add(bet.player(), bet.amount());
            }
        }
        bets.clear();
        owed.payWhereSeen(level, "The craps table");
    }

    // --- Persistence ----------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (CrapsGame.Bet bet : bets) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Player", bet.player());
            t.putInt("Type", bet.type());
            t.putLong("Amount", bet.amount());
            list.add(t);
        }
        tag.put("Bets", list);
        owed.save(tag);
        // Dice, rollId and lastWin aren't written, so after a reload they read 0 until the next
        // roll.
        tag.putInt("Phase", phase);
        tag.putInt("Point", point);
        tag.putInt("TicksLeft", ticksLeft);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Cleared first so loading into a live entity replaces the bets instead of appending to
        // them.
        bets.clear();
        for (Tag element : tag.getList("Bets", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) element;
            bets.add(new CrapsGame.Bet(t.getUUID("Player"), t.getInt("Type"), t.getLong("Amount")));
        }
        owed.load(tag);
        // A tag without these keys reads 0, which is an idle table with no point.
        phase = tag.getInt("Phase");
        point = tag.getInt("Point");
        ticksLeft = tag.getInt("TicksLeft");
    }

    // --- MenuProvider ---------------------------------------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.highroller.craps_table");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new CrapsMenu(containerId, inventory, this);
    }
}
