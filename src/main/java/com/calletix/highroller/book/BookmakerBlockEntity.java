/*
 * Holds one betting market per stand, moving through NONE, OPEN, LOCKED and SETTLED, and back to
 * NONE through void or clear. openMarket fills the question and outcomes; placeBet debits the
 * wallet and appends a Bet; settle pays winners through Parimutuel or refunds everyone; voidMarket
 * refunds. Pool and stake totals are recomputed from the bets list on each call rather than
 * stored. Payouts for players not found in the level go into an OwedLedger, which the server tick
 * retries every 20 game ticks and which is saved with the rest. Most changes end in sync(), which
 * saves and sends the full tag to clients for the menu.
 */
package com.calletix.highroller.book;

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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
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
 * A bookmaker's stand - the block entity belongs to its owner. It holds one
 * parimutuel market at a time: stakes leave the bettor's wallet the moment
 * they bet; a settle splits the staked pool among the winning side, minus the
 * rake; void and nobody-backed paths refund every stake.
 */
public class BookmakerBlockEntity extends BlockEntity implements MenuProvider {

    /** Market phases. */
    public static final int PHASE_NONE = 0;
    /**
     * Phases are saved as raw ints under "Phase", so these values must stay stable across saves.
     */
    public static final int PHASE_OPEN = 1;
    public static final int PHASE_LOCKED = 2;
    public static final int PHASE_SETTLED = 3;

    /**
     * openMarket enforces the outcome count by refusing the book, but it only truncates over-long
     * text.
     */
    public static final int MAX_OUTCOMES = 6;
    public static final int MAX_QUESTION_LENGTH = 100;
    public static final int MAX_OUTCOME_LENGTH = 24;

    /** One stake on one outcome. */
    public record Bet(UUID player, String name, int outcome, long amount) {}

    @Nullable
    private UUID owner;
    /**
     * Stays empty until an owner is set; the block's use check treats an empty name as no owner.
     */
    private String ownerName = "";
    private String question = "";
    /**
     * A Bet's outcome is an index into this list, so the list changes only when a market is opened
     * or cleared, never while stakes are live.
     */
    private final List<String> outcomes = new ArrayList<>();
    /**
     * One entry per accepted placeBet; repeat bets by a player are kept separate and summed when
     * needed.
     */
    private final List<Bet> bets = new ArrayList<>();
    /** Payouts and refunds for bettors who weren't online - delivered once they're seen. */
    private final OwedLedger owed = new OwedLedger();
    private int phase = PHASE_NONE;
    /**
     * -1 means no winner; set only by settle and reset by openMarket and clearMarket.
     */
    private int winningOutcome = -1;

