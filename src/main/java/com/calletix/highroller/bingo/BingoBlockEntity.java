/*
 * Runs one shared bingo game per block: players buy a 5x5 card with wallet money, a countdown
 * opens play, and numbers from a pre-shuffled order are called on a timer until a card completes a
 * line. buyCard fills the cards, names and paid maps keyed by player UUID. serverTick drives the
 * phase machine through startPlaying, callNext, callNumber and refundCards, and both the cancel
 * path and the win path end in resetAll. Payouts and refunds go straight to online players or into
 * the owed ledger, which serverTick retries every 20 game ticks. All of this state round-trips
 * through saveAdditional and loadAdditional, and BingoMenu reads it through the accessors.
 */
package com.calletix.highroller.bingo;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlockEntities;
import com.calletix.highroller.econ.OwedLedger;
import com.calletix.highroller.quest.CasinoAdvancements;
import com.calletix.highroller.sound.CasinoSounds;

import java.util.ArrayList;
import java.util.Arrays;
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Bingo hall. One shared game, many cards.
 *
 * State machine (all server-side, serialised):
 *  - IDLE: no cards. First buy opens a selling window.
 *  - SELLING: cards accepted; the timer counts down to the first call.
 *  - PLAYING: numbers draw on a fixed beat; winnings for offline players are owed
 *    and paid when they are next seen.
 *
 * Draw order is a shuffle of 1..75 chosen when play starts. Pot pays out minus the rake.
 * Split pots pay every holder the same amount.
 */
