package com.calletix.highroller.slots;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.sound.CasinoSounds;
import com.calletix.highroller.sound.SoundSequencer;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Slot Machine rules: three weighted reels and a paytable. Three of a kind pays the symbol's
 * triple rate; any pair pays the pair rate. Payouts are scaled so the RTP lands on the
 * configured target.
 *
 * Symbols are ordered rare to common.
 */
public final class SlotMachine {

    private SlotMachine() {}

    public enum Symbol {
        STAR(2, 400, Items.NETHER_STAR, "Star"),
        EMERALD(4, 100, Items.EMERALD, "Emerald"),
        DIAMOND(6, 50, Items.DIAMOND, "Diamond"),
        GOLD(8, 25, Items.GOLD_INGOT, "Gold"),
        IRON(12, 16, Items.IRON_INGOT, "Iron"),
        REDSTONE(14, 10, Items.REDSTONE, "Redstone"),
        COAL(18, 5, Items.COAL, "Coal");

        /** Sample-space units; the weights of all symbols sum to TOTAL_WEIGHT. */
        public final int weight;
        /** Multiplier for three of this symbol. */
        public final int triplePay;
        public final Item icon;
        public final String label;
        public static final Symbol[] ALL = values();
        /**
         * Every roll draws from 0 to 63. Changing any weight means changing this so that the check
         * below still passes.
         */
        public static final int TOTAL_WEIGHT = 64;

        static {
            // Runs when the enum loads, so a bad weight table fails at startup instead of skewing
            // the rolls.
            int sum = 0;
            for (Symbol s : ALL) sum += s.weight;
            if (sum != TOTAL_WEIGHT) {
                throw new IllegalStateException("Slot reel weights must sum to " + TOTAL_WEIGHT + ", got " + sum);
            }
        }

        Symbol(int weight, int triplePay, Item icon, String label) {
            this.weight = weight;
            this.triplePay = triplePay;
            this.icon = icon;
            this.label = label;
        }
    }

    /** Any two-stars pair pays 10x. */
    public static final int TWO_STARS_PAY = 10;
    /** Any other pair pays 1x (push). */
    public static final int PAIR_PAY = 1;

    /**
     * This is 400. Only three Stars produce it, because no other triple pays 400 and pairs pay 10
     * or 1.
     */
    public static final int JACKPOT_PAY = Symbol.STAR.triplePay;

    /** The true RTP of the unscaled paytable, used to scale payouts toward the configured target. */
    public static final double TRUE_RTP_PERCENT = 92.07153320312500;

    public enum Tier {
        COPPER("Copper"),
        GOLD("Gold"),
        NETHERITE("Netherite");

        public static final Tier[] ALL = values();

        public final String label;

        Tier(String label) { this.label = label; }

        /**
         * Read from config on each call, so a stake change applies to the next pull.
         */
        public long stake() {
            return switch (this) {
                case COPPER -> HighrollerConfig.SLOT_COPPER_STAKE.get();
                case GOLD -> HighrollerConfig.SLOT_GOLD_STAKE.get();
                case NETHERITE -> HighrollerConfig.SLOT_NETHERITE_STAKE.get();
            };
        }
    }

    public record SpinResult(int[] symbols, int multiplier, long stake, long payout) {
        /**
         * Compares against JACKPOT_PAY, so it stays correct only while no other paytable entry
         * equals that value.
         */
        public boolean jackpot() { return multiplier == JACKPOT_PAY; }
    }

    /** Weighted roll of a single reel stop, by symbol ordinal. Steps through the cumulative
     * weights of Symbol.ALL out of Symbol.TOTAL_WEIGHT. */
    public static int rollSymbol(RandomSource random) {
        // Worked example: r = 5 loses 2 for Star (3), then 4 for Emerald (-1), so the reel lands
        // on Emerald. Star therefore comes up 2 times in 64.
        int r = random.nextInt(Symbol.TOTAL_WEIGHT);
        for (Symbol s : Symbol.ALL) {
            r -= s.weight;
            if (r < 0) return s.ordinal();
        }
        throw new IllegalStateException("weighted roll fell through"); // unreachable: weights sum to TOTAL_WEIGHT
    }

    public static int[] rollReels(RandomSource random) {
        return new int[] { rollSymbol(random), rollSymbol(random), rollSymbol(random) };
    }

    /** Paytable lookup: triple by symbol, or the pair rule, or 0. */
    public static int multiplierFor(int a, int b, int c) {
        // Triples are checked first, so the pair tests below only ever see exactly two matching
        // reels.
        if (a == b && b == c) return Symbol.ALL[a].triplePay;
        int pairSymbol = -1;
        // When a matches either other reel, a is the paired symbol. Otherwise only b == c can
        // still form a pair.
        if (a == b || a == c) pairSymbol = a;
        else if (b == c) pairSymbol = b;
        if (pairSymbol < 0) return 0;
        return pairSymbol == Symbol.STAR.ordinal() ? TWO_STARS_PAY : PAIR_PAY;
    }

    /**
     * Takes the stake, rolls the reels and pays out. Empty when the wallet can't cover it.
     */
    public static Optional<SpinResult> resolve(Player player, long stake, RandomSource random) {
        // The debit comes first, so a player who can't pay never rolls and loses nothing.
        if (!Highroller.WALLET.debit(player, stake)) return Optional.empty();
        int[] symbols = rollReels(random);
        int multiplier = multiplierFor(symbols[0], symbols[1], symbols[2]);
        long payout = HighrollerConfig.scalePayout(stake * multiplier,
                HighrollerConfig.SLOT_TARGET_RTP.get(), TRUE_RTP_PERCENT);
        // A losing spin scales to zero and makes no credit call.
        if (payout > 0) Highroller.WALLET.credit(player, payout);
        return Optional.of(new SpinResult(symbols, multiplier, stake, payout));
    }

    /** Ticks at which each reel stops. */
    public static final int[] REEL_STOP_TICKS = { 10, 17, 24 };

    /**
     * The spin spectacle: a lever pull, a hat tap as each reel stops at REEL_STOP_TICKS, then
     * two ticks after the last stop the outcome sound - the lose sound, the jackpot fanfare with
     * totem particles and a server-wide broadcast, the big or small win sound, or a single tap
     * for a plain pair.
     */
    public static void spectacle(ServerLevel level, BlockPos pos, Player player, SpinResult result) {
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.6f, 0.7f);
        for (int stop : REEL_STOP_TICKS) {
            SoundSequencer.play(level, pos, SoundEvents.NOTE_BLOCK_HAT.value(), 0.6f, 0.8f, stop);
        }
        // 26 ticks: two ticks after the third reel stops.
        int settle = REEL_STOP_TICKS[2] + 2;
        if (result.multiplier() == 0) {
            CasinoSounds.lose(level, pos, settle);
        } else if (result.jackpot()) {
            CasinoSounds.jackpot(level, pos, settle);
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                    60, 0.6, 0.6, 0.6, 0.25);
            level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                            player.getName().getString() + " hit the JACKPOT on the slots - three Stars pay $"
                                    + String.format("%,d", result.payout()) + "!")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        } else if (result.multiplier() >= 25) { // three-of-a-kinds from Gold up
            CasinoSounds.winBig(level, pos, settle);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 1.2,
                    pos.getZ() + 0.5, 20, 0.5, 0.5, 0.5, 0.1);
        } else if (result.multiplier() > 1) {
            CasinoSounds.winSmall(level, pos, settle);
        } else {
            // a plain pair
            SoundSequencer.play(level, pos, SoundEvents.NOTE_BLOCK_HAT.value(), 0.8f, 1.0f, settle);
        }
    }
}
