package com.calletix.highroller.quest;

import com.calletix.highroller.Highroller;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Casino milestone advancements, one or more per game. Each id names an
 * advancement in the "highroller" namespace and is granted directly from
 * gameplay by awarding all of its remaining criteria.
 */
public final class CasinoAdvancements {
    private CasinoAdvancements() {}

    // The one-time milestones
    public static final String FIRST_BET = "first_bet";
    /**
     * Each id must match an advancement path in the "highroller" namespace. An unmatched id makes
     * grant a silent no-op and also blocks the capstone.
     */
    public static final String SLOTS_JACKPOT = "slots_jackpot";
    public static final String PROGRESSIVE_WIN = "progressive_win";
    public static final String BLACKJACK_WIN = "blackjack_win";
    public static final String BLACKJACK_NATURAL = "blackjack_natural";
    public static final String VPOKER_QUADS = "vpoker_quads";
    public static final String ROULETTE_STRAIGHT = "roulette_straight";
    public static final String HIGHLOW_FIVE = "highlow_five";
    public static final String SWEEPER_CLEAR = "sweeper_clear";
    public static final String KENO_FIVE = "keno_five";
    public static final String PLINKO_EDGE = "plinko_edge";
    public static final String WHEEL_TOP = "wheel_top";
    public static final String DICE_SEVEN = "dice_seven";
    public static final String WAR_DOUBLE = "war_double";
    public static final String BACCARAT_TIE = "baccarat_tie";
    public static final String SCRATCH_WIN = "scratch_win";
    public static final String LOTTERY_WIN = "lottery_win";
    public static final String BINGO_WIN = "bingo_win";
    public static final String RACE_WIN = "race_win";
    public static final String DUEL_WIN = "duel_win";
    public static final String BOOK_SETTLE = "book_settle";
    public static final String HOLDEM_WIN = "holdem_win";
    public static final String CRAPS_POINT = "craps_point";
    /** Capstone: granted once every member above is done. */
    public static final String HIGH_ROLLER = "high_roller";

    /** The members the capstone waits on. */
    public static final List<String> CAPSTONE_MEMBERS = List.of(
            FIRST_BET, SLOTS_JACKPOT, PROGRESSIVE_WIN, BLACKJACK_WIN, BLACKJACK_NATURAL,
            VPOKER_QUADS, ROULETTE_STRAIGHT, HIGHLOW_FIVE, SWEEPER_CLEAR, KENO_FIVE,
            PLINKO_EDGE, WHEEL_TOP, DICE_SEVEN, WAR_DOUBLE, BACCARAT_TIE, SCRATCH_WIN,
            LOTTERY_WIN, BINGO_WIN, RACE_WIN, DUEL_WIN, BOOK_SETTLE, HOLDEM_WIN, CRAPS_POINT);

    /**
     * Grant a casino milestone if not already had. Safe to call every time a
     * player wins - the early-out means only the first call does any work.
     * Granting the last capstone member also grants the capstone.
     */
    public static void grant(Player player, String path) {
        // A grant is optional flavor, so nothing here may throw back into the payout path.
        if (!(player instanceof ServerPlayer sp)) return;
        MinecraftServer server = sp.getServer();
        if (server == null) return;

        AdvancementHolder holder = server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("highroller", path));
        // An unregistered advancement is skipped without logging.
        if (holder == null) return; // unknown id - skip silently

        try {
            AdvancementProgress progress = sp.getAdvancements().getOrStartProgress(holder);
            // Already-finished milestones return here, so repeated calls after a win cost only a
            // lookup.
            if (progress.isDone()) return;
            // Awarding every remaining criterion completes the advancement, however many criteria
            // it defines.
            for (String criterion : progress.getRemainingCriteria()) {
                sp.getAdvancements().award(holder, criterion);
            }
            // Collecting the last member opens the capstone.
            if (!HIGH_ROLLER.equals(path) && hasAllMembers(sp, server)) {
                // The nested call has its own try block and returns early if the capstone is
                // already done.
                grant(sp, HIGH_ROLLER);
            }
        } catch (Throwable t) {
            // Catching Throwable, errors included, keeps any failure from reaching the caller's
            // payout path.
            Highroller.LOGGER.error(
                    "Granting casino milestone '{}' to {} threw; the game result stands and the milestone is skipped.",
                    path, sp.getName().getString(), t);
        }
    }

    private static boolean hasAllMembers(ServerPlayer player, MinecraftServer server) {
        for (String member : CAPSTONE_MEMBERS) {
            AdvancementHolder holder = server.getAdvancements()
                    .get(ResourceLocation.fromNamespaceAndPath("highroller", member));
            // One unregistered or unfinished member keeps the capstone from being granted.
            if (holder == null || !player.getAdvancements().getOrStartProgress(holder).isDone()) return false;
        }
        return true;
    }
}
