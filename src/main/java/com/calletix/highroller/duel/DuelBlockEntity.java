/*
 * A server-side pedestal that holds one two-player wager. openChallenge debits the challenger's
 * stake, and accept debits the same amount from a second player and registers both UUIDs with
 * DuelManager, so DuelEvents can route a death to onDuelistDeath. serverTick runs the count-in,
 * the LIVE timeout, absence forfeits and a once-a-second retry of owed payouts. settle pays the
 * pot minus the rake, or records it as owed; voidDuel refunds both stakes. Both then call reset,
 * which unregisters the duelists and syncs the cleared state. The same NBT serves as save data and
 * as the client update tag.
 */
package com.calletix.highroller.duel;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlockEntities;
import com.calletix.highroller.econ.OwedLedger;
import com.calletix.highroller.quest.CasinoAdvancements;
import com.calletix.highroller.sound.CasinoSounds;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The duel pedestal. A small state machine holding one challenge at a time.
 *
 * <pre>
 * NONE --open--> CHALLENGE --accept--> COUNTDOWN --timer--> LIVE --death--> (settle) NONE
 *       challenger cancels | death in count-in voids | timeout voids | abandonment forfeits
 * </pre>
 *
 * <p>State transitions are server-authoritative and synced to the client block entity.
 */