    public BookmakerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BOOKMAKER.get(), pos, state);
    }

    // --- ownership ---

    public void setOwner(Player player) {
        this.owner = player.getUUID();
        // The name is cached for messages and is refreshed only when setOwner runs again.
        this.ownerName = player.getName().getString();
        sync();
    }

    public boolean isOperator(Player player) {
        // Players with permission level 2 or higher count as operators on every stand, not only
        // their own.
        return (owner != null && owner.equals(player.getUUID())) || player.hasPermissions(2);
    }

    /**
     * Only the real owner is barred from betting; operators who don't own the stand can still bet.
     */
    public boolean isOwnerBet(Player player) {
        return owner != null && owner.equals(player.getUUID());
    }

    public String ownerName() {
        return ownerName;
    }

    // --- the operator's book ---

    /** Opens (or re-opens) the market from a written book: line one is the question, every line after an outcome. */
    @Nullable
    public String openMarket(Player operator, String newQuestion, List<String> newOutcomes) {
        // A NONE or SETTLED board can be replaced directly, by the owner or an operator; only a
        // market that may hold stakes is refused. Every check runs before any field changes, so a
        // rejected book leaves the current state intact.
        if (owner != null && !isOperator(operator)) {
            return "This is " + ownerName + "'s stand - only they can open a book on it.";
        }
        if (phase == PHASE_OPEN || phase == PHASE_LOCKED) {
            return "This book is live - settle or void it first.";
        }
        if (newQuestion.isBlank()) {
            return "The first line of the book is the question, and it is blank.";
        }
        if (newOutcomes.size() < 2) {
            return "A market needs at least two outcomes - one per line after the question.";
        }
        if (newOutcomes.size() > MAX_OUTCOMES) {
            return "At most " + MAX_OUTCOMES + " outcomes fit on this stand.";
        }
        // The first player to open a book on an unowned stand becomes its owner, after all checks
        // have passed.
        if (owner == null) {
            setOwner(operator);
        }
        // A 150-character question keeps its first 100 characters; outcomes are cut to 24 the same
        // way.
        this.question = newQuestion.length() > MAX_QUESTION_LENGTH
            ? newQuestion.substring(0, MAX_QUESTION_LENGTH) : newQuestion;
        outcomes.clear();
        for (String outcome : newOutcomes) {
            outcomes.add(outcome.length() > MAX_OUTCOME_LENGTH
                ? outcome.substring(0, MAX_OUTCOME_LENGTH) : outcome);
        }
        // Clearing is safe here because NONE and SETTLED boards hold no live stakes: settle and
        // void both empty the list.
        bets.clear();
        winningOutcome = -1;
        phase = PHASE_OPEN;
        sync();
        return null;
    }

    // --- betting ---

    /** Stakes {@code amount} on {@code outcome}; the stake's out of the wallet the moment it's accepted. */
    public boolean placeBet(Player player, int outcome, long amount) {
        // Invalid phase, outcome index or non-positive amount fails silently, with no message.
        if (phase != PHASE_OPEN || outcome < 0 || outcome >= outcomes.size() || amount <= 0) {
            return false;
        }
        if (isOwnerBet(player)) {
            player.displayClientMessage(Component.literal("The bookie doesn't bet his own book.")
                .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // The limit counts the player's stakes on all outcomes: with a limit of 1,000 and 800
        // already staked, a 300 bet is refused and a 200 bet accepted.
        if (stakeOf(player.getUUID()) + amount > HighrollerConfig.BOOKMAKER_MAX_STAKE.get()) {
            player.displayClientMessage(Component.literal("Book limit: at most $"
                    + String.format("%,d", HighrollerConfig.BOOKMAKER_MAX_STAKE.get()) + " staked per market.")
                .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // The wallet is debited before the bet is recorded, so a failed debit leaves no bet
        // behind.
        if (!Highroller.WALLET.debit(player, amount)) {
            player.displayClientMessage(Component.literal("You can't cover that stake.")
                .withStyle(ChatFormatting.RED), true);
            return false;
        }
        bets.add(new Bet(player.getUUID(), player.getName().getString(), outcome, amount));
        if (level instanceof ServerLevel serverLevel) {
            CasinoSounds.chipClink(serverLevel, getBlockPos());
        }
        sync();
        return true;
    }

    /** Stops betting; the book can still be settled or voided. */
    public boolean lock(Player operator) {
        if (!isOperator(operator) || phase != PHASE_OPEN) {
            return false;
        }
        phase = PHASE_LOCKED;
        sync();
        return true;
    }

    /** Closes the book on {@code outcome}: the pool splits among the stakes on it, minus the rake. */
    public boolean settle(ServerLevel level, Player operator, int outcome) {
        if (!isOperator(operator) || (phase != PHASE_OPEN && phase != PHASE_LOCKED)
                || outcome < 0 || outcome >= outcomes.size()) {
            return false;
        }
        // The pool includes stakes on every outcome, so losing stakes fund the winners, and it is
        // read before any bets are cleared.
        long pool = pool();
        // merge sums a player's bets on the winner (50 and 30 become 80); LinkedHashMap keeps
        // first-bet order.
        Map<UUID, Long> winningStakes = new LinkedHashMap<>();
        Map<UUID, String> winnerNames = new LinkedHashMap<>();
        for (Bet bet : bets) {
            if (bet.outcome() == outcome) {
                winningStakes.merge(bet.player(), bet.amount(), Long::sum);
                winnerNames.put(bet.player(), bet.name());
            }
        }
        String label = outcomes.get(outcome);
        String operatorName = operator.getName().getString();
        if (winningStakes.isEmpty()) {
            // Nobody backed it - put every stake back.
            refundBets(level);
            level.getServer().getPlayerList().broadcastSystemMessage(Component
                .literal(operatorName + " settled the book '" + question + "': " + label
                    + ". Nobody backed it - all stakes refunded.")
                .withStyle(ChatFormatting.GOLD), false);
        } else {
            // Takes the whole pool, each winner's combined stake and the configured rake, and
            // returns the amount to pay each player.
            Map<UUID, Long> payouts = Parimutuel.settle(pool, winningStakes,
                HighrollerConfig.BOOKMAKER_RAKE_PERCENT.get());
            for (Map.Entry<UUID, Long> entry : payouts.entrySet()) {
                // getPlayerByUUID looks only in this level, so winners who are offline or in
                // another level are ledgered instead.
                Player winner = level.getPlayerByUUID(entry.getKey());
                if (winner != null) {
                    Highroller.WALLET.credit(winner, entry.getValue());
                    winner.displayClientMessage(Component
                        .literal("'" + label + "' comes in - the book pays you $"
                            + String.format("%,d", entry.getValue()) + ".")
                        .withStyle(ChatFormatting.GOLD), false);
                } else {
                    owed.add(entry.getKey(), entry.getValue());
                }
            }
            // payouts.size() counts distinct winning players, not bets.
            level.getServer().getPlayerList().broadcastSystemMessage(Component
                .literal(operatorName + " settled the book '" + question + "': " + label + ". $"
                    + String.format("%,d", pool) + " pool, " + payouts.size()
                    + (payouts.size() == 1 ? " winner." : " winners."))
                .withStyle(ChatFormatting.GOLD), false);
            CasinoSounds.winBig(level, getBlockPos(), 0);
        }
        // The settled board stays up until the bookie clears it.
        bets.clear();
        winningOutcome = outcome;
        phase = PHASE_SETTLED;
        sync();
        // The advancement is granted for both the paid and the all-refunded outcome.
        CasinoAdvancements.grant(operator, CasinoAdvancements.BOOK_SETTLE);
        return true;
    }

    /** Calls the book off: every stake goes back, no rake. */
    public boolean voidMarket(ServerLevel level, Player operator) {
        if (!isOperator(operator) || (phase != PHASE_OPEN && phase != PHASE_LOCKED)) {
            return false;
        }
        refundBets(level);
        level.getServer().getPlayerList().broadcastSystemMessage(Component
            .literal(operator.getName().getString() + " voided the book '" + question + "' - all stakes refunded.")
            .withStyle(ChatFormatting.GOLD), false);
        // Unlike settle, voiding leaves no settled board; the stand goes straight back to NONE.
        clearMarket();
        return true;
    }

    /** Wipes a SETTLED board so the stand can take the next book. */
    public boolean clearSettled(Player operator) {
        if (!isOperator(operator) || phase != PHASE_SETTLED) {
            return false;
        }
        clearMarket();
        return true;
    }

    /**
     * Keeps the owner and the owed ledger; only the market itself is wiped.
     */
    private void clearMarket() {
        question = "";
        outcomes.clear();
        bets.clear();
        winningOutcome = -1;
        phase = PHASE_NONE;
        sync();
    }

    /** Returns every live stake - wallet-credited if the bettor is online, ledgered otherwise. */
    private void refundBets(ServerLevel level) {
        for (Bet bet : bets) {
            Player player = level.getPlayerByUUID(bet.player());
            if (player != null) {
                Highroller.WALLET.credit(player, bet.amount());
            } else {
                owed.add(bet.player(), bet.amount());
            }
        }
        // Emptying the list makes pool() 0 and stops the same stakes being refunded twice.
        bets.clear();
        sync();
    }

    /** Refunds every live stake when the stand is broken (see {@link com.calletix.highroller.book.BookmakerBlock#onRemove}). */
    public void refundAll(ServerLevel level) {
        // Credits bettors found in this level and ledgers the rest, drops all bets, then makes one
        // more attempt to pay ledger entries to players who are present.
        for (Bet bet : bets) {
            Player player = level.getPlayerByUUID(bet.player());
            if (player != null) {
                Highroller.WALLET.credit(player, bet.amount());
            } else {
                owed.add(bet.player(), bet.amount());
            }
        }
        bets.clear();
        owed.payWhereSeen(level, "The bookmaker");
    }

    public void serverTick(ServerLevel level) {
        // Runs only while something is owed, once per 20 game ticks, and marks the entity dirty
        // only when a payment went out.
        if (!owed.isEmpty() && level.getGameTime() % 20 == 0) {
            if (owed.payWhereSeen(level, "The bookmaker")) {
                setChanged();
            }
        }
    }

    // --- view state (server, and synced for the screen) ---

    public int phase() {
        return phase;
    }

    public String question() {
        return question;
    }

    public List<String> outcomes() {
        // Returns the backing list itself, so it reflects later changes to the market.
        return outcomes;
    }

    public int winningOutcome() {
        return winningOutcome;
    }

    public long pool() {
        // Summed fresh from the bets on each call; it is 0 after a settle, void or refund.
        long total = 0;
        for (Bet bet : bets) {
            total += bet.amount();
        }
        return total;
    }

    public long poolOn(int outcome) {
        long total = 0;
        for (Bet bet : bets) {
            if (bet.outcome() == outcome) {
                total += bet.amount();
            }
        }
        return total;
    }

    /**
     * placeBet uses this cross-outcome total to enforce the per-market stake limit.
     */
    public long stakeOf(UUID player) {
        long total = 0;
        for (Bet bet : bets) {
            if (bet.player().equals(player)) {
                total += bet.amount();
            }
        }
        return total;
    }

    /** What {@code player} has riding on {@code outcome} right now. */
    public long stakeOn(UUID player, int outcome) {
        long total = 0;
        for (Bet bet : bets) {
            if (bet.player().equals(player) && bet.outcome() == outcome) {
                total += bet.amount();
            }
        }
        return total;
    }

    // --- networking + persistence ---

    private void sync() {
        // setChanged schedules the save, and sendBlockUpdated makes the server send
        // getUpdatePacket to nearby clients.
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved state, including bets and the ledger, so the screen reads the same
        // fields the server holds.
        return saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Omitted when there is no owner; loading maps its absence back to null.
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putString("OwnerName", ownerName);
        tag.putString("Question", question);
        // Outcomes are stored in order, so the outcome indices saved in each Bet still match after
        // loading.
        ListTag outcomeList = new ListTag();
        for (String outcome : outcomes) {
            CompoundTag t = new CompoundTag();
            t.putString("Label", outcome);
            outcomeList.add(t);
        }
        tag.put("Outcomes", outcomeList);
        ListTag betList = new ListTag();
        for (Bet bet : bets) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Player", bet.player());
            t.putString("Name", bet.name());
            t.putInt("Outcome", bet.outcome());
            t.putLong("Amount", bet.amount());
            betList.add(t);
        }
        tag.put("Bets", betList);
        // The ledger writes its own entries into the same tag, and load reads them back from it.
        owed.save(tag);
        tag.putInt("Phase", phase);
        tag.putInt("Winning", winningOutcome);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        ownerName = tag.getString("OwnerName");
        question = tag.getString("Question");
        outcomes.clear();
        // getList returns an empty list when the key is missing or of another type, so older tags
        // load with no outcomes.
        for (Tag element : tag.getList("Outcomes", Tag.TAG_COMPOUND)) {
            outcomes.add(((CompoundTag) element).getString("Label"));
        }
        bets.clear();
        for (Tag element : tag.getList("Bets", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) element;
            bets.add(new Bet(t.getUUID("Player"), t.getString("Name"),
                t.getInt("Outcome"), t.getLong("Amount")));
        }
        owed.load(tag);
        phase = tag.getInt("Phase");
        winningOutcome = tag.getInt("Winning");
    }

    // --- menu wiring ---

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.highroller.bookmaker_stand");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu receives this entity directly and reads the market through its view accessors.
        return new BookmakerMenu(containerId, inventory, this);
    }
}
