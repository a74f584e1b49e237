/*
 * Runs one roulette table as a block entity: placeBet and clearBets move money between the wallet
 * and the bet list, serverTick drives the phases, and spinWith settles the list through
 * RouletteGame.settle. The first bet moves the table from idle to betting and starts a countdown.
 * When the countdown runs out, a random number is spun, winners are credited, and the table shows
 * the result for RESULT_TICKS before going back to idle. Payouts to players who can't be found in
 * the level go to an OwedLedger, which serverTick retries once a second. Bets, owed amounts,
 * phase, timer and last number are saved to NBT.
 */
package com.calletix.highroller.roulette;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlockEntities;
import com.calletix.highroller.econ.OwedLedger;
import com.calletix.highroller.quest.CasinoAdvancements;

import java.util.ArrayList;
import java.util.HashMap;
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
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Roulette Table! Idle -> betting (betting-seconds) -> result (5s showing the number that came up).
 * Stakes and winnings go through the wallet; winners who are offline are paid later.
 */
public class RouletteBlockEntity extends BlockEntity implements MenuProvider {
    public static final int PHASE_IDLE = 0;
    public static final int PHASE_BETTING = 1;
    public static final int PHASE_RESULT = 2;
    public static final int RESULT_TICKS = 100; // 5s inspect window for the result

    /**
     * Stakes in this list have already been debited from the wallet. They leave it through
     * settlement in spinWith, through refundAll, or through clearBets.
     */
    private final List<RouletteGame.Bet> bets = new ArrayList<>();
    private final OwedLedger owed = new OwedLedger();
    /**
     * Total return per player from the latest spin, stake included. It is cleared at each spin and
     * is not saved, so it is empty after a reload.
     */
    private final Map<UUID, Long> lastWin = new HashMap<>();
    private int phase = PHASE_IDLE;
    /**
     * Ticks remaining in the current betting or result phase; serverTick ignores it while the
     * table is idle.
     */
    private int ticksLeft = 0;
    /**
     * Set to -1 until the first spin, and also after loading data that lacks the key.
     */
    private int lastNumber = -1;