public class DuelBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Phases are stored as plain ints and saved under "Phase".
     */
    public static final int PHASE_NONE = 0;
    public static final int PHASE_CHALLENGE = 1;
    public static final int PHASE_COUNTDOWN = 2;
    public static final int PHASE_LIVE = 3;

    /** Three seconds of count-in. */
    public static final int COUNTDOWN_TICKS = 60;

    /**
     * The challenger is set from CHALLENGE onward; the opponent only from COUNTDOWN onward.
     */
    @Nullable private UUID challenger;
    @Nullable private UUID opponent;
    private String challengerName = "";
    private String opponentName = "";
    /** Each side's stake; the pot is double. */
    private long stake = 0;
    private int phase = PHASE_NONE;
    private int countdown = 0;
    /** Elapsed ticks of the duel - drives the timeout. */
    private int elapsed = 0;
    /** Consecutive ticks a duelist has been offline/unloaded (abandonment forfeiture). */
    private int challengerAbsent = 0;
    private int opponentAbsent = 0;

    /** Winnings and refunds for players who are not around wait here until they are seen. */
    private final OwedLedger owed = new OwedLedger();

    public DuelBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DUEL_PEDESTAL.get(), pos, state);
    }

    // ---- Phase transitions --------------------------------------------------------------

    /** Open a challenge with {@code stake}. False if one is already open or the stake is invalid. */
    public boolean openChallenge(Player player, long stake) {
        // Only one challenge can exist at a time, and the config switch can disable new ones.
        if (this.phase != PHASE_NONE || !HighrollerConfig.DUEL_ENABLED.get()) {
            return false;
        }
        // Both stake bounds are inclusive.
        if (stake < HighrollerConfig.DUEL_MIN_STAKE.get()
                || stake > HighrollerConfig.DUEL_MAX_STAKE.get()) {
            return false;
        }
        // The debit happens before any state changes, so a failed debit leaves the pedestal in
        // NONE.
        if (!Highroller.WALLET.debit(player, stake)) {
            player.displayClientMessage(Component.literal(
                    "You can't cover the $" + String.format("%,d", stake) + " stake.")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        this.challenger = player.getUUID();
        this.challengerName = player.getName().getString();
        this.stake = stake;
        this.phase = PHASE_CHALLENGE;
        if (this.level instanceof ServerLevel sl) {
            CasinoSounds.chipClink(sl, getBlockPos());
        }
        sync();
        return true;
    }

    /** Cancel an open challenge - refunds the challenger. No-op for anyone else. */
    public boolean cancelChallenge(Player player) {
        // Only the challenger can cancel, and only before the challenge is accepted.
        if (this.phase != PHASE_CHALLENGE || this.challenger == null
                || !this.challenger.equals(player.getUUID())) {
            return false;
        }
        // The refund goes straight to the cancelling player, who is present because they clicked.
        Highroller.WALLET.credit(player, this.stake);
        reset();
        return true;
    }

    /** Accept an open challenge - stakes lock and the count-in begins. */
    public boolean accept(Player player) {
        // The challenger cannot accept their own challenge.
        if (this.phase != PHASE_CHALLENGE || this.challenger == null
                || this.challenger.equals(player.getUUID())) {
            return false;
        }
        // The opponent puts up the same stake, which makes the pot twice the stake.
        if (!Highroller.WALLET.debit(player, this.stake)) {
            player.displayClientMessage(Component.literal(
                    "You can't cover the $" + String.format("%,d", this.stake) + " stake.")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        this.opponent = player.getUUID();
        this.opponentName = player.getName().getString();
        this.phase = PHASE_COUNTDOWN;
        this.countdown = COUNTDOWN_TICKS;
        // Clears counters so nothing carries over from an earlier duel.
        this.elapsed = 0;
        this.challengerAbsent = 0;
        this.opponentAbsent = 0;
        // Registering here means deaths and absences count from the start of the count-in, not
        // only once LIVE.
        registerDuelists();
        if (this.level instanceof ServerLevel sl) {
            CasinoSounds.raceStart(sl, getBlockPos());
            sl.getServer().getPlayerList().broadcastSystemMessage(
                    Component.literal(this.challengerName + " vs " + this.opponentName
                            + " - $" + String.format("%,d", pot()) + " duel at the pedestal!")
                            .withStyle(ChatFormatting.GOLD), false);
        }
        sync();
        return true;
    }

    // ---- Tick ----------------------------------------------------------------------------

    /** Server tick. */
    public void serverTick(ServerLevel level) {
        // While anything is owed, payment is retried once every 20 game ticks; the pedestal is
        // marked dirty only if something was paid.
        if (!this.owed.isEmpty() && level.getGameTime() % 20L == 0L) {
            if (this.owed.payWhereSeen(level, "The duel pedestal")) {
                setChanged();
            }
        }

        if (this.phase == PHASE_COUNTDOWN) {
            // The pre-decrement takes 60 down to 0 on the 60th tick, when LIVE begins.
            if (--this.countdown <= 0) {
                this.phase = PHASE_LIVE;
                sync(); // one network sync per phase change - never per tick
            }
            // Absence is tracked during the count-in too, so leaving then can already forfeit the
            // duel.
            trackAbsence(level);
        } else if (this.phase == PHASE_LIVE) {
            this.elapsed++;
            // Counts LIVE ticks only; for example, a 5-minute timeout is 5 * 60 * 20 = 6000 ticks.
            if (this.elapsed >= HighrollerConfig.DUEL_TIMEOUT_MINUTES.get() * 60 * 20) {
                voidDuel(level, "the clock ran out with both duelists standing");
                // Returns so that absence tracking does not run on the state reset has just
                // cleared.
                return;
            }
            trackAbsence(level);
            if (level.getGameTime() % 20L == 0L) {
                // elapsed changes every tick but is only marked dirty once a second and is never
                // synced from here.
                setChanged(); // mark dirty once a second so the elapsed time is saved
            }
        }
    }

    /** Disconnect/unload abandonment: absent past the grace window forfeits the duel. */
    private void trackAbsence(ServerLevel level) {
        // For example, 30 seconds gives 600 ticks; a counter must exceed this, so the forfeit
        // comes on the 601st consecutive absent tick.
        int graceTicks = HighrollerConfig.DUEL_GRACE_SECONDS.get() * 20;
        // A player not found in this level, or a null UUID, counts as absent; being found resets
        // the counter to 0.
        this.challengerAbsent = (this.challenger != null
                && level.getPlayerByUUID(this.challenger) != null) ? 0 : this.challengerAbsent + 1;
        this.opponentAbsent = (this.opponent != null
                && level.getPlayerByUUID(this.opponent) != null) ? 0 : this.opponentAbsent + 1;

        // Both sides gone is checked first, so that case voids the duel instead of paying one
        // side.
        if (this.challengerAbsent > graceTicks && this.opponentAbsent > graceTicks) {
            voidDuel(level, "both duelists vanished");
        } else if (this.challengerAbsent > graceTicks) {
            settle(level, this.opponent, this.opponentName, this.challengerName + " stayed gone past the grace window");
        } else if (this.opponentAbsent > graceTicks) {
            settle(level, this.challenger, this.challengerName, this.opponentName + " stayed gone past the grace window");
        }
    }

    // ---- Settlement ----------------------------------------------------------------------

    /** A duelist died: during the count-in the duel is void, while LIVE the other wins. */
    public void onDuelistDeath(ServerLevel level, UUID dead) {
        // If this object is no longer the block entity at its position, it only drops its
        // registrations and does nothing else.
        if (this.level != null && level.getBlockEntity(getBlockPos()) != this) {
            // A stale pedestal instance no longer in the level; drop its registrations.
            unregisterDuelists();
            return;
        }
        // A death during the count-in voids the duel.
        if (this.phase == PHASE_COUNTDOWN) {
            voidDuel(level, "a duelist fell before the count-in finished");
            return;
        }
        if (this.phase != PHASE_LIVE) {
            return;
        }
        // A UUID matching neither duelist changes nothing.
        if (dead.equals(this.challenger)) {
            settle(level, this.opponent, this.opponentName, this.challengerName + " fell");
        } else if (dead.equals(this.opponent)) {
            settle(level, this.challenger, this.challengerName, this.opponentName + " fell");
        }
    }

    private void settle(ServerLevel level, @Nullable UUID winner, String winnerName, String how) {
        // With no winner UUID, both stakes are refunded instead.
        if (winner == null) {
            voidDuel(level, "the winner could not be identified");
            return;
        }
        long pot = pot();
        double rake = HighrollerConfig.DUEL_RAKE_PERCENT.get();
        // The rake is rounded down, in the players' favour; for example, stake 501 gives a pot of
        // 1,002, and a 5% rake gives floor(50.1) = 50, so the payout is 952.
        long payout = pot - (long) Math.floor(pot * rake / 100.0);

        // A winner in this level is credited and gets the advancement at once; otherwise the
        // payout is owed, without the advancement.
        Player winnerPlayer = level.getPlayerByUUID(winner);
        if (winnerPlayer != null) {
            Highroller.WALLET.credit(winnerPlayer, payout);
            CasinoAdvancements.grant(winnerPlayer, CasinoAdvancements.DUEL_WIN);
        } else {
            this.owed.add(winner, payout);
        }
        level.getServer().getPlayerList().broadcastSystemMessage(
                Component.literal(winnerName + " wins the duel - " + how + ". $"
                        + String.format("%,d", payout) + " of the $" + String.format("%,d", pot)
                        + " pot.").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        CasinoSounds.winBig(level, getBlockPos(), 0);
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                getBlockPos().getX() + 0.5, getBlockPos().getY() + 1.2, getBlockPos().getZ() + 0.5,
                40, 0.5, 0.5, 0.5, 0.2);
        // reset comes last because the sound and particles use the position and the state must
        // stay intact until then.
        reset();
    }

    /** Draw / timeout / both-gone: everyone gets their stake back, no rake. */
    private void voidDuel(ServerLevel level, String why) {
        // Must run before reset, which zeroes the stake that refundOne pays out.
        refundBoth(level);
        level.getServer().getPlayerList().broadcastSystemMessage(
                Component.literal("The duel between " + this.challengerName + " and "
                        + this.opponentName + " is void - " + why + ". Stakes refunded.")
                        .withStyle(ChatFormatting.GOLD), false);
        // The message above reads both names, so reset, which clears them, must come after it.
        reset();
    }

    private void refundBoth(ServerLevel level) {
        refundOne(level, this.challenger);
        if (this.opponent != null) {
            refundOne(level, this.opponent);
        }
    }

    private void refundOne(ServerLevel level, @Nullable UUID who) {
        // Skips the side that never joined.
        if (who == null) {
            return;
        }
        // A player not found in this level gets the stake added to the ledger instead of credited.
        Player p = level.getPlayerByUUID(who);
        if (p != null) {
            Highroller.WALLET.credit(p, this.stake);
        } else {
            this.owed.add(who, this.stake); // held until the player is seen again
        }
    }

    /** Refund whatever stakes are in the air and pay out anything owed. */
    public void refundAll(ServerLevel level) {
        // In NONE nothing is refunded; this method does not itself change the phase.
        if (this.phase == PHASE_CHALLENGE || this.phase == PHASE_COUNTDOWN
                || this.phase == PHASE_LIVE) {
            refundOne(level, this.challenger); // a pending challenge refunds the challenger only
            if (this.phase != PHASE_CHALLENGE) {
                refundOne(level, this.opponent);
            }
        }
        unregisterDuelists();
        // Then tries to pay the ledger immediately.
        this.owed.payWhereSeen(level, "The duel pedestal");
    }

    private void reset() {
        // Unregistering must happen before the UUIDs are nulled, or their DuelManager entries
        // could not be removed.
        unregisterDuelists();
        this.challenger = null;
        this.opponent = null;
        this.challengerName = "";
        this.opponentName = "";
        this.stake = 0;
        this.phase = PHASE_NONE;
        this.countdown = 0;
        this.elapsed = 0;
        this.challengerAbsent = 0;
        this.opponentAbsent = 0;
        // The sync pushes the empty NONE state to clients.
        sync();
    }

    // ---- Registration (kill routing) ------------------------------------------------------

    private void registerDuelists() {
        if (this.challenger != null) {
            DuelManager.register(this.challenger, this);
        }
        if (this.opponent != null) {
            DuelManager.register(this.opponent, this);
        }
    }

    private void unregisterDuelists() {
        if (this.challenger != null) {
            DuelManager.unregister(this.challenger);
        }
        if (this.opponent != null) {
            DuelManager.unregister(this.opponent);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Server only, and only in COUNTDOWN or LIVE, the phases in which deaths matter.
        if (this.level != null && !this.level.isClientSide
                && (this.phase == PHASE_COUNTDOWN || this.phase == PHASE_LIVE)) {
            // Keep routing deaths for a duel that was already under way when the chunk loaded.
            registerDuelists();
        }
    }

    @Override
    public void setRemoved() {
        // Dropping the registrations keeps DuelManager from pointing deaths at a removed pedestal.
        unregisterDuelists();
        super.setRemoved();
    }

    @Override
    public void onChunkUnloaded() {
        // Unregisters on chunk unload; onLoad registers again if a duel is still under way.
        unregisterDuelists();
        super.onChunkUnloaded();
    }

    // ---- Queries ---------------------------------------------------------------------------

    public int phase() {
        return this.phase;
    }

    public long stake() {
        return this.stake;
    }

    public long pot() {
        // Twice the stake; for example, a 500 stake makes a 1,000 pot.
        return this.stake * 2L;
    }

    public String challengerName() {
        return this.challengerName;
    }

    public String opponentName() {
        return this.opponentName;
    }

    public boolean isChallenger(UUID player) {
        return this.challenger != null && this.challenger.equals(player);
    }

    /** Seconds since the duel went LIVE. */
    public int elapsedSeconds() {
        // Integer division: 59 ticks reads as 2 seconds.
        return this.elapsed / 20;
    }

    /**
     * setChanged marks the pedestal for saving, and sendBlockUpdated makes the server send clients
     * the packet from getUpdatePacket.
     */
    private void sync() {
        setChanged();
        if (this.level != null && !this.level.isClientSide) {
            this.level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    // ---- Sync ------------------------------------------------------------------------------

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full saved state: UUIDs, names, counters and the owed ledger.
        return saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // ---- Persistence -----------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // UUIDs are written only when set; loadAdditional maps a missing key back to null.
        if (this.challenger != null) tag.putUUID("Challenger", this.challenger);
        if (this.opponent != null) tag.putUUID("Opponent", this.opponent);
        tag.putString("ChallengerName", this.challengerName);
        tag.putString("OpponentName", this.opponentName);
        tag.putLong("Stake", this.stake);
        tag.putInt("Phase", this.phase);
        tag.putInt("Countdown", this.countdown);
        tag.putInt("Elapsed", this.elapsed);
        this.owed.save(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.challenger = tag.hasUUID("Challenger") ? tag.getUUID("Challenger") : null;
        this.opponent = tag.hasUUID("Opponent") ? tag.getUUID("Opponent") : null;
        this.challengerName = tag.getString("ChallengerName");
        this.opponentName = tag.getString("OpponentName");
        this.stake = tag.getLong("Stake");
        // Missing keys read as 0 or "", so an empty tag loads as PHASE_NONE with no stake.
        this.phase = tag.getInt("Phase");
        this.countdown = tag.getInt("Countdown");
        this.elapsed = tag.getInt("Elapsed");
        this.owed.load(tag);
        // The absence counters are not saved, so the grace window starts over after a load.
        this.challengerAbsent = 0;
        this.opponentAbsent = 0;
    }

    // ---- MenuProvider ------------------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.highroller.duel_pedestal");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu is handed this pedestal instance directly.
        return new DuelMenu(containerId, inventory, this);
    }
}
