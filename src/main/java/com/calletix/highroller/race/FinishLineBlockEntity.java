package com.calletix.highroller.race;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlockEntities;
import com.calletix.highroller.econ.OwedLedger;
import com.calletix.highroller.game.Parimutuel;
import com.calletix.highroller.quest.CasinoAdvancements;
import com.calletix.highroller.sound.CasinoSounds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Runs a parimutuel race.
 *
 * <p>1. Registration: someone opens the race, riders join at their starting gates and
 * everyone can stake money on a rider. 2. The gun: when the countdown runs out, riders who
 * aren't within {@link #GATE_START_RADIUS} of their gate are dropped and bets on them refunded;
 * the gates open. 3. Live: the first rider to reach the row of finish line blocks wins and the
 * pool is settled among that rider's backers.
 *
 * <p>Cancelled races (nobody at the gun, timeout, called off) refund every bet in full.
 */
public class FinishLineBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Phase codes are saved as plain ints under "Phase", so changing these values changes how
     * saved races load.
     */
    public static final int PHASE_IDLE = 0;
    public static final int PHASE_REGISTRATION = 1;
    public static final int PHASE_LIVE = 2;

    /**
     * join refuses riders once this many are registered.
     */
    public static final int MAX_RACERS = 8;

    /** How close to their gate a rider must be at the gun to stay in the race. */
    public static final double GATE_START_RADIUS = 8.0;

    /**
     * gate is the rider's starting gate. At the gun, riders further than GATE_START_RADIUS from
     * its centre are dropped.
     */
    public record Racer(UUID player, String name, BlockPos gate) {}
    /**
     * racer is an index into racers, not a player id. When an earlier rider is removed, dropRacer
     * shifts this index down to keep bets pointing at the right rider.
     */
    public record Bet(UUID player, int racer, long amount) {}

    /**
     * The opener is the only non-operator who may void the race. It is null while idle.
     */
    @Nullable private UUID opener;
    private String openerName = "";
    private final List<Racer> racers = new ArrayList<>();
    private final List<Bet> bets = new ArrayList<>();
    /**
     * Payouts and refunds owed to players who were offline when they were due.
     */
    private final OwedLedger owed = new OwedLedger();

    /**
     * Counted in ticks at 20 per second. ticksLeft counts down to the gun during registration, and
     * liveTicks counts up toward the timeout while live.
     */
    private int phase = PHASE_IDLE;
    private int ticksLeft = 0;
    private int liveTicks = 0;
    /**
     * reset keeps this so the screen can still show the previous winner. Only openRace clears it.
     */
    private String lastWinner = "";

    /** Boss bar counting down to the gun, shown to the riders. */
    private final ServerBossEvent gunBar =
            new ServerBossEvent(Component.literal("Race"), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);

    public FinishLineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FINISH_LINE.get(), pos, state);
    }

    // ------------------------------------------------------------------------
    // Opening
    // ------------------------------------------------------------------------

    /**
     * Opens the registration window.
     */
    public boolean openRace(Player player) {
        // One race at a time per line. Disabling races in the config blocks new races but leaves a
        // running one alone.
        if (phase != PHASE_IDLE || !HighrollerConfig.RACE_ENABLED.get()) return false;
        opener = player.getUUID();
        openerName = player.getName().getString();
        racers.clear();
        bets.clear();
        lastWinner = "";
        phase = PHASE_REGISTRATION;
        // Seconds to ticks, e.g. 60 seconds gives 1200 ticks.
        ticksLeft = HighrollerConfig.RACE_REGISTRATION_SECONDS.get() * 20;
        if (level instanceof ServerLevel sl) {
            sl.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                            openerName + " opened a race! Riders to the gates, bets on the line - "
                                    + HighrollerConfig.RACE_REGISTRATION_SECONDS.get()
                                    + "s to the gun.")
                    .withStyle(ChatFormatting.GOLD), false);
        }
        sync();
        return true;
    }

    // ------------------------------------------------------------------------
    // Registration actions
    // ------------------------------------------------------------------------

    /**
     * Riders take their gate — one racer per player, capped at {@link #MAX_RACERS}.
     */
    public boolean join(Player player, BlockPos gate) {
        // A player already holding a gate is refused, so each player has at most one gate.
        if (phase != PHASE_REGISTRATION || racers.size() >= MAX_RACERS) return false;
        for (Racer r : racers) {
            if (r.player().equals(player.getUUID())) return false;
        }
        // Gate numbers shown to riders are 1-based: the first rider is told gate 1 and sits at
        // index 0.
        racers.add(new Racer(player.getUUID(), player.getName().getString(), gate));
        if (player instanceof ServerPlayer sp) gunBar.addPlayer(sp); // riders see the countdown bar
        player.displayClientMessage(Component.literal(
                        "You're in the race - gate " + racers.size() + ". Stay by it for the gun.")
                .withStyle(ChatFormatting.GOLD), false);
        if (level instanceof ServerLevel sl) {
            sl.playSound(null, gate, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.BLOCKS, 0.8f, 1.2f);
        }
        sync();
        return true;
    }

    /**
     * Lays a bet on the rider at index {@code racerIndex}, within the per-race stake cap,
     * paid out of the player's wallet.
     */
    public boolean placeBet(Player player, int racerIndex, long amount) {
        // Bets close at the gun and may only name a rider who is already registered.
        if (phase != PHASE_REGISTRATION || racerIndex < 0 || racerIndex >= racers.size()) return false;
        // The cap covers the player's stakes on every rider combined and is checked before any
        // money moves. With a cap of 10,000 and 7,000 already staked, at most 3,000 more is
        // accepted.
        if (stakeOf(player.getUUID()) + amount > HighrollerConfig.RACE_MAX_STAKE.get()) {
            player.displayClientMessage(Component.literal("Race limit: at most $"
                    + String.format("%,d", HighrollerConfig.RACE_MAX_STAKE.get()) + " staked per race.")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // A bet is recorded only after a successful debit, so a refused stake never appears in the
        // pool.
        if (!Highroller.WALLET.debit(player, amount)) {
            player.displayClientMessage(Component.literal("You can't cover that stake.")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        bets.add(new Bet(player.getUUID(), racerIndex, amount));
        if (level instanceof ServerLevel sl) {
            CasinoSounds.chipClink(sl, getBlockPos());
        }
        sync();
        return true;
    }

    /**
     * Cancel a race that's up, refunding every bet — opener or op only.
     */
    public boolean voidRace(ServerLevel level, Player player) {
        // Nothing to void while idle. During registration or a live race, voiding refunds every
        // bet.
        if (phase == PHASE_IDLE) return false;
        // Permission level 2 is the vanilla operator level.
        if ((opener != null && opener.equals(player.getUUID())) || player.hasPermissions(2)) {
            cancel(level, "called off by " + player.getName().getString());
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------------
    // Phases — the clock ticks toward the gun, then toward the line
    // ------------------------------------------------------------------------

    public void serverTick(ServerLevel level) {
        // Once a second, pay out anyone owed who is online.
        if (!owed.isEmpty() && level.getGameTime() % 20 == 0
                && owed.payWhereSeen(level, "The finish line")) setChanged();

        // On the tick ticksLeft reaches zero the gun fires and the bar is not updated again.
        if (phase == PHASE_REGISTRATION) {
            ticksLeft--;
            if (ticksLeft <= 0) {
                fireTheGun(level);
                return;
            }
            tickGunBar(level);
            // A tick once a second over the last five seconds, rising in pitch.
            if (ticksLeft <= 100 && ticksLeft % 20 == 0) {
                // Pitch rises 0.16 per second: 1.0 at 100 ticks left, then 1.16, 1.32, 1.48, and
                // 1.64 at 20 ticks.
                level.playSound(null, getBlockPos(), SoundEvents.NOTE_BLOCK_HAT.value(),
                        SoundSource.BLOCKS, 0.6f, 1.0f + (100 - ticksLeft) * 0.008f);
            }
            if (level.getGameTime() % 20 == 0) setChanged(); // mark dirty once a second, not every tick
            return;
        }
        if (phase == PHASE_LIVE) {
            liveTicks++;
            // Minutes to ticks at 1200 per minute. A 5-minute timeout cancels at tick 6000 and
            // refunds everything.
            if (liveTicks >= HighrollerConfig.RACE_TIMEOUT_MINUTES.get() * 1200) {
                cancel(level, "nobody finished before the clock ran out");
                return;
            }
            // The first rider standing on any block of the line wins.
            List<BlockPos> row = lineRow();
            // Riders are checked in index order, so if two reach the line on the same tick the
            // lower index wins.
            for (int i = 0; i < racers.size(); i++) {
                // A rider not found in this level is skipped for this tick.
                Player rider = level.getPlayerByUUID(racers.get(i).player());
                if (rider != null && crossed(row, rider.getX(), rider.getY(), rider.getZ())) {
                    finishWith(level, i);
                    return;
                }
            }
            if (level.getGameTime() % 20 == 0) setChanged(); // mark dirty once a second, not every tick
        }
    }

    /** Drains the bar across the registration window and shows the clock and live pool in its
     *  name (refreshed twice a second). Once a second, riders are re-added to the bar. */
    private void tickGunBar(ServerLevel level) {
        // max(1, ...) avoids dividing by zero when registration is configured as 0 seconds.
        int total = Math.max(1, HighrollerConfig.RACE_REGISTRATION_SECONDS.get() * 20);
        // The clamp keeps progress at most 1 when ticksLeft exceeds the configured window.
        gunBar.setProgress(Math.min(1.0f, ticksLeft / (float) total));
        // e.g. 1,250 ticks left is 62 s, shown as 1:02.
        int secs = ticksLeft / 20;
        if (ticksLeft % 10 == 0) {
            gunBar.setName(Component.literal("Race: gun in %d:%02d  -  pool $%,d"
                            .formatted(secs / 60, secs % 60, pool()))
                    .withStyle(ChatFormatting.GOLD));
        }
        // Re-adding riders each second shows the bar to riders who were absent or reconnected
        // since joining.
        if (ticksLeft % 20 == 0) {
            for (Racer r : racers) {
                if (level.getPlayerByUUID(r.player()) instanceof ServerPlayer sp) gunBar.addPlayer(sp);
            }
            // In the last ten seconds, remind bettors who aren't racing that bets lock at the gun.
            if (ticksLeft <= 200) {
                // A bettor with several bets gets the reminder once per bet.
                for (Bet b : bets) {
                    // Riders are skipped because they already see the bar.
                    if (!isRacer(b.player()) && level.getPlayerByUUID(b.player()) instanceof Player bettor) {
                        bettor.displayClientMessage(Component.literal(
                                        "Race gun in " + secs + "s - bets lock at the gun.")
                                .withStyle(ChatFormatting.GOLD), true);
                    }
                }
            }
        }
    }

    /**
     * Whether this player is one of the registered riders.
     */
    private boolean isRacer(UUID id) {
        for (Racer r : racers) if (r.player().equals(id)) return true;
        return false;
    }

    /**
     * Removes the countdown bar from everyone; when {@code cheer} is set, riders first get a "GO!" title.
     */
    private void dropGunBar(ServerLevel level, boolean cheer) {
        if (cheer) {
            for (Racer r : racers) {
                if (level.getPlayerByUUID(r.player()) instanceof ServerPlayer rp) {
                    // Timings are in ticks: no fade-in, held for 25, fading over 10. They are sent
                    // before the text so they apply to this title.
                    rp.connection.send(new ClientboundSetTitlesAnimationPacket(0, 25, 10));
                    rp.connection.send(new ClientboundSetTitleTextPacket(
                            Component.literal("GO!").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)));
                }
            }
        }
        // cancel also calls this, so the bar goes whether the race starts or is called off.
        gunBar.removeAllPlayers();
    }

    private void fireTheGun(ServerLevel level) {
        // Riders not at their gate at the gun are out, and bets on them are refunded.
        for (int i = racers.size() - 1; i >= 0; i--) {
            Racer r = racers.get(i);
            Player player = level.getPlayerByUUID(r.player());
            // A rider missing from this level counts as absent. Distance is measured in 3D from
            // the gate block's centre.
            boolean atGate = player != null && player.position().distanceTo(r.gate().getCenter()) <= GATE_START_RADIUS;
            if (!atGate) {
                level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                                r.name() + " missed the gun and is out of the race.")
                        .withStyle(ChatFormatting.GRAY), false);
                // The refund runs before dropRacer because refundBetsOn matches the rider's
                // current index, and dropRacer then renumbers later riders' bets.
                refundBetsOn(level, i);
                dropRacer(i);
            }
        }
        // If no rider remains, every bet was on a dropped rider and is already refunded, so cancel
        // finds no bets left.
        if (racers.isEmpty()) {
            cancel(level, "no riders made the gun");
            return;
        }
        // Runs after the drop loop, so only gates of riders still in the race open.
        setGates(level, true);
        // Leaving registration here stops serverTick from firing the gun again on the next tick.
        phase = PHASE_LIVE;
        liveTicks = 0;
        dropGunBar(level, true);
        CasinoSounds.raceStart(level, getBlockPos());
        for (Racer r : racers) CasinoSounds.raceStart(level, r.gate());
        level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                        "THEY'RE OFF! " + racers.size() + " riders, $" + String.format("%,d", pool()) + " on the line.")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        sync();
    }

    /**
     * {@code winnerIndex} crossed the line first — settle the parimutuel pool.
     */
    public void finishWith(ServerLevel level, int winnerIndex) {
        // winnerIndex must be a valid index into racers. The phase is not checked here.
        Racer winner = racers.get(winnerIndex);
        // The pool is every stake on every rider: losing stakes fund the winning backers.
        long pool = pool();

        Map<UUID, Long> winners = new LinkedHashMap<>();
        // One entry per backer, summing all their bets on the winner. The LinkedHashMap keeps
        // first-bet order.
        for (Bet b : bets) if (b.racer() == winnerIndex) winners.merge(b.player(), b.amount(), Long::sum);

        // An empty pool skips the refund and goes to settlement with no backers.
        if (winners.isEmpty() && pool > 0) {
            // Nobody backed the winner - refund everyone.
            refundAllBets(level);
            level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                            winner.name() + " wins the race! Nobody backed them - all bets refunded.")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        } else {
            // The rake percent is passed to Parimutuel.settle, which decides the split.
            Map<UUID, Long> payouts = Parimutuel.settle(pool, winners, HighrollerConfig.RACE_RAKE_PERCENT.get());
            for (var entry : payouts.entrySet()) {
                Player backer = level.getPlayerByUUID(entry.getKey());
                if (backer != null) {
                    Highroller.WALLET.credit(backer, entry.getValue());
                    CasinoAdvancements.grant(backer, CasinoAdvancements.RACE_WIN);
                    backer.displayClientMessage(Component.literal(
                                    winner.name() + " comes home - the pool pays you $"
                                            + String.format("%,d", entry.getValue()) + ".")
                            .withStyle(ChatFormatting.GOLD), false);
                } else {
                    // Offline backers are paid later from the ledger by serverTick. The message
                    // and advancement here are skipped for them.
                    owed.add(entry.getKey(), entry.getValue());
                }
            }
            level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                            winner.name() + " WINS THE RACE! $" + String.format("%,d", pool) + " pool"
                                    + (payouts.isEmpty() ? "." : " pays " + payouts.size() + (payouts.size() == 1 ? " backer." : " backers.")))
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        }
        lastWinner = winner.name();
        CasinoSounds.jackpot(level, getBlockPos(), 0);
        level.sendParticles(ParticleTypes.FIREWORK,
                getBlockPos().getX() + 0.5, getBlockPos().getY() + 1.5, getBlockPos().getZ() + 0.5,
                80, 1.5, 0.8, 1.5, 0.15);
        // Gates close before reset, while racers still lists them. After reset their positions are
        // gone.
        setGates(level, false);
        reset();
    }

    private void cancel(ServerLevel level, String why) {
        dropGunBar(level, false);
        // Refunds happen before reset, which clears bets without refunding them.
        refundAllBets(level);
        level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                        "The race is off - " + why + ". All bets refunded.")
                .withStyle(ChatFormatting.GOLD), false);
        setGates(level, false);
        reset();
    }

    private void refundAllBets(ServerLevel level) {
        // Offline players get their refund recorded as owed.
        for (Bet b : bets) {
            Player player = level.getPlayerByUUID(b.player());
            if (player != null) Highroller.WALLET.credit(player, b.amount());
            else owed.add(b.player(), b.amount());
        }
        // Clearing here stops a later refund from paying the same bets twice.
        bets.clear();
    }

    private void refundBetsOn(ServerLevel level, int racerIndex) { // absent player = owed the refund, see refundAllBets
        // Walks backwards so removing a bet doesn't skip the next one.
        for (int i = bets.size() - 1; i >= 0; i--) {
            if (bets.get(i).racer() == racerIndex) {
                Bet b = bets.get(i);
                Player player = level.getPlayerByUUID(b.player());
                if (player != null) Highroller.WALLET.credit(player, b.amount());
                else owed.add(b.player(), b.amount());
                bets.remove(i);
            }
        }
    }

    private void dropRacer(int index) {
        racers.remove(index);
        // Dropping rider 1 of 0, 1, 2 turns bets on 2 into bets on 1. Bets on the dropped rider
        // must already be gone.
        for (int i = 0; i < bets.size(); i++) { // re-point bets at the shifted racer indices
            Bet b = bets.get(i);
            if (b.racer() > index) bets.set(i, new Bet(b.player(), b.racer() - 1, b.amount()));
        }
    }

    /**
     * Refunds every bet, closes the gates and pays out anyone owed who is online.
     */
    public void refundAll(ServerLevel level) {
        // Only bets are cleared; phase, racers and opener are left as they are.
        refundAllBets(level);
        setGates(level, false);
        owed.payWhereSeen(level, "The finish line");
    }

    /**
     * lastWinner is deliberately left for the screen.
     */
    private void reset() {
        opener = null;
        openerName = "";
        racers.clear();
        bets.clear();
        phase = PHASE_IDLE;
        ticksLeft = 0;
        liveTicks = 0;
        sync();
    }

    // ------------------------------------------------------------------------
    // The finish line — a connected row of these blocks
    // ------------------------------------------------------------------------

    /**
     * The finish line is the longer of the connected rows of these blocks along X or Z.
     */
    public List<BlockPos> lineRow() {
        List<BlockPos> xRow = collectRow(1, 0);
        List<BlockPos> zRow = collectRow(0, 1);
        // Ties go to the X row. Five blocks along X against three along Z picks the X row.
        return xRow.size() >= zRow.size() ? xRow : zRow;
    }

    private List<BlockPos> collectRow(int dx, int dz) {
        List<BlockPos> row = new ArrayList<>();
        // Always includes this block, so a lone block is a one-block line.
        row.add(getBlockPos());
        if (level == null) return row;
        for (int dir = -1; dir <= 1; dir += 2) {
            BlockPos cursor = getBlockPos().offset(dx * dir, 0, dz * dir);
            // Scans from this block toward each end, stopping at the first other block. Only
            // blocks in a straight line at the same Y count.
            while (level.getBlockState(cursor).is(getBlockState().getBlock())) {
                row.add(cursor);
                cursor = cursor.offset(dx * dir, 0, dz * dir);
            }
        }
        return row;
    }

    /**
     * Whether the point lies within 0.95 blocks horizontally of any row block's centre,
     * from one block below it to 2.5 blocks above it.
     */
    public static boolean crossed(List<BlockPos> row, double x, double y, double z) {
        for (BlockPos p : row) {
            // 0.95 from a centre reaches 0.45 past each block edge, so riders count just in front
            // of, behind or beyond the ends of the row.
            if (Math.abs(x - (p.getX() + 0.5)) <= 0.95
                    && Math.abs(z - (p.getZ() + 0.5)) <= 0.95
                    && y >= p.getY() - 1 && y <= p.getY() + 2.5) return true;
        }
        return false;
    }

    /**
     * Opens or closes every racer's starting gate.
     */
    private void setGates(ServerLevel level, boolean open) {
        for (Racer r : racers) {
            BlockState state = level.getBlockState(r.gate());
            // Gate positions no longer holding a StartingGateBlock are skipped without notice.
            if (state.getBlock() instanceof StartingGateBlock) {
                // Flag 3 triggers a block update and sends the change to clients.
                level.setBlock(r.gate(), state.setValue(StartingGateBlock.OPEN, open), Block.UPDATE_ALL);
                level.playSound(null, r.gate(),
                        open ? SoundEvents.IRON_TRAPDOOR_OPEN : SoundEvents.IRON_TRAPDOOR_CLOSE,
                        SoundSource.BLOCKS, 0.8f, 1.1f);
            }
        }
    }

    // ------------------------------------------------------------------------
    // Screen data
    // ------------------------------------------------------------------------

    public int phase() { return phase; }
    public int ticksLeft() { return ticksLeft; }
    public int racerCount() { return racers.size(); }
    /**
     * Returns the live list itself, so changes through it skip dropRacer's bet re-indexing.
     */
    public List<Racer> racers() { return racers; }
    public String openerName() { return openerName; }
    public String lastWinner() { return lastWinner; }

    public long pool() {
        long total = 0;
        for (Bet b : bets) total += b.amount();
        return total;
    }

    public long poolOn(int racer) {
        long total = 0;
        for (Bet b : bets) if (b.racer() == racer) total += b.amount();
        return total;
    }

    /** A bettor's total stake across every rider. */
    public long stakeOf(UUID player) {
        long total = 0;
        for (Bet b : bets) if (b.player().equals(player)) total += b.amount();
        return total;
    }

    /** A bettor's stake on one rider. */
    public long stakeOn(UUID player, int racer) {
        long total = 0;
        for (Bet b : bets) if (b.player().equals(player) && b.racer() == racer) total += b.amount();
        return total;
    }

    public boolean isOpener(UUID player) {
        return opener != null && opener.equals(player);
    }

    public boolean isRacing(UUID player) {
        for (Racer r : racers) if (r.player().equals(player)) return true;
        return false;
    }

    // ------------------------------------------------------------------------
    // World wiring
    // ------------------------------------------------------------------------

    @Override
    public void onLoad() {
        super.onLoad();
        // Server side only; client copies never enter the index.
        if (level != null && !level.isClientSide) {
            FinishLineIndex.register(level.dimension(), this);
        }
    }

    @Override
    public void setRemoved() {
        // Clears the bar from every player so it doesn't stay on screen after the block is gone.
        gunBar.removeAllPlayers(); // the bar must not outlive the block
        if (level != null && !level.isClientSide) {
            FinishLineIndex.unregister(level.dimension(), getBlockPos());
        }
        super.setRemoved();
    }

    @Override
    public void onChunkUnloaded() {
        if (level != null && !level.isClientSide) {
            FinishLineIndex.unregister(level.dimension(), getBlockPos());
        }
        super.onChunkUnloaded();
    }

    /**
     * Marks the block for saving and pushes the update tag to watching clients.
     */
    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    // ------------------------------------------------------------------------
    // Persistence & display
    // ------------------------------------------------------------------------

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the full saved data, including bets and the owed ledger.
        return saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Left out when null; loading maps a missing tag back to null.
        if (opener != null) tag.putUUID("Opener", opener);
        tag.putString("OpenerName", openerName);
        tag.putString("LastWinner", lastWinner);
        ListTag racerList = new ListTag();
        for (Racer r : racers) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Player", r.player());
            t.putString("Name", r.name());
            // Stored as a packed long; BlockPos.of unpacks it on load.
            t.putLong("Gate", r.gate().asLong());
            racerList.add(t);
        }
        tag.put("Racers", racerList);
        ListTag betList = new ListTag();
        for (Bet b : bets) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Player", b.player());
            // Saved as an index, so the Racers list order must be kept for bets to match their
            // riders.
            t.putInt("Racer", b.racer());
            t.putLong("Amount", b.amount());
            betList.add(t);
        }
        tag.put("Bets", betList);
        owed.save(tag);
        tag.putInt("Phase", phase);
        tag.putInt("TicksLeft", ticksLeft);
        tag.putInt("LiveTicks", liveTicks);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        opener = tag.hasUUID("Opener") ? tag.getUUID("Opener") : null;
        openerName = tag.getString("OpenerName");
        lastWinner = tag.getString("LastWinner");
        racers.clear();
        for (Tag t : tag.getList("Racers", Tag.TAG_COMPOUND)) {
            CompoundTag ct = (CompoundTag) t;
            racers.add(new Racer(ct.getUUID("Player"), ct.getString("Name"), BlockPos.of(ct.getLong("Gate"))));
        }
        bets.clear();
        for (Tag t : tag.getList("Bets", Tag.TAG_COMPOUND)) {
            CompoundTag ct = (CompoundTag) t;
            bets.add(new Bet(ct.getUUID("Player"), ct.getInt("Racer"), ct.getLong("Amount")));
        }
        owed.load(tag);
        phase = tag.getInt("Phase");
        ticksLeft = tag.getInt("TicksLeft");
        liveTicks = tag.getInt("LiveTicks");
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.highroller.finish_line");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new FinishLineMenu(containerId, inventory, this);
    }
}
