/*
 * Runs a timed lottery on a block. buyTickets debits the buyer's wallet and records their ticket
 * count, amount paid and display name in three insertion-ordered maps keyed by UUID, and the first
 * sale of a cycle arms a countdown. serverTick decrements that countdown, beeps through the last
 * ten seconds and calls draw at zero, which picks a random ticket index for drawWith. drawWith
 * maps the index to a holder by walking the ticket map in order, pays the prize or records it as
 * owed, then clears all three maps. The pot is recomputed from the amounts paid rather than
 * stored, and the maps, ledger, countdown and last payout are persisted to NBT.
 */
package com.calletix.highroller.lottery;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlockEntities;
import com.calletix.highroller.econ.OwedLedger;
import com.calletix.highroller.quest.CasinoAdvancements;
import com.calletix.highroller.sound.CasinoSounds;

import java.util.LinkedHashMap;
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
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A server lottery. Tickets are a flat price; every ticket sold goes into one
 * pot. When the timer runs out a ticket is drawn at random and its holder wins
 * the whole pot less the rake. A winner who is offline is owed instead.
 */
public class LotteryBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Tickets held per player this draw. Insertion order decides which ticket indices belong to
     * whom in drawWith, and merge keeps a player at their first-purchase position however many
     * times they buy.
     */
    private final Map<UUID, Integer> tickets = new LinkedHashMap<>();
    /**
     * Money each player actually paid this draw. The pot is the sum of these, and refunds use
     * these amounts rather than count times the current price, so a price change mid-draw still
     * refunds what was charged.
     */
    private final Map<UUID, Long> paid = new LinkedHashMap<>();
    /**
     * Name last seen for each buyer, kept so the broadcast can still name a winner who is offline
     * at the draw.
     */
    private final Map<UUID, String> names = new LinkedHashMap<>();
    /**
     * Prizes and refunds for players who were offline when they came due; serverTick settles them
     * once a second.
     */
    private final OwedLedger owed = new OwedLedger();

    /**
     * Countdown in game ticks, at 20 per second; zero means no draw is running.
     */
    private int ticksLeft = 0;
    /** Last draw's payout, shown on the terminal. */
    private long lastWinAmount = 0;

    public LotteryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LOTTERY_TERMINAL.get(), pos, state);
    }

    /** Buy tickets, up to the configured cap per draw. Selling one starts the clock. */
    public boolean buyTickets(Player player, int count) {
        // A disabled lottery or a non-positive count is rejected before any money moves.
        if (count <= 0 || !HighrollerConfig.LOTTERY_ENABLED.get()) return false;
        UUID id = player.getUUID();
        int max = HighrollerConfig.LOTTERY_MAX_TICKETS.get();
        // The cap covers tickets already held this draw: with a cap of 10 and 7 held, a buy of 3
        // passes and a buy of 4 is refused.
        if (tickets.getOrDefault(id, 0) + count > max) {
            player.displayClientMessage(Component
                    .literal("The house caps you at " + max + " tickets per draw.")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // Widened to long before multiplying so a large price times count cannot overflow int;
        // price 100 for 5 tickets gives 500.
        long price = (long) HighrollerConfig.LOTTERY_TICKET_PRICE.get() * count;
        // The debit comes after the cap check, so a refused buy is never charged, and when the
        // debit fails nothing is recorded.
        if (!Highroller.WALLET.debit(player, price)) {
            player.displayClientMessage(Component
                    .literal("You can't cover " + String.format("$%,d", price) + " in tickets.")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        tickets.merge(id, count, Integer::sum);
        paid.merge(id, price, Long::sum);
        names.put(id, player.getName().getString());

        // Only the first sale of a cycle starts the clock; later buys do not extend it. Five
        // configured minutes gives 5 * 60 * 20 = 6000 ticks.
        if (ticksLeft <= 0) {
            ticksLeft = HighrollerConfig.LOTTERY_DRAW_MINUTES.get() * 60 * 20;
        }
        if (level instanceof ServerLevel serverLevel) {
            CasinoSounds.chipClink(serverLevel, getBlockPos());
        }
        setChanged();
        return true;
    }

    // --- derived views ------------------------------------------------------

    public long pot() {
        long total = 0;
        for (long p : paid.values()) total += p;
        return total;
    }

    public int totalTickets() {
        int total = 0;
        for (int n : tickets.values()) total += n;
        return total;
    }

    public int ticketsOf(UUID player) { return tickets.getOrDefault(player, 0); }

    public int ticksLeft() { return ticksLeft; }

    public long lastWinAmount() { return lastWinAmount; }

    /** What the winner would take right now, for the UI. */
    public long winnerTakes() {
        long pot = pot();
        // The rake is rounded down, so the winner keeps any fraction: a 1,234 pot at 5% rake takes
        // floor(61.7) = 61, leaving 1,173. An empty pot yields 0.
        return pot - (long) Math.floor(pot * HighrollerConfig.LOTTERY_RAKE_PERCENT.get() / 100.0);
    }

    // --- ticking ------------------------------------------------------------

    public void serverTick(ServerLevel level) {
        // Once a second, settle owed winnings for winners who are online.
        if (!owed.isEmpty() && level.getGameTime() % 20 == 0) {
            // Marks the entity dirty only when payWhereSeen returns true. This settlement runs
            // even when no draw is in progress.
            if (owed.payWhereSeen(level, "The lottery")) setChanged();
        }

        // No draw running, so there is nothing to count down.
        if (ticksLeft <= 0) return;
        ticksLeft--;

        // Count the last ten seconds down out loud.
        if (ticksLeft > 0 && ticksLeft <= 200 && ticksLeft % 20 == 0) {
            // Beeps at 200, 180, ... 20 ticks left, ten in all; pitch climbs 0.004 per tick into
            // the window, from 1.0 at 200 ticks left to 1.72 at 20.
            level.playSound(null, getBlockPos(), SoundEvents.NOTE_BLOCK_HAT.value(),
                    SoundSource.BLOCKS, 0.5f, 1.0f + (200 - ticksLeft) * 0.004f);
        }

        // The draw fires on exactly the tick the counter reaches zero.
        if (ticksLeft == 0) draw(level);
        // Marks the entity dirty once a second rather than every tick.
        if (level.getGameTime() % 20 == 0) setChanged();
    }

    /** Draw a winning ticket. One winner takes the whole pot less the rake. */
    private void draw(ServerLevel level) {
        int total = totalTickets();
        // With no tickets sold nothing is drawn; ticksLeft is already zero, so the terminal just
        // goes idle.
        if (total <= 0) return;
        // nextInt(total) returns 0..total-1, giving every ticket the same chance.
        drawWith(level, level.random.nextInt(total));
    }

    /**
     * Draw with a chosen winning ticket instead of a random one.
     */
    public void drawWith(ServerLevel level, int winningTicket) {
        // Both figures read the paid map, so they are taken before the maps are cleared below.
        long pot = pot();
        long prize = winnerTakes();

        // Find the holder of the winning ticket.
        UUID winner = null;
        // Each holder owns a consecutive run of indices. Subtracting counts in order, the first
        // holder to push the cursor below zero wins: with A holding 3 and B holding 2, index 4
        // goes 4-3=1, then 1-2=-1, so B wins; index 2 stays with A.
        int cursor = winningTicket;
        for (Map.Entry<UUID, Integer> entry : tickets.entrySet()) {
            cursor -= entry.getValue();
            if (cursor < 0) { winner = entry.getKey(); break; }
        }
        // An index at or past the total sold matches no holder, so nothing is paid and the draw
        // state is left as it was.
        if (winner == null) return;

        String winnerName = names.getOrDefault(winner, "somebody");
        // Captured before the maps are cleared so the broadcast can report it.
        int soldTickets = totalTickets();

        Player online = level.getPlayerByUUID(winner);
        // An online winner is credited now and granted the advancement; an offline winner's prize
        // goes to the owed ledger and no advancement is granted here.
        if (online != null) {
            Highroller.WALLET.credit(online, prize);
            CasinoAdvancements.grant(online, CasinoAdvancements.LOTTERY_WIN);
        } else {
            owed.add(winner, prize);
        }

        // Kept after the clear so the screen can show what the last draw paid.
        lastWinAmount = prize;
        tickets.clear();
        paid.clear();
        names.clear();
        // With the clock at zero the next purchase starts a fresh cycle.
        ticksLeft = 0;
        setChanged();

        level.getServer().getPlayerList().broadcastSystemMessage(
                Component
                        .literal(winnerName + " wins the lottery - " + String.format("$%,d", prize)
                                + " from a " + String.format("%,d", soldTickets) + "-ticket, "
                                + String.format("$%,d", pot) + " pot!")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                false);

        BlockPos pos = getBlockPos();
        CasinoSounds.drumroll(level, pos, 0, 20);
        CasinoSounds.jackpot(level, pos, 22);
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5, 60, 0.6, 0.6, 0.6, 0.25);
    }

    /**
     * Refund every open ticket (offline holders' to the owed ledger) and clear the draw.
     */
    public void refundAll(ServerLevel level) {
        // Refunds what each player paid; offline players' refunds go to the owed ledger instead.
        for (Map.Entry<UUID, Long> entry : paid.entrySet()) {
            Player player = level.getPlayerByUUID(entry.getKey());
            if (player != null) Highroller.WALLET.credit(player, entry.getValue());
            else owed.add(entry.getKey(), entry.getValue());
        }
        tickets.clear();
        paid.clear();
        names.clear();
        ticksLeft = 0;
        // Gives the ledger a settlement pass right away instead of waiting for the next
        // once-a-second check in serverTick.
        owed.payWhereSeen(level, "The lottery");
        setChanged();
    }

    // --- persistence --------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        // One compound per ticket holder joins all three maps by UUID. The list follows the ticket
        // map's order, so after a reload the same indices belong to the same players.
        for (Map.Entry<UUID, Integer> entry : tickets.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Player", entry.getKey());
            t.putInt("Count", entry.getValue());
            t.putLong("Paid", paid.getOrDefault(entry.getKey(), 0L));
            t.putString("Name", names.getOrDefault(entry.getKey(), ""));
            list.add(t);
        }
        tag.put("Tickets", list);
        owed.save(tag);
        tag.putInt("TicksLeft", ticksLeft);
        tag.putLong("LastWin", lastWinAmount);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Cleared first so loading over a live entity replaces its entries instead of merging with
        // stale ones.
        tickets.clear(); paid.clear(); names.clear();
        for (Tag raw : tag.getList("Tickets", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) raw;
            UUID id = t.getUUID("Player");
            tickets.put(id, t.getInt("Count"));
            paid.put(id, t.getLong("Paid"));
            names.put(id, t.getString("Name"));
        }
        owed.load(tag);
        // The saved countdown is restored, so a draw in progress resumes after a reload.
        ticksLeft = tag.getInt("TicksLeft");
        lastWinAmount = tag.getLong("LastWin");
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.highroller.lottery_terminal");
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu keeps a direct reference to this entity for reading state and forwarding
        // purchases.
        return new LotteryMenu(containerId, inventory, this);
    }
}