    public RouletteBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ROULETTE_TABLE.get(), pos, state);
    }

    /** Place a bet. Opens the betting window if idle. Cannot bet during the result phase (the action is decided). */
    public boolean placeBet(Player player, int type, long amount) {
        if (phase == PHASE_RESULT) return false;
        if (type < 0 || type >= RouletteGame.TYPE_COUNT) return false;
        // The cap applies to the player's combined stake across all types. With a cap of 1000 and
        // 700 already down, a further 400 is refused (1100 > 1000) before any money moves.
        if (totalFor(player.getUUID()) + amount > HighrollerConfig.ROULETTE_MAX_STAKE.get()) return false;
        // The debit comes before the bet is recorded, so a failed debit leaves the table
        // unchanged.
        if (!Highroller.WALLET.debit(player, amount)) return false;
        bets.add(new RouletteGame.Bet(player.getUUID(), type, amount));
        // Only the first bet starts the countdown, and later bets do not extend it. Betting
        // seconds times 20 gives the count in ticks.
        if (phase == PHASE_IDLE) {
            phase = PHASE_BETTING;
            ticksLeft = HighrollerConfig.ROULETTE_BETTING_SECONDS.get() * 20;
        }
        setChanged();
        return true;
    }

    /** Pull the player's bets back before the spin. */
    public long clearBets(Player player) {
        // Once the result phase has started the bets are already settled, so there is nothing to
        // return.
        if (phase == PHASE_RESULT) return 0;
        long refund = 0;
        // Walking backwards lets remove(i) shift the later entries without skipping any of them.
        for (int i = bets.size() - 1; i >= 0; i--) {
            if (bets.get(i).player().equals(player.getUUID())) {
                refund += bets.get(i).amount();
                bets.remove(i);
            }
        }
        if (refund > 0) {
            Highroller.WALLET.credit(player, refund);
            setChanged();
        }
        return refund;
    }

    public long totalFor(UUID player) {
        long total = 0;
        for (var b : bets) if (b.player().equals(player)) total += b.amount();
        return total;
    }

    /** Current stake on the side matching {@code type}. */
    public long amountOn(UUID player, int type) {
        long total = 0;
        for (var b : bets) if (b.player().equals(player) && b.type() == type) total += b.amount();
        return total;
    }

    /** Whole-table money in play. */
    public long tablePot() {
        long total = 0;
        for (var b : bets) total += b.amount();
        return total;
    }

    public int phase() { return phase; }
    public int ticksLeft() { return ticksLeft; }
    public int lastNumber() { return lastNumber; }
    public long lastWinFor(UUID player) { return lastWin.getOrDefault(player, 0L); }
    public long owedTo(UUID player) { return owed.owedTo(player); }
    /**
     * Package-private access to the live list, not a copy, so changes to it change the table.
     */
    List<RouletteGame.Bet> bets() { return bets; }

    public void serverTick(ServerLevel level) {
        // Owed payouts are retried every 20 game ticks, and the entity is marked dirty only when
        // payWhereSeen reports a change.
        if (!owed.isEmpty() && level.getGameTime() % 20 == 0 && owed.payWhereSeen(level, "The roulette table")) setChanged();
        if (phase == PHASE_BETTING) {
            ticksLeft--;
            if (ticksLeft <= 0) {
                spin(level);
            } else if (ticksLeft % 20 == 0 && ticksLeft <= 100) {
                level.playSound(null, getBlockPos(), SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.BLOCKS,
                        0.5F, 1.0F + (100 - ticksLeft) * 0.008F);
            }
            setChanged();
        } else if (phase == PHASE_RESULT) {
            ticksLeft--;
            // lastNumber is left set when the table goes back to idle, so the last result stays
            // readable.
            if (ticksLeft <= 0) phase = PHASE_IDLE;
            setChanged();
        }
    }

    private void spin(ServerLevel level) {
        // nextInt(37) yields 0 through 36, which is one value per pocket including the green zero.
        spinWith(level, level.random.nextInt(37));
    }

    /** Settle the table at a known number. {@code spin} is this with a random wheel roll. */
    public void spinWith(ServerLevel level, int number) {
        lastNumber = number;
        lastWin.clear();
        Map<UUID, Long> credits = RouletteGame.settle(bets, number);
        // The pot is read before the bets are cleared, so the sound step can tell an empty table
        // from one where everyone lost.
        long pot = tablePot();
        // Achievement hook: every straight-up winner this spin.
        for (var b : bets) {
            // Straight-up types are the numbers themselves, so a type equal to the number marks a
            // straight winner. Only players found in the level get the advancement.
            if (b.type() <= 36 && b.type() == number) {
                var winner = level.getPlayerByUUID(b.player());
                if (winner != null) CasinoAdvancements.grant(winner, CasinoAdvancements.ROULETTE_STRAIGHT);
            }
        }
        // Each credit is the total return from settle. For example, 100 on straight 17 when 17
        // comes up gives 100 × 36 = 3600.
        for (var e : credits.entrySet()) {
            lastWin.put(e.getKey(), e.getValue());
            Player player = level.getPlayerByUUID(e.getKey());
            if (player != null) {
                Highroller.WALLET.credit(player, e.getValue());
                // The broadcast threshold is compared against the total return, stake included.
                if (e.getValue() >= 10_000) {
                    level.getServer().getPlayerList().broadcastSystemMessage(
                            Component.literal(player.getName().getString() + " won $" + String.format("%,d", e.getValue())
                                    + " on roulette - the ball landed " + numberLabel(number) + "!").withStyle(ChatFormatting.GOLD), false);
                }
            } else {
                // Players not found in this level are paid later from the ledger by serverTick.
                owed.add(e.getKey(), e.getValue());
            }
        }
        // The bets are cleared after settlement so the next round starts empty.
        bets.clear();
        phase = PHASE_RESULT;
        ticksLeft = RESULT_TICKS;
        setChanged();
        BlockPos pos = getBlockPos();
        // The lever click always plays. The level-up sound and particles need at least one winner,
        // and the bass note plays when money was staked but nobody won.
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.8F, 0.6F);
        if (!credits.isEmpty()) {
            level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.9F, 1.2F);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5, 15, 0.5, 0.3, 0.5, 0.05);
        } else if (pot > 0) {
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 0.9F, 0.6F);
        }
    }

    public static String numberLabel(int n) {
        // 0 is the only green pocket; every other number is labelled red or black from
        // RouletteGame's red table.
        if (n == 0) return "GREEN 0";
        return (RouletteGame.isRed(n) ? "red " : "black ") + n;
    }

    /** Refund every bet (offline players' to the owed ledger), clear the table and pay out what is owed where possible. */
    public void refundAll(ServerLevel level) {
        // Each stake comes back in full with no winnings, and the phase and timer are left as they
        // are.
        for (var b : bets) {
            Player player = level.getPlayerByUUID(b.player());
            if (player != null) Highroller.WALLET.credit(player, b.amount());
            else owed.add(b.player(), b.amount());
        }
        bets.clear();
        // Tries the owed ledger at once instead of waiting for the next once-a-second retry in
        // serverTick.
        owed.payWhereSeen(level, "The roulette table");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Each bet is saved as a compound with Player, Type and Amount, matching what
        // loadAdditional reads.
        ListTag list = new ListTag();
        for (var b : bets) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Player", b.player());
            t.putInt("Type", b.type());
            t.putLong("Amount", b.amount());
            list.add(t);
        }
        tag.put("Bets", list);
        owed.save(tag);
        tag.putInt("Phase", phase);
        tag.putInt("TicksLeft", ticksLeft);
        tag.putInt("LastNumber", lastNumber);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing first keeps a reload from adding to bets already held in memory.
        bets.clear();
        for (Tag t : tag.getList("Bets", Tag.TAG_COMPOUND)) {
            CompoundTag ct = (CompoundTag) t;
            bets.add(new RouletteGame.Bet(ct.getUUID("Player"), ct.getInt("Type"), ct.getLong("Amount")));
        }
        owed.load(tag);
        // Missing keys read as 0, so data without a phase loads as idle with no timer.
        phase = tag.getInt("Phase");
        ticksLeft = tag.getInt("TicksLeft");
        lastNumber = tag.contains("LastNumber") ? tag.getInt("LastNumber") : -1;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.highroller.roulette_table");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu is given this entity itself rather than a snapshot.
        return new RouletteMenu(containerId, inventory, this);
    }
}