public class BingoBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * These values are stored in phase, saved as a plain int and sent to the menu unchanged, so
     * renumbering them breaks saved halls and the client view.
     */
    public static final int PHASE_IDLE = 0, PHASE_SELLING = 1, PHASE_PLAYING = 2;
    public static final int NUMBERS = 75;
    /**
     * Cards are stored row-major with index row*5+col, so 12 is row 2, column 2, the centre cell.
     */
    public static final int FREE_INDEX = 12;

    /**
     * cards, names and paid always share the same keys, because buyCard inserts into all three and
     * resetAll clears all three. Insertion order is purchase order, so winners are announced and
     * saved in the order the cards were bought.
     */
    private final Map<UUID, int[]> cards = new LinkedHashMap<>();
    private final Map<UUID, String> names = new LinkedHashMap<>();
    private final Map<UUID, Long> paid = new LinkedHashMap<>();
    /**
     * Holds payouts and refunds for players who were not found in the level when the money was
     * due.
     */
    private final OwedLedger owed = new OwedLedger();

    /**
     * Size 76 lets a called number index the array directly; slot 0 is never set by a real call.
     */
    private final boolean[] drawn = new boolean[NUMBERS + 1];   // 1..75
    /**
     * Empty outside PLAYING; drawIndex is the position of the next number to call.
     */
    private int[] drawOrder = new int[0];
    private int drawIndex = 0;

    private int phase = PHASE_IDLE;
    /**
     * Counts down to the first call while SELLING and to the next call while PLAYING.
     */
    private int ticksLeft = 0;
    /**
     * 0 until a number is called; resetAll leaves it, so the last call stays visible after a game
     * ends.
     */
    private int lastCall = 0;
    /**
     * resetAll does not clear this; it is zeroed only when a new selling window opens.
     */
    private long lastWinAmount = 0;   // last per-winner payout

    public BingoBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BINGO_HALL.get(), pos, state);
    }

    // ---- buying ------------------------------------------------------------

    /** Random 5x5: column ranges 1-15 / 16-30 / 31-45 / 46-60 / 61-75, free centre. */
    public static int[] generateCard(RandomSource random) {
        int[] card = new int[25];
        for (int col = 0; col < 5; col++) {
            int[] pool = new int[15];
            for (int i = 0; i < 15; i++) pool[i] = col * 15 + i + 1;
            // A partial Fisher-Yates shuffle gives five distinct values per column. Swapping
            // pool[i] with a random j in i..14 takes each pick from the values not yet used. For
            // column 2 the pool is 31..45, and pick i lands in row i.
            for (int i = 0; i < 5; i++) {
                int j = i + random.nextInt(15 - i);
                int t = pool[i]; pool[i] = pool[j]; pool[j] = t;
                card[i * 5 + col] = pool[i];
            }
        }
        // 0 is never a called number, and lineDone treats it as marked, which makes the centre a
        // free cell.
        card[FREE_INDEX] = 0;   // free space
        return card;
    }

    /**
     * Returns true only when a card was bought. All checks and the debit come before any map is
     * touched, so a refused or unpaid purchase leaves the game unchanged.
     */
    public boolean buyCard(Player player) {
        if (phase == PHASE_PLAYING) return false;
        if (!HighrollerConfig.BINGO_ENABLED.get()) return false;
        UUID id = player.getUUID();
        if (cards.containsKey(id)) {
            player.displayClientMessage(Component.literal(
                "One card each - yours is already in play.").withStyle(ChatFormatting.RED), true);
            return false;
        }
        long price = HighrollerConfig.BINGO_CARD_PRICE.get();
        if (!Highroller.WALLET.debit(player, price)) {
            player.displayClientMessage(Component.literal("You can't cover the $"
                + String.format("%,d", price) + " card.").withStyle(ChatFormatting.RED), true);
            return false;
        }
        // With no level, a fresh random source is used instead of the level's.
        RandomSource random = level != null ? level.getRandom()
            : RandomSource.create();
        cards.put(id, generateCard(random));
        names.put(id, player.getName().getString());
        paid.put(id, price);
        // Only the first card starts the timer: BINGO_SELLING_SECONDS*20 ticks, for example 30
        // seconds gives 600. Later buys do not extend it.
        if (phase == PHASE_IDLE) {
            phase = PHASE_SELLING;
            ticksLeft = HighrollerConfig.BINGO_SELLING_SECONDS.get() * 20;
            lastWinAmount = 0;
        }
        if (level instanceof ServerLevel sl) CasinoSounds.chipClink(sl, getBlockPos());
        setChanged();
        return true;
    }

    // ---- ticking -----------------------------------------------------------

    public void serverTick(ServerLevel level) {
        // Retries owed money once every 20 game ticks, and marks the block dirty only when
        // payWhereSeen returns true.
        if (!owed.isEmpty() && level.getGameTime() % 20 == 0
                && owed.payWhereSeen(level, "The bingo hall")) setChanged();

        if (phase == PHASE_SELLING) {
            if (--ticksLeft <= 0) {
                // Refunds must run before resetAll, because resetAll empties paid, which holds the
                // amounts to return.
                if (cards.size() < 2) {
                    // fewer than two cards: refund and reset
                    refundCards(level);
                    level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                        "Bingo night needs at least two cards - refunded, try again.")
                        .withStyle(ChatFormatting.GOLD), false);
                    resetAll();
                } else {
                    startPlaying(level);
                }
            } else if (level.getGameTime() % 20 == 0) {
                setChanged();
            }
        } else if (phase == PHASE_PLAYING) {
            if (--ticksLeft <= 0) {
                callNext(level);
                // The timer is reloaded after every call, so numbers come every
                // BINGO_DRAW_SECONDS*20 ticks.
                ticksLeft = HighrollerConfig.BINGO_DRAW_SECONDS.get() * 20;
            }
        }
    }

    public void startPlaying(ServerLevel level) {
        drawOrder = new int[NUMBERS];
        for (int i = 0; i < NUMBERS; i++) drawOrder[i] = i + 1;
        // Fisher-Yates shuffle
        for (int i = NUMBERS - 1; i > 0; i--) {
            int j = level.getRandom().nextInt(i + 1);
            int t = drawOrder[i]; drawOrder[i] = drawOrder[j]; drawOrder[j] = t;
        }
        drawIndex = 0;
        // Clears the previous game's marks so that hasBingo sees only this game's calls.
        Arrays.fill(drawn, false);
        lastCall = 0;
        phase = PHASE_PLAYING;
        ticksLeft = HighrollerConfig.BINGO_DRAW_SECONDS.get() * 20;
        level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
            "BINGO NIGHT is on - " + cards.size() + " cards, $" + String.format("%,d", pot())
            + " pot. Numbers are rolling!").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        CasinoSounds.drumroll(level, getBlockPos(), 0, 20);
        setChanged();
    }

    private void callNext(ServerLevel level) {
        // Stops calling once all 75 numbers are used.
        if (drawIndex >= drawOrder.length) return;
        callNumber(level, drawOrder[drawIndex++]);
    }

    /** Marks one number as called and pays every card that completes a line. */
    public void callNumber(ServerLevel level, int number) {
        // number must lie in 0..75; any other value throws ArrayIndexOutOfBoundsException.
        drawn[number] = true;
        lastCall = number;
        // Pitch rises with the last digit, 0.9 + (number % 10) * 0.05, so 47 plays at 1.25.
        level.playSound(null, getBlockPos(), SoundEvents.NOTE_BLOCK_BELL.value(),
            SoundSource.BLOCKS, 0.8f, 0.9f + (number % 10) * 0.05f);
        setChanged();

        // bingo check per card
        List<UUID> winners = new ArrayList<>();
        // Every card is checked after each call, so several cards can win on the same number and
        // split the pot.
        for (Map.Entry<UUID, int[]> e : cards.entrySet()) {
            if (hasBingo(e.getValue())) winners.add(e.getKey());
        }
        if (winners.isEmpty()) return;

        long pot = pot();
        // For example, pot 1000 with a 5.5 percent rake gives floor(55.0) = 55, so pay is 945. Two
        // winners get 945/2 = 472 each, and the leftover 1 goes to nobody.
        long pay = pot - (long) Math.floor(pot * HighrollerConfig.BINGO_RAKE_PERCENT.get() / 100.0);
        long each = pay / winners.size();
        StringBuilder who = new StringBuilder();
        for (UUID w : winners) {
            Player p = level.getPlayerByUUID(w);
            // Online winners are credited now and granted the advancement; offline winners are
            // recorded in owed.
            if (p != null) { Highroller.WALLET.credit(p, each); CasinoAdvancements.grant(p, CasinoAdvancements.BINGO_WIN); }
            else owed.add(w, each);
            if (who.length() > 0) who.append(" and ");
            who.append(names.getOrDefault(w, "somebody"));
        }
        lastWinAmount = each;
        // The message names the total pay, not the per-winner share kept in lastWinAmount.
        level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
            "BINGO! " + who + (winners.size() > 1 ? " split" : " takes") + " $"
            + String.format("%,d", pay) + " on " + callLabel(number) + "!")
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        CasinoSounds.jackpot(level, getBlockPos(), 0);
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
            getBlockPos().getX() + 0.5, getBlockPos().getY() + 1.2,
            getBlockPos().getZ() + 0.5, 50, 0.6, 0.6, 0.6, 0.2);
        // A win ends the game at once: cards and draw state are cleared and the phase returns to
        // IDLE.
        resetAll();
    }

    /** Standard full check: 5 rows, 5 columns, both diagonals. */
    public boolean hasBingo(int[] card) {
        // Rows start at r*5 with step 1, and columns start at r with step 5. The diagonals are
        // 0,6,12,18,24 and 4,8,12,16,20. The result depends on this hall's drawn flags.
        for (int r = 0; r < 5; r++) {
            if (lineDone(card, r * 5, 1) || lineDone(card, r, 5)) return true;
        }
        return lineDone(card, 0, 6) || lineDone(card, 4, 4);
    }

    private boolean lineDone(int[] card, int start, int step) {
        for (int i = 0; i < 5; i++) {
            int v = card[start + i * step];
            // A 0 cell counts as marked, so the centre never blocks a line.
            if (v != 0 && !drawn[v]) return false;
        }
        return true;
    }

    public static String callLabel(int number) {
        String letters = "BINGO";
        // The letter comes from (number-1)/15: 47 gives 46/15 = 3, which is 'G', so the label is
        // G-47. Only 1..75 map to a letter.
        return letters.charAt((number - 1) / 15) + "-" + number;
    }

    // ---- refunds / reset ---------------------------------------------------

    private void refundCards(ServerLevel level) {
        // Returns each player's recorded price without clearing the maps; callers reset
        // afterwards.
        for (Map.Entry<UUID, Long> e : paid.entrySet()) {
            Player p = level.getPlayerByUUID(e.getKey());
            if (p != null) Highroller.WALLET.credit(p, e.getValue());
            else owed.add(e.getKey(), e.getValue());
        }
    }

    /** Refunds any cards in play, resets the game and pays what is owed to players who are online. */
    public void refundAll(ServerLevel level) {
        // An IDLE hall holds no cards, so only the other phases refund. Owed money is then paid to
        // anyone online.
        if (phase != PHASE_IDLE) refundCards(level);
        resetAll();
        owed.payWhereSeen(level, "The bingo hall");
    }

    /**
     * lastCall, lastWinAmount and the owed ledger are left untouched, so the display and debts
     * survive the reset.
     */
    private void resetAll() {
        cards.clear(); names.clear(); paid.clear();
        drawOrder = new int[0]; drawIndex = 0;
        Arrays.fill(drawn, false);
        phase = PHASE_IDLE; ticksLeft = 0;
        setChanged();
    }

    // ---- accessors ---------------------------------------------------------

    public int phase() { return phase; }
    public int ticksLeft() { return ticksLeft; }
    public int playerCount() { return cards.size(); }
    public int lastCall() { return lastCall; }
    public long lastWinAmount() { return lastWinAmount; }
    public int callCount() {
        int c = 0;
        // Counts the flags rather than using drawIndex, so numbers marked through direct
        // callNumber calls are included.
        for (int i = 1; i <= NUMBERS; i++) if (drawn[i]) c++;
        return c;
    }
    public boolean isDrawn(int number) { return number >= 1 && number <= NUMBERS && drawn[number]; }
    @Nullable public int[] cardOf(UUID player) { return cards.get(player); }
    public long pot() {
        // The sum of what current card holders paid; it is 0 after a reset.
        long total = 0;
        for (long v : paid.values()) total += v;
        return total;
    }

    // ---- persistence -------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag cardList = new ListTag();
        // Each card is saved with its holder, name and price, which keeps the three maps aligned
        // on load.
        for (Map.Entry<UUID, int[]> e : cards.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Player", e.getKey());
            t.putIntArray("Card", e.getValue());
            t.putString("Name", names.getOrDefault(e.getKey(), ""));
            t.putLong("Paid", paid.getOrDefault(e.getKey(), 0L));
            cardList.add(t);
        }
        tag.put("Cards", cardList);
        owed.save(tag);
        tag.putIntArray("DrawOrder", drawOrder);
        tag.putInt("DrawIndex", drawIndex);
        // The 76 drawn flags are stored as one byte each, with index 0 included.
        byte[] d = new byte[NUMBERS + 1];
        for (int i = 0; i <= NUMBERS; i++) d[i] = (byte) (drawn[i] ? 1 : 0);
        tag.putByteArray("Drawn", d);
        tag.putInt("Phase", phase);
        tag.putInt("TicksLeft", ticksLeft);
        tag.putInt("LastCall", lastCall);
        tag.putLong("LastWin", lastWinAmount);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The maps are cleared first, so a load onto an existing entity does not merge with stale
        // cards.
        cards.clear(); names.clear(); paid.clear();
        for (Tag t : tag.getList("Cards", Tag.TAG_COMPOUND)) {
            CompoundTag ct = (CompoundTag) t;
            UUID id = ct.getUUID("Player");
            cards.put(id, ct.getIntArray("Card"));
            names.put(id, ct.getString("Name"));
            paid.put(id, ct.getLong("Paid"));
        }
        owed.load(tag);
        drawOrder = tag.getIntArray("DrawOrder");
        drawIndex = tag.getInt("DrawIndex");
        byte[] d = tag.getByteArray("Drawn");
        Arrays.fill(drawn, false);
        // Copies only as many flags as both arrays hold, so a missing or short Drawn tag leaves
        // the rest false.
        for (int i = 0; i < Math.min(d.length, drawn.length); i++) drawn[i] = d[i] != 0;
        phase = tag.getInt("Phase");
        ticksLeft = tag.getInt("TicksLeft");
        lastCall = tag.getInt("LastCall");
        lastWinAmount = tag.getLong("LastWin");
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.highroller.bingo_hall");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new BingoMenu(id, inv, this);
    }
}
