package com.calletix.highroller.holdem;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlockEntities;
import com.calletix.highroller.econ.OwedLedger;
import com.calletix.highroller.quest.CasinoAdvancements;
import com.calletix.highroller.sound.CasinoSounds;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Server-authoritative No-Limit Texas Hold'em table (6-max). Holds up to {@link #SEATS}
 * seats of (player, stack); sitting down pulls a buy-in from the wallet, leaving
 * cashes the stack back. Once two or more seats can cover the big blind, a countdown
 * runs and a hand is dealt. A seat whose action clock runs out is auto-checked when
 * that's free and auto-folded otherwise, so every hand terminates.
 *
 * <p><b>Threading:</b> every entry point runs on the server thread; the tick is driven by
 * {@link #serverTick}. Seat changes are pushed to clients via {@link #sync()}.
 *
 * <p><b>Crash containment:</b> the tick body runs inside a try/catch in
 * {@link #serverTick}. An unexpected exception is logged, the live hand's wagered chips
 * are refunded to the seat stacks, and the table is forced back to idle.
 *
 * <p><b>Bankroll:</b> chips move between wallets, seat stacks and the pot only. Players who
 * leave mid-hand or go offline are cleared when the hand resolves; any stack they still
 * hold is queued in {@link #owed} until they are seen again.
 *
 * <p>Seats hold a {@link UUID} and a name only, not live {@link Player} handles, so a
 * disconnected player is resolved by UUID when paying out.
 */
public class HoldemBlockEntity extends BlockEntity implements MenuProvider {
    public static final int SEATS = 6;

    // Phases.
    public static final int PHASE_IDLE = 0;       // waiting for 2+ occupied, eligible seats
    public static final int PHASE_COUNTDOWN = 1;  // inter-hand; 2+ eligible + buffer elapsing
    public static final int PHASE_PREFLOP = 2;
    public static final int PHASE_FLOP = 3;
    public static final int PHASE_TURN = 4;
    public static final int PHASE_RIVER = 5;
    public static final int PHASE_RESULT = 6;     // hand resolved, brief hold before reopen

    // Action indices for act().
    public static final int ACT_FOLD = 0;
    public static final int ACT_CHECK_CALL = 1;
    /** Raise by the minimum legal increment. */
    public static final int ACT_RAISE_MIN = 2;
    /** Raise by half the pot (pot-fraction raise). */
    public static final int ACT_RAISE_HALF_POT = 3;
    /** Raise by a full pot. */
    public static final int ACT_RAISE_POT = 4;
    public static final int ACT_ALL_IN = 5;
    /** A set-raise-to: {@link #pendingRaiseTo} holds the desired target. */
    public static final int ACT_RAISE_TO = 6;

    /** Countdown ticks before a hand is dealt. */
    public static final int COUNTDOWN_TICKS = 120;
    /** Ticks a resolved hand is left on screen before the table goes idle. */
    public static final int RESULT_TICKS = 160;

    /** One seated player (player may be disconnected mid-hand; cashout via UUID). */
    public static class Seat {
        @Nullable public UUID player;
        public String name = "";
        public long stack;          // chips behind (credited back on leave)
        // Per-hand working fields.
        public long roundBet;       // chips in the CURRENT street
        public long totalContrib;   // chips in the whole hand (across streets)
        public boolean inHand;
        public boolean folded;
        public boolean allIn;
        public int hole0 = -1, hole1 = -1;
        public boolean revealed;
        public long lastWin;        // chips won in the last hand
        public boolean abandoned;   // left mid-hand; force-folded and cleared at hand-end

        public boolean occupied() { return player != null; }
        /**
         * A seat that is folded or was not dealt in is not live.
         */
        boolean live() { return inHand && !folded; }
        /**
         * An all-in seat stays live for showdown but is never given the action.
         */
        boolean canAct() { return live() && !allIn; }

        void resetForHand() {
            roundBet = 0; totalContrib = 0; inHand = false; folded = false;
            allIn = false; hole0 = -1; hole1 = -1; revealed = false; lastWin = 0;
            abandoned = false;
        }
    }

    public final Seat[] seats = new Seat[SEATS];
    /**
     * Chips owed to players who couldn't be paid directly because they weren't online;
     * paid out once they are seen again.
     */
    private final OwedLedger owed = new OwedLedger();

    private int phase = PHASE_IDLE;
    private int dealerSeat = -1;
    private int actorSeat = -1;       // seat whose turn it is (betting phases)
    private int ticksLeft = 0;
    private long currentBet = 0;      // highest roundBet that must be matched
    private long lastRaiseSize = 0;   // for the next-min-raise computation
    private boolean flopSeen = false; // gates the rake (a walk gets none)
    /** Bitmask of seats that have voluntarily acted this betting round (vs just
     *  posted the blind). Round-completion uses this, so the big blind gets an
     *  option when everyone else just checks. Reset by {@link #collectStreet}. */
    private int actedMask = 0;

    private int handId = 0;             // increments each dealt hand; cosmetic id for clients
    private final int[] community = {-1, -1, -1, -1, -1};
    private int[] deck = new int[0];
    private int deckPos = 0;

    public HoldemBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HOLDEM_TABLE.get(), pos, state);
        for (int i = 0; i < SEATS; i++) seats[i] = new Seat();
    }

    // --- accessors ---
    public int phase() { return phase; }
    public int dealerSeat() { return dealerSeat; }
    public int actorSeat() { return actorSeat; }
    public int ticksLeft() { return ticksLeft; }
    public long currentBet() { return currentBet; }
    /** Increments each {@link #startHandWithDeck}, so clients can tell hands apart. */
    public int handId() { return handId; }
    public int community(int i) { return community[i]; }
    /**
     * This relies on the betting phases being numbered 2 through 5 in street order.
     */
    public boolean inBettingPhase() { return phase >= PHASE_PREFLOP && phase <= PHASE_RIVER; }

    public int seatOf(UUID player) {
        for (int i = 0; i < SEATS; i++) if (player.equals(seats[i].player)) return i;
        return -1;
    }

    public long potTotal() {
        long t = 0;
        // Both the current street and earlier streets count, so the total is right mid-street.
        for (Seat s : seats) t += s.totalContrib + s.roundBet;
        return t;
    }

    public long owedTo(UUID player) { return owed.owedTo(player); }

    // --- seating (never mid-betting-round for the seat's own hand) ---

    /** Buy in and take the lowest free seat, or top up an existing seat (capped at the
     *  max buy-in, and not while that seat is in a running hand). Returns true on success.
     *  The hand itself starts from the tick once 2+ eligible seats are at the table. */
    public boolean sit(Player p, long buyIn) {
        int existing = seatOf(p.getUUID());
        if (existing >= 0) {
            Seat s = seats[existing];
            // Topping up is refused for a seat dealt into the current hand in any phase from
            // preflop to the result hold.
            if (s.inHand && phase != PHASE_IDLE && phase != PHASE_COUNTDOWN) return false;
            long max = HighrollerConfig.HOLDEM_MAX_BUYIN.get();
            // The top-up is capped at the max buy-in. With a max of 10,000 and a stack of 8,000, a
            // request for 5,000 becomes 2,000. A stack already at or above the max gives 0 or less
            // and fails.
            if (s.stack + buyIn > max) buyIn = max - s.stack;
            if (buyIn <= 0 || !Highroller.WALLET.debit(p, buyIn)) return false;
            s.stack += buyIn;
            setChanged();
            return true;
        }
        int free = -1;
        for (int i = 0; i < SEATS; i++) if (!seats[i].occupied()) { free = i; break; }
        if (free < 0) return false;
        // The wallet is debited before the seat is claimed, so a failed debit leaves the seat
        // free.
        if (!Highroller.WALLET.debit(p, buyIn)) return false;
        Seat s = seats[free];
        // This clears the previous occupant's per-hand fields.
        s.resetForHand();
        s.player = p.getUUID();
        s.name = p.getName().getString();
        s.stack = buyIn;
        sync();
        return true;
    }

    /** Leave the table, cashing out the stack behind. A seat NOT dealt into a betting
     *  street is cleared at once; one in a live hand FORCE-FOLDS immediately so the hand
     *  continues without waiting on the leaver. Either way the chips already wagered stay in
     *  the pot: a seat in the hand (live or already folded) is marked {@code abandoned} so
     *  {@link #endHandCleanup} vacates it at hand-end. */
    public long leave(Player p) {
        int idx = seatOf(p.getUUID());
        if (idx < 0) return 0;
        Seat s = seats[idx];
        // A force-fold is needed only when the seat is still live in a betting street. During the
        // countdown or the result hold, the seat is vacated straight away.
        boolean liveFold = s.live() && inBettingPhase();
        long out = s.stack;
        if (out > 0) { Highroller.WALLET.credit(p, out); s.stack = 0; }
        if (liveFold) {
            // Force-fold AFTER cashing the chips behind; the wager already in the
            // pot is forfeited.
            foldSeat(idx);
            s.abandoned = true;  // endHandCleanup clears the seat at hand-end
            // Resolves the pot if only one live seat remains, otherwise moves
            // the action on.
            onBystanderFold(idx, level instanceof ServerLevel sl ? sl : null);
        } else if (s.inHand && inBettingPhase()) {
            // Already folded: clearing the seat now would zero the wager it still has in the pot.
            s.abandoned = true;
        } else {
            s.totalContrib += s.roundBet;
            s.roundBet = 0;
            clearSeat(idx);
        }
        sync();
        return out;
    }

    private void clearSeat(int idx) {
        Seat s = seats[idx];
        s.player = null;
        s.name = "";
        s.stack = 0;
        s.resetForHand();
        setChanged();
    }

    public void serverTick(ServerLevel level) {
        try {
            tickInternal(level);
        } catch (Throwable t) {
            // Never let a broken table take down the server's tick loop.
            Highroller.LOGGER.error(
                    "The hold'em table at {} threw during its server tick; refunding the live hand and idling the table.",
                    getBlockPos(), t);
            // If the refund itself throws, only the phase and action fields are reset, so the tick
            // does not keep retrying a broken hand.
            try { abortHand(); }
            catch (Throwable again) { phase = PHASE_IDLE; actorSeat = -1; ticksLeft = 0; }
        }
    }

    private void tickInternal(ServerLevel level) {
        // Sweep owed each second (cheap; the UUID-list scan is only hit when we have
        // anyone to pay). Pays whoever is online and we can resolve by UUID.
        if (!owed.isEmpty() && level.getGameTime() % 20 == 0 && owed.payWhereSeen(level, "The hold'em table")) setChanged();
        switch (phase) {
            case PHASE_IDLE -> {
                if (eligibleCount() >= 2) { phase = PHASE_COUNTDOWN; ticksLeft = COUNTDOWN_TICKS; setChanged(); }
            }
            case PHASE_COUNTDOWN -> {
                // The countdown is cancelled if fewer than two seats can still cover the big
                // blind.
                if (eligibleCount() < 2) { phase = PHASE_IDLE; setChanged(); return; }
                ticksLeft--;
                if (ticksLeft <= 0) startHand(level.random);
                setChanged();
            }
            case PHASE_PREFLOP, PHASE_FLOP, PHASE_TURN, PHASE_RIVER -> {
                if (actorSeat >= 0) {
                    ticksLeft--;
                    if (ticksLeft <= 0) {
                        // Action clock ran out: auto check if free, else fold.
                        Seat a = seats[actorSeat];
                        // The clock auto-checks when nothing is owed and auto-folds otherwise, so
                        // a hand never stalls on an absent player.
                        long toCall = currentBet - a.roundBet;
                        act(actorSeat, toCall <= 0 ? ACT_CHECK_CALL : ACT_FOLD, level);
                    }
                }
                setChanged();
            }
            case PHASE_RESULT -> {
                ticksLeft--;
                if (ticksLeft <= 0) {
                    // Settle anyone who left mid-hand or went offline, then reopen
                    // for the next hand. (Offline players are paid when they are
                    // seen again, via the owed sweep above.)
                    endHandCleanup(level);
                    phase = PHASE_IDLE;
                }
                setChanged();
            }
            default -> { }
        }
    }

    /** Seats with at least a big blind behind; used to arm or stop the loop. */
    private int eligibleCount() {
        int n = 0;
        for (Seat s : seats) if (s.occupied() && s.stack >= HighrollerConfig.HOLDEM_BIG_BLIND.get()) n++;
        return n;
    }

    /** Hand ended: clear seats that left mid-hand or whose player is offline,
     *  queueing any remaining stack as owed. */
    private void endHandCleanup(ServerLevel level) {
        for (int i = 0; i < SEATS; i++) {
            Seat s = seats[i];
            if (!s.occupied()) continue;
            // A player who is offline when the result hold ends loses the seat; the stack is
            // queued as owed.
            boolean leaving = s.abandoned || (level.getPlayerByUUID(s.player) == null);
            if (!leaving) continue;
            if (s.stack > 0) owed.add(s.player, s.stack);
            clearSeat(i);
            sync();
        }
    }

    /**
     * Continues the hand after seat {@code seatIdx} was force-folded by {@link #leave}:
     * awards the pot if only one live seat remains, otherwise closes the street or
     * passes the action on if the leaver was the one to act.
     */
    private void onBystanderFold(int seatIdx, @Nullable ServerLevel level) {
        int live = 0, onlyLive = -1;
        for (int i = 0; i < SEATS; i++)
            if (seats[i].live()) { live++; onlyLive = i; }
        if (live <= 1) {
            winByFold(onlyLive, level);
            return;
        }
        // If the leaver was not the one to act, the action pointer stays where it is.
        if (seatIdx == actorSeat) {
            if (roundComplete()) { collectStreet(); advanceStreet(level); }
            else { actorSeat = nextToAct(actorSeat); resetActionClock(); }
        }
        setChanged();
    }

    // --- hands ---

    /** Deal a fresh hand with an internally-shuffled deck. */
    public void startHand(RandomSource random) {
        int[] d = new int[52];
        int n = 0;
        // The deck is 4 suits × ranks 2..14, which gives 52 cards.
        for (int s = 0; s < 4; s++)
            for (int r = 2; r <= 14; r++) d[n++] = HandEval.card(s, r);
        // This is a Fisher–Yates shuffle: j is drawn from 0..i, so every order is equally likely.
        for (int i = 51; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = d[i]; d[i] = d[j]; d[j] = t;
        }
        startHandWithDeck(d);
    }

    /** Deal a fresh hand from a given deck ORDER (testable core). */
    public void startHandWithDeck(int[] orderedDeck) {
        long bb = HighrollerConfig.HOLDEM_BIG_BLIND.get();
        long sb = HighrollerConfig.HOLDEM_SMALL_BLIND.get();
        deck = orderedDeck; deckPos = 0;
        for (int i = 0; i < 5; i++) community[i] = -1;
        int cnt = 0;
        for (Seat s : seats) {
            s.resetForHand();
            // Only seats that can cover the big blind are dealt in; a short seat
            // stays seated but sits this hand out.
            if (!s.occupied() || s.stack < bb) continue;
            s.inHand = true; cnt++;
        }
        // With fewer than two seats dealt in, no blinds are posted and the table goes back to
        // idle.
        if (cnt < 2) { phase = PHASE_IDLE; setChanged(); return; }

        // The button moves to the next dealt-in seat. While dealerSeat is -1, the search starts at
        // seat 0.
        dealerSeat = nextInHand(dealerSeat);
        for (Seat s : seats) if (s.inHand) {
            // Hole cards come off the top in seat order. Six seats use 12 cards and the board uses
            // 5 more, well within 52.
            s.hole0 = deck[deckPos++]; s.hole1 = deck[deckPos++];
        }
        int smallSeat, bigSeat;
        // Heads-up, the dealer posts the small blind. With three or more seats, the two seats
        // after the button post the blinds.
        if (cnt == 2) { smallSeat = dealerSeat; bigSeat = nextInHand(dealerSeat); }
        else { smallSeat = nextInHand(dealerSeat); bigSeat = nextInHand(smallSeat); }

        post(seats[smallSeat], sb);
        post(seats[bigSeat], bb);
        currentBet = bb;
        lastRaiseSize = bb;
        actedMask = 0;   // the blinds are forced posts, not real actions, so the
                         // big blind retains its option to raise preflop
        flopSeen = false;
        phase = PHASE_PREFLOP;
        // Preflop action starts after the big blind. Heads-up, that is the dealer.
        actorSeat = nextToAct(bigSeat);
        resetActionClock();
        handId++;
        if (level instanceof ServerLevel sl) CasinoSounds.chipClink(sl, getBlockPos());
        setChanged();
    }

    private void post(Seat s, long amount) {
        long posted = Math.min(amount, s.stack);
        s.stack -= posted; s.roundBet += posted;
        // A seat whose stack reaches zero from a forced post is marked all-in.
        if (s.stack == 0) s.allIn = true;
    }

    private void resetActionClock() {
        // The server ticks 20 times a second, so the configured seconds become ticks.
        ticksLeft = HighrollerConfig.HOLDEM_ACTION_SECONDS.get() * 20;
    }

    /** Next dealt-in seat after {@code from}, wrapping, skipping seats not dealt in. */
    private int nextInHand(int from) {
        for (int i = 1; i <= SEATS; i++) {
            // A negative from is treated as -1, so the search starts at seat 0. The double modulo
            // keeps the index in 0..5: from 5 with i 1 gives 6, which wraps to 0.
            int idx = (from < 0 ? -1 : from) + i;
            idx = ((idx % SEATS) + SEATS) % SEATS;
            if (seats[idx].inHand) return idx;
        }
        return -1;
    }

    /** Next seat that can still ACT (in hand, not folded, not all-in) after {@code from}. */
    private int nextToAct(int from) {
        for (int i = 1; i <= SEATS; i++) {
            int idx = (from + i) % SEATS;
            if (seats[idx].canAct()) return idx;
        }
        return -1;
    }

    // --- action ---

    /** Player entry point; resolves the seat and routes to {@link #act(int, int, ServerLevel)}. */
    public boolean act(Player player, int action) {
        int s = seatOf(player.getUUID());
        if (s < 0 || s != actorSeat || !inBettingPhase()) return false;
        return act(s, action, level instanceof ServerLevel sl ? sl : null);
    }

    private long pendingRaiseTo = -1;

    /** Raise to an explicit total bet. A {@code target} below the minimum legal
     *  raise is bumped up to it; one past the stack goes all-in. */
    public boolean actRaiseTo(Player player, long target) {
        int s = seatOf(player.getUUID());
        if (s < 0 || s != actorSeat || !inBettingPhase()) return false;
        if (target <= 0) return false;
        // The target is passed through a field because the shared act path takes only an action
        // code. The finally block resets it even if act throws.
        pendingRaiseTo = target;
        try { return act(s, ACT_RAISE_TO, level instanceof ServerLevel sl ? sl : null); }
        finally { pendingRaiseTo = -1; }
    }

    /** The minimum-legal raise-to target for the current actor: {@link #currentBet}
     *  plus the last raise size, but at least one big blind.
     */
    public long minRaiseTo() {
        // With currentBet 200, lastRaiseSize 100 and a big blind of 100, this returns 300.
        return currentBet + Math.max(lastRaiseSize, HighrollerConfig.HOLDEM_BIG_BLIND.get());
    }

    public boolean act(int seatIdx, int action, @Nullable ServerLevel level) {
        if (!inBettingPhase() || seatIdx != actorSeat) return false;
        Seat s = seats[seatIdx];
        if (!s.canAct()) return false;
        long toCall = currentBet - s.roundBet;
        switch (action) {
            case ACT_FOLD -> foldSeat(seatIdx);
            case ACT_CHECK_CALL -> {
                long pay = Math.min(toCall, s.stack);
                s.stack -= pay; s.roundBet += pay;
                // A free check never marks the seat all-in, even though it pays nothing.
                if (s.stack == 0 && pay > 0) s.allIn = true;
                // Only a real check or call sets this bit, which roundComplete requires.
                actedMask |= (1 << seatIdx);
                if (level != null && pay > 0) CasinoSounds.chipClink(level, getBlockPos());
            }
            case ACT_RAISE_MIN, ACT_RAISE_HALF_POT, ACT_RAISE_POT, ACT_ALL_IN, ACT_RAISE_TO -> {
                long minRaiseBy = Math.max(lastRaiseSize, HighrollerConfig.HOLDEM_BIG_BLIND.get());
                // "raiseBy" = the raise INCREMENT above the current bet, not the total.
                long raiseBy;
                switch (action) {
                    case ACT_RAISE_MIN -> raiseBy = minRaiseBy;
                    // The half-pot size counts every wager in play plus the actor's own call. With
                    // potTotal 300 and toCall 100, raiseBy is 200, unless the minimum raise is
                    // larger.
                    case ACT_RAISE_HALF_POT -> raiseBy = Math.max(minRaiseBy, (potTotal() + toCall) / 2);
                    case ACT_RAISE_POT -> raiseBy = Math.max(minRaiseBy, potTotal() + toCall);
                    // The explicit target becomes an increment over currentBet and is floored at
                    // the minimum. With currentBet 200, minRaiseBy 100 and a target of 250,
                    // raiseBy is 100, so the raise goes to 300.
                    case ACT_RAISE_TO -> raiseBy = Math.max(minRaiseBy, pendingRaiseTo - currentBet);
                    // Long.MAX_VALUE marks an all-in, which has no increment of its own.
                    default -> raiseBy = Long.MAX_VALUE; // ALL_IN
                }
                // The all-in sentinel adds 0 here instead of Long.MAX_VALUE so the sum cannot
                // overflow; the next line then snaps raiseTo to the whole stack.
                long raiseTo = currentBet + (raiseBy == Long.MAX_VALUE ? 0 : raiseBy);
                long maxTo = s.roundBet + s.stack; // all-in
                if (raiseBy == Long.MAX_VALUE || raiseTo > maxTo) raiseTo = maxTo;
                // If roundBet plus stack cannot exceed the current bet, the action becomes a call
                // that pays whatever the stack holds.
                if (raiseTo <= currentBet) { // can't even match: degenerate to a call
                    return act(seatIdx, ACT_CHECK_CALL, level);
                }
                long pay = raiseTo - s.roundBet;
                s.stack -= pay; s.roundBet = raiseTo;
                if (s.stack == 0) s.allIn = true;
                long by = raiseTo - currentBet;
                // A raise smaller than the minimum (a short all-in) still sets the new bet, but it
                // neither clears the other seats' acted bits nor changes lastRaiseSize. With
                // currentBet 200, minRaiseBy 100 and an all-in to 250, by is 50, so the next
                // minimum raise is still 100 above 250.
                if (by >= minRaiseBy) { lastRaiseSize = by; actedMask = 0; } // full raise reopens betting
                currentBet = raiseTo;
                actedMask |= (1 << seatIdx);
                if (level != null) CasinoSounds.chipClink(level, getBlockPos());
            }
            default -> { return false; }
        }
        setChanged();
        afterAction(level);
        return true;
    }

    private void foldSeat(int seatIdx) {
        seats[seatIdx].folded = true;
        actedMask |= (1 << seatIdx);
    }

    private void afterAction(@Nullable ServerLevel level) {
        int live = 0, onlyLive = -1;
        for (int i = 0; i < SEATS; i++) if (seats[i].live()) { live++; onlyLive = i; }
        if (live <= 1) { winByFold(onlyLive, level); return; }
        // The round can close with the action pointer anywhere. Otherwise the pointer moves on,
        // and -1 means nobody is left who can act.
        if (roundComplete()) { collectStreet(); advanceStreet(level); return; }
        actorSeat = nextToAct(actorSeat);
        if (actorSeat < 0) { collectStreet(); advanceStreet(level); return; }
        resetActionClock();
    }

    /**
     * Betting round ends when every live, non-all-in seat has voluntarily acted since the last raise AND matched the current bet. This includes the blinds: after everyone calls a
     * raise the action returns to the raiser, who sees nothing new and has nothing
     * left to match round closes. The big blind's preflop OPTION survives because
     * posting the blind doesn't set its {@link #actedMask} bit (only a real action does),
     * so it still gets to act with no raise ahead of it.
     */
    private boolean roundComplete() {
        for (int i = 0; i < SEATS; i++) {
            Seat s = seats[i];
            if (!s.canAct()) continue;
            boolean acted = (actedMask & (1 << i)) != 0;
            // Folded and all-in seats are skipped, so an all-in below currentBet does not hold the
            // round open.
            if (!acted || s.roundBet != currentBet) return false;
        }
        return true;
    }

    /** Move this street's chips into the hand total and reset the street wagers. */
    private void collectStreet() {
        for (Seat s : seats) { s.totalContrib += s.roundBet; s.roundBet = 0; }
        currentBet = 0;
        // Each new street's minimum raise restarts at one big blind.
        lastRaiseSize = HighrollerConfig.HOLDEM_BIG_BLIND.get();
        actedMask = 0;   // fresh street: option is back for everyone
    }

    /** Deal the next street, or run out and show down when betting can't continue. */
    private void advanceStreet(@Nullable ServerLevel level) {
        int canAct = 0;
        for (Seat s : seats) if (s.canAct()) canAct++;
        // With at most one seat able to act, the loop deals every remaining street and ends in
        // showdown, which returns out of the loop.
        boolean runOut = canAct <= 1; // no more betting possible

        do {
            if (phase == PHASE_PREFLOP) {
                community[0] = deck[deckPos++]; community[1] = deck[deckPos++]; community[2] = deck[deckPos++];
                flopSeen = true;
                phase = PHASE_FLOP;
            } else if (phase == PHASE_FLOP) {
                community[3] = deck[deckPos++]; phase = PHASE_TURN;
            } else if (phase == PHASE_TURN) {
                community[4] = deck[deckPos++]; phase = PHASE_RIVER;
            } else { // river completed -> showdown
                showdown(level);
                return;
            }
        } while (runOut); // all-in: keep dealing until showdown

        // After the flop, the first to act is the first seat after the button that can act.
        actorSeat = nextToAct(dealerSeat); // first live seat after the button
        // If nobody after the button can act, this recurses to the next street; each call moves
        // the phase forward, so it ends at showdown.
        if (actorSeat < 0) { advanceStreet(level); return; }
        resetActionClock();
        if (level != null) CasinoSounds.chipClink(level, getBlockPos());
        setChanged();
    }

    private void winByFold(int winnerIdx, @Nullable ServerLevel level) {
        collectStreet();
        long[] contrib = new long[SEATS];
        boolean[] live = new boolean[SEATS];
        for (int i = 0; i < SEATS; i++) { contrib[i] = seats[i].totalContrib; live[i] = (i == winnerIdx); }
        PotManager.Uncalled u = PotManager.uncalled(contrib, live);
        // The uncalled excess goes back to its seat's stack and comes out of the contributions
        // before the pot is summed, so it is never raked.
        if (u != null) { seats[u.seat()].stack += u.amount(); contrib[u.seat()] -= u.amount(); }
        long pot = 0; for (long c : contrib) pot += c;
        // A hand won before the flop pays no rake. Otherwise the rake is floored: a 1,005 pot at 5
        // percent gives 50.
        long rake = flopSeen ? (long) Math.floor(pot * HighrollerConfig.HOLDEM_RAKE_PERCENT.get() / 100.0) : 0;
        long winNet = pot - rake;
        if (winnerIdx >= 0) {
            seats[winnerIdx].stack += winNet; // chips to the stack
            seats[winnerIdx].lastWin = winNet;
            announceWin(level, seats[winnerIdx], winNet, "takes it uncontested");
        }
        finishHand(level);
    }

    private void showdown(@Nullable ServerLevel level) {
        long[] contrib = new long[SEATS];
        boolean[] live = new boolean[SEATS];
        int[] score = new int[SEATS];
        for (int i = 0; i < SEATS; i++) {
            Seat s = seats[i];
            contrib[i] = s.totalContrib;
            live[i] = s.live();
            score[i] = -1;
            if (s.live()) {
                s.revealed = true;
                score[i] = HandEval.evaluate7(new int[] { s.hole0, s.hole1,
                        community[0], community[1], community[2], community[3], community[4] });
            }
        }
        PotManager.Uncalled u = PotManager.uncalled(contrib, live);
        // As with a fold win, the uncalled excess is returned before pots are built, so no side
        // pot is formed from it.
        if (u != null) { seats[u.seat()].stack += u.amount(); contrib[u.seat()] -= u.amount(); }
        List<PotManager.Pot> pots = PotManager.build(contrib, live);
        PotManager.Settlement st = PotManager.settle(pots, score,
                HighrollerConfig.HOLDEM_RAKE_PERCENT.get(), flopSeen);
        for (int i = 0; i < SEATS; i++) {
            long w = st.wins()[i];
            if (w > 0) {
                seats[i].stack += w;
                seats[i].lastWin = w;
                if (level != null) {
                    Player pl = level.getPlayerByUUID(seats[i].player);
                    if (pl != null) CasinoAdvancements.grant(pl, CasinoAdvancements.HOLDEM_WIN);
                    announceWin(level, seats[i], w, HandEval.CATEGORY_NAMES[HandEval.category(score[i])].toLowerCase());
                }
            }
        }
        if (level != null) CasinoSounds.winBig(level, getBlockPos(), 0);
        finishHand(level);
    }

    private void announceWin(@Nullable ServerLevel level, Seat s, long net, String how) {
        if (level == null) return;
        Player p = level.getPlayerByUUID(s.player);
        if (p != null) p.displayClientMessage(Component.literal("You win $" + String.format("%,d", net) + " - " + how + ".").withStyle(ChatFormatting.GOLD), false);
        // Only pots of 10,000 or more are announced to the whole server.
        if (net >= 10_000) {
            level.getServer().getPlayerList().broadcastSystemMessage(
                    Component.literal(s.name + " drags a $" + String.format("%,d", net)
                            + " pot at the hold'em table - " + how + "!").withStyle(ChatFormatting.GOLD), false);
        }
    }

    private void finishHand(@Nullable ServerLevel level) {
        // Clear per-hand contribution trackers; player stacks were mutated directly.
        for (Seat s : seats) { s.totalContrib = 0; s.roundBet = 0; }
        currentBet = 0;
        actorSeat = -1;
        phase = PHASE_RESULT;
        ticksLeft = RESULT_TICKS;
        setChanged();
    }

    /**
     * Full hand refund: every player gets their {@code totalContrib + roundBet}
     * back into their seat stack.
     */
    public void abortHand() {
        for (Seat s : seats) {
            // Every chip wagered in the hand goes back to the seat that put it in.
            s.stack += s.totalContrib + s.roundBet;
            s.resetForHand();
        }
        for (int i = 0; i < 5; i++) community[i] = -1;
        currentBet = 0;
        actorSeat = -1;
        phase = PHASE_IDLE;
        ticksLeft = 0;
        setChanged();
    }

    /** Idle the hand and cash out every seated player: online players are credited
     *  directly, the rest are owed. Delegates to {@link #abortHand} for the hand
     *  bookkeeping. */
    public void refundAll(ServerLevel level) {
        // Wagers are returned to the stacks first, so the cashout below pays each player's full
        // balance.
        abortHand();
        for (int i = 0; i < SEATS; i++) {
            Seat s = seats[i];
            if (!s.occupied() || s.stack <= 0) continue;
            Player p = level.getPlayerByUUID(s.player);
            if (p != null) Highroller.WALLET.credit(p, s.stack);
            else owed.add(s.player, s.stack);
            s.stack = 0;
        }
        // Owed amounts, including ones just queued, are paid to anyone online now.
        owed.payWhereSeen(level, "The hold'em table");
    }

    // --- persistence ---

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Persist the seated crew, including chips wagered in the current hand.
        ListTag list = new ListTag();
        for (int i = 0; i < SEATS; i++) {
            Seat s = seats[i];
            if (!s.occupied()) continue;
            CompoundTag t = new CompoundTag();
            t.putInt("Idx", i);
            t.putUUID("Player", s.player);
            t.putString("Name", s.name);
            t.putLong("Stack", s.stack);
            // This value is folded back into the stack on load, as is Contrib.
            t.putLong("RoundBet", s.roundBet);   // folded back into the stack on load
            t.putLong("Contrib", s.totalContrib);
            list.add(t);
        }
        tag.put("Seats", list);
        tag.putInt("Dealer", dealerSeat);
        owed.save(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        for (Seat s : seats) { s.player = null; s.name = ""; s.stack = 0; s.resetForHand(); }
        // Type 10 is the NBT compound tag type, so each entry is a CompoundTag.
        for (Tag raw : tag.getList("Seats", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) raw;
            int idx = t.getInt("Idx");
            // An entry with an out-of-range index is dropped.
            if (idx < 0 || idx >= SEATS) continue;
            Seat s = seats[idx];
            s.player = t.getUUID("Player");
            s.name = t.getString("Name");
            // A hand in progress when saved is refunded here. Chips in the current street and in
            // the whole hand are added back to the stack.
            s.stack = t.getLong("Stack") + t.getLong("RoundBet") + t.getLong("Contrib");
        }
        dealerSeat = tag.getInt("Dealer");
        owed.load(tag);
        // Any in-progress hand was refunded into the seat stacks above, so the
        // table comes back idle.
        phase = PHASE_IDLE;
        actorSeat = -1;
        currentBet = 0;
    }

    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            // Flag 3 re-renders the block and sends the new state to clients, which request
            // getUpdatePacket.
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    // Client sync.

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    // MenuProvider.

    @Override
    public Component getDisplayName() { return Component.translatable("block.highroller.holdem_table"); }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new HoldemMenu(containerId, inventory, this);
    }
}
