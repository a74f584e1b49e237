/*
 * Declares the NeoForge configuration spec for the Highroller casino games and exposes each
 * setting as a public static value handle. It also provides one helper that rescales payouts
 * toward a configured return-to-player percentage. The static initializer runs once when the class
 * loads. It walks a single Builder through a house-wide section and one pushed section per game,
 * stores each handle that define returns in a final field, pops back to the root and finally
 * builds SPEC. The order of push, define and pop calls fixes the section path and key each handle
 * maps to. scalePayout is pure arithmetic and reads no config state.
 */
package com.calletix.highroller;

import com.calletix.highroller.vpoker.VideoPokerGame;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class HighrollerConfig {
    /**
     * The finished specification. It is assigned last in the static block, after every section has
     * been popped, and every handle below belongs to it.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Slot machine handles. Each tier stake is an independent int range from 1 to 2,000,000,000,
     * which stays under Integer.MAX_VALUE (2,147,483,647). The spec itself does not require copper
     * below gold below netherite.
     */
    public static final ModConfigSpec.BooleanValue SLOT_ENABLED;
    public static final ModConfigSpec.IntValue SLOT_COPPER_STAKE;
    public static final ModConfigSpec.IntValue SLOT_GOLD_STAKE;
    public static final ModConfigSpec.IntValue SLOT_NETHERITE_STAKE;
    /**
     * Stored as a percentage, so 92.07 means 92.07%, not a fraction. This is the same scale that
     * scalePayout takes for both of its RTP arguments.
     */
    public static final ModConfigSpec.DoubleValue SLOT_TARGET_RTP;

    /**
     * High-Low handles. The step RTP is bounded 50 to 99, so the spec never accepts a per-step
     * return at or above fair value.
     */
    public static final ModConfigSpec.BooleanValue HIGHLOW_ENABLED;
    public static final ModConfigSpec.IntValue HIGHLOW_MIN_STAKE;
    public static final ModConfigSpec.IntValue HIGHLOW_MAX_STAKE;
    public static final ModConfigSpec.DoubleValue HIGHLOW_STEP_RTP;

    /**
     * Dice Table handles. The stake limits and the RTP target are separate keys with no
     * cross-check between them.
     */
    public static final ModConfigSpec.BooleanValue DICE_ENABLED;
    public static final ModConfigSpec.IntValue DICE_MIN_STAKE;
    public static final ModConfigSpec.IntValue DICE_MAX_STAKE;
    public static final ModConfigSpec.DoubleValue DICE_TARGET_RTP;

    /**
     * Wheel of Fortune handles, with the same shape as the dice group: a switch, two stake limits
     * and a percentage RTP target.
     */
    public static final ModConfigSpec.BooleanValue WHEEL_ENABLED;
    public static final ModConfigSpec.IntValue WHEEL_MIN_STAKE;
    public static final ModConfigSpec.IntValue WHEEL_MAX_STAKE;
    public static final ModConfigSpec.DoubleValue WHEEL_TARGET_RTP;

    /**
     * Scratch cards have no stake handles because the card's price is set by the shop entry, so
     * only the switch and the prize RTP target live here.
     */
    public static final ModConfigSpec.BooleanValue SCRATCH_ENABLED;
    public static final ModConfigSpec.DoubleValue SCRATCH_TARGET_RTP;

    /**
     * Blackjack, baccarat, casino war and sic bo carry only a switch and stake limits. Their odds
     * come from the game rules, so there is no RTP handle for them.
     */
    public static final ModConfigSpec.BooleanValue BLACKJACK_ENABLED;
    public static final ModConfigSpec.IntValue BLACKJACK_MIN_STAKE;
    public static final ModConfigSpec.IntValue BLACKJACK_MAX_STAKE;

    public static final ModConfigSpec.BooleanValue VPOKER_ENABLED;
    public static final ModConfigSpec.IntValue VPOKER_MIN_STAKE;
    public static final ModConfigSpec.IntValue VPOKER_MAX_STAKE;
    /**
     * Typed to VideoPokerGame.Paytable, so the stored value must be one of that enum's constants.
     */
    public static final ModConfigSpec.EnumValue<VideoPokerGame.Paytable> VPOKER_PAYTABLE;

    /**
     * Roulette adds a betting window in seconds on top of the usual switch and stake limits.
     */
    public static final ModConfigSpec.BooleanValue ROULETTE_ENABLED;
    public static final ModConfigSpec.IntValue ROULETTE_MIN_STAKE;
    public static final ModConfigSpec.IntValue ROULETTE_MAX_STAKE;
    public static final ModConfigSpec.IntValue ROULETTE_BETTING_SECONDS;

    public static final ModConfigSpec.BooleanValue BACCARAT_ENABLED;
    public static final ModConfigSpec.IntValue BACCARAT_MIN_STAKE;
    public static final ModConfigSpec.IntValue BACCARAT_MAX_STAKE;

    public static final ModConfigSpec.BooleanValue WAR_ENABLED;
    public static final ModConfigSpec.IntValue WAR_MIN_STAKE;
    public static final ModConfigSpec.IntValue WAR_MAX_STAKE;

    public static final ModConfigSpec.BooleanValue SICBO_ENABLED;
    public static final ModConfigSpec.IntValue SICBO_MIN_STAKE;
    public static final ModConfigSpec.IntValue SICBO_MAX_STAKE;

    /**
     * Creeper Sweeper handles. SWEEPER_STEP_RTP has the same range and default as the High-Low
     * step RTP but is its own key, so changing one leaves the other untouched.
     */
    public static final ModConfigSpec.BooleanValue SWEEPER_ENABLED;
    public static final ModConfigSpec.IntValue SWEEPER_MIN_STAKE;
    public static final ModConfigSpec.IntValue SWEEPER_MAX_STAKE;
    public static final ModConfigSpec.DoubleValue SWEEPER_STEP_RTP;

    /**
     * Keno handles. The max stake default here differs from the $1,000,000 used by most other
     * games.
     */
    public static final ModConfigSpec.BooleanValue KENO_ENABLED;
    public static final ModConfigSpec.IntValue KENO_MIN_STAKE;
    public static final ModConfigSpec.IntValue KENO_MAX_STAKE;

    /**
     * Lottery handles. The price, timing and per-player ticket cap are ints, while the rake is a
     * double percentage.
     */
    public static final ModConfigSpec.BooleanValue LOTTERY_ENABLED;
    public static final ModConfigSpec.IntValue LOTTERY_TICKET_PRICE;
    public static final ModConfigSpec.IntValue LOTTERY_DRAW_MINUTES;
    public static final ModConfigSpec.IntValue LOTTERY_MAX_TICKETS;
    public static final ModConfigSpec.DoubleValue LOTTERY_RAKE_PERCENT;

    /**
     * Bookmaker handles. The rake range tops out at 25 rather than the lottery's 50.
     */
    public static final ModConfigSpec.BooleanValue BOOKMAKER_ENABLED;
    public static final ModConfigSpec.IntValue BOOKMAKER_MIN_STAKE;
    public static final ModConfigSpec.IntValue BOOKMAKER_MAX_STAKE;
    public static final ModConfigSpec.DoubleValue BOOKMAKER_RAKE_PERCENT;

    /**
     * Duel handles. The grace window is in seconds and the timeout is in minutes, so compare them
     * only after converting units.
     */
    public static final ModConfigSpec.BooleanValue DUEL_ENABLED;
    public static final ModConfigSpec.IntValue DUEL_MIN_STAKE;
    public static final ModConfigSpec.IntValue DUEL_MAX_STAKE;
    public static final ModConfigSpec.DoubleValue DUEL_RAKE_PERCENT;
    public static final ModConfigSpec.IntValue DUEL_GRACE_SECONDS;
    public static final ModConfigSpec.IntValue DUEL_TIMEOUT_MINUTES;

    /**
     * Race handles. The registration window is in seconds and the timeout is in minutes, each with
     * its own range.
     */
    public static final ModConfigSpec.BooleanValue RACE_ENABLED;
    public static final ModConfigSpec.IntValue RACE_MIN_STAKE;
    public static final ModConfigSpec.IntValue RACE_MAX_STAKE;
    public static final ModConfigSpec.IntValue RACE_REGISTRATION_SECONDS;
    public static final ModConfigSpec.IntValue RACE_TIMEOUT_MINUTES;
    public static final ModConfigSpec.DoubleValue RACE_RAKE_PERCENT;

    /**
     * Bingo handles. The card price stands in place of a stake range, and the sale window and call
     * interval are both in seconds.
     */
    public static final ModConfigSpec.BooleanValue BINGO_ENABLED;
    public static final ModConfigSpec.IntValue BINGO_CARD_PRICE;
    public static final ModConfigSpec.IntValue BINGO_SELLING_SECONDS;
    public static final ModConfigSpec.IntValue BINGO_DRAW_SECONDS;
    public static final ModConfigSpec.DoubleValue BINGO_RAKE_PERCENT;

    public static final ModConfigSpec.BooleanValue PLINKO_ENABLED;
    public static final ModConfigSpec.IntValue PLINKO_MIN_STAKE;
    public static final ModConfigSpec.IntValue PLINKO_MAX_STAKE;

    /**
     * Progressive pool handles. The contribution is a percentage of a linked stake, and the seed
     * is a flat amount.
     */
    public static final ModConfigSpec.BooleanValue PROGRESSIVE_ENABLED;
    public static final ModConfigSpec.DoubleValue PROGRESSIVE_CONTRIBUTION_PERCENT;
    public static final ModConfigSpec.IntValue PROGRESSIVE_SEED;

    /**
     * Craps handles. There are two timers: the come-out betting window and the spacing of
     * point-phase rolls.
     */
    public static final ModConfigSpec.BooleanValue CRAPS_ENABLED;
    public static final ModConfigSpec.IntValue CRAPS_MIN_STAKE;
    public static final ModConfigSpec.IntValue CRAPS_MAX_STAKE;
    public static final ModConfigSpec.IntValue CRAPS_COMEOUT_SECONDS;
    public static final ModConfigSpec.IntValue CRAPS_ROLL_SECONDS;

    /**
     * Hold'em handles. Each blind and buy-in is ranged on its own, and the builder imposes no
     * relation between them, such as small below big blind or min below max buy-in.
     */
    public static final ModConfigSpec.BooleanValue HOLDEM_ENABLED;
    public static final ModConfigSpec.IntValue HOLDEM_SMALL_BLIND;
    public static final ModConfigSpec.IntValue HOLDEM_BIG_BLIND;
    public static final ModConfigSpec.IntValue HOLDEM_MIN_BUYIN;
    public static final ModConfigSpec.IntValue HOLDEM_MAX_BUYIN;
    public static final ModConfigSpec.IntValue HOLDEM_ACTION_SECONDS;
    public static final ModConfigSpec.DoubleValue HOLDEM_RAKE_PERCENT;

    public static final ModConfigSpec.BooleanValue VENDING_ENABLED;
    /**
     * Holds raw strings only. Turning an entry into an item and a price is not done in this file.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> VENDING_OFFERS;

    /**
     * House-wide switches, defined under the "house" section ahead of every game section.
     */
    public static final ModConfigSpec.BooleanValue PROTECT_PLACED_BLOCKS;
    /**
     * Net daily loss limit. The range starts at 0 because 0 is the documented off value.
     */
    public static final ModConfigSpec.IntValue DAILY_LOSS_CAP;

    static {
        // One builder drives the whole spec. Every push must be matched by a pop before the next
        // game section or before build, otherwise later keys nest inside the wrong section.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // A comment given just before push attaches to the section itself, so "house" gets the
        // description while its keys carry their own comments.
        b.comment("House-wide rules.").push("house");
        PROTECT_PLACED_BLOCKS = b
                .comment("Casino block protection: every Highroller block records",
                        "its placer, and only the owner can break it (ops and",
                        "creative players bypass). Covers game blocks AND decor -",
                        "one rule for the whole floor. Blueprint pastes belong to",
                        "the paster; naturally spawned structures are unowned and",
                        "breakable. Vanilla shell blocks (walls, glass) are NOT",
                        "covered - use a land-claim mod for the building itself.")
                .define("protectPlacedBlocks", true);
        // The upper bound 2,000,000,000 matches the stake ceilings used throughout, and it fits in
        // an int.
        DAILY_LOSS_CAP = b
                .comment("Optional responsible-gaming cap: the maximum NET amount a",
                        "player can lose across ALL Highroller games per real-world",
                        "UTC day. A stake that would push past it is refused before",
                        "any money moves. Winnings pay the meter back down. 0 = off.")
                .defineInRange("dailyLossCap", 0, 0, 2_000_000_000);
        // Closes "house" so that slot_machine becomes a sibling section rather than a child.
        b.pop();

        // The section name becomes the table name and each key is relative to it. Renaming either
        // changes where a value is stored, so an existing file's old value is no longer read under
        // the new path.
        b.comment("Slot Machine - 3 reels, three stake tiers, jackpot 400x stake.").push("slot_machine");
        SLOT_ENABLED = b
                .comment("Master switch. Disabled machines refuse to open and say so.")
                .define("enabled", true);
        SLOT_COPPER_STAKE = b
                .comment("Stake per spin on the Copper tier.")
                .defineInRange("copperStake", 10, 1, 2_000_000_000);
        SLOT_GOLD_STAKE = b
                .comment("Stake per spin on the Gold tier.")
                .defineInRange("goldStake", 100, 1, 2_000_000_000);
        SLOT_NETHERITE_STAKE = b
                .comment("Stake per spin on the Netherite tier.")
                .defineInRange("netheriteStake", 1000, 1, 2_000_000_000);
        // The default equals the paytable's stated true RTP, so scalePayout passes payouts through
        // unchanged at defaults. A setting of 90 instead gives 400 * (90 / 92.07) = 391.007, which
        // floors to 391.
        SLOT_TARGET_RTP = b
                .comment("Payout percentage target. The paytable's true RTP is 92.07%;",
                        "any other value rescales every payout proportionally (rounded",
                        "down, so the scaling itself never favours the player).")
                .defineInRange("targetRtpPercent", 92.07d, 50.0d, 99.0d);
        b.pop();

        // These three defines carry no per-key comment; the section comment describes the whole
        // group.
        b.comment("High-Low - call each next card, climb or cash out. Odds-fair payouts minus the house cut.").push("high_low");
        HIGHLOW_ENABLED = b.define("enabled", true);
        HIGHLOW_MIN_STAKE = b.defineInRange("minStake", 10, 1, 2_000_000_000);
        HIGHLOW_MAX_STAKE = b.defineInRange("maxStake", 1_000_000, 1, 2_000_000_000);
        // The range stops at 99, keeping every rung below fair value. At 95, each correct call
        // returns 95% of its true-odds value.
        HIGHLOW_STEP_RTP = b
                .comment("Payout percentage of true odds per correct call. 95 means every",
                        "step pays 95% of fair value - the 5% is the house cut, applied",
                        "on every rung of the climb.")
                .defineInRange("stepRtpPercent", 95.0d, 50.0d, 99.0d);
        b.pop();

        b.comment("Dice Table - two dice, bet Under 7, Lucky 7, or Over 7.").push("dice_table");
        DICE_ENABLED = b.define("enabled", true);
        DICE_MIN_STAKE = b.defineInRange("minStake", 10, 1, 2_000_000_000);
        DICE_MAX_STAKE = b.defineInRange("maxStake", 1_000_000, 1, 2_000_000_000);
        // Default 91.67 matches the stated true RTP, so the dice payouts are untouched unless this
        // value moves.
        DICE_TARGET_RTP = b
                .comment("Payout percentage target. True RTP is 91.67% on every bet",
                        "(Under/Over return 2.2x, Lucky 7 returns 5.5x). Other values",
                        "rescale payouts proportionally, rounded down.")
                .defineInRange("targetRtpPercent", 91.67d, 50.0d, 99.0d);
        b.pop();

        b.comment("Wheel of Fortune - 20 segments, top prize 10x.").push("wheel_of_fortune");
        WHEEL_ENABLED = b.define("enabled", true);
        WHEEL_MIN_STAKE = b.defineInRange("minStake", 10, 1, 2_000_000_000);
        WHEEL_MAX_STAKE = b.defineInRange("maxStake", 1_000_000, 1, 2_000_000_000);
        // Default 90.0 matches the stated true RTP of the 20 segments. Raising it scales every
        // paying segment up proportionally, still rounded down.
        WHEEL_TARGET_RTP = b
                .comment("Payout percentage target. True RTP is 90.00% (12 lose, 6 push,",
                        "1 pays double, 1 pays 10x). Other values rescale payouts",
                        "proportionally, rounded down.")
                .defineInRange("targetRtpPercent", 90.0d, 50.0d, 99.0d);
        b.pop();

        b.comment("Scratch Cards - sold in the Coinkeep shop, scratched from the hand.").push("scratch_card");
        // Only the enabled switch here; the price is not part of this section.
        SCRATCH_ENABLED = b
                .comment("If false, cards refuse to scratch (they are not consumed).")
                .define("enabled", true);
        // The default 92.0 equals the stated prize-table RTP at the default shop price. The value
        // rescales prizes, not the price.
        SCRATCH_TARGET_RTP = b
                .comment("Payout percentage target at the default $500 shop price - the",
                        "prize table's true RTP is 92.00% exactly. If a datapack",
                        "reprices the shop entry, the real RTP moves with the price;",
                        "this knob rescales the PRIZES, not the price.")
                .defineInRange("targetRtpPercent", 92.0d, 50.0d, 99.0d);
        b.pop();

        // Multiple strings passed to comment become separate comment lines above the section in
        // the written file.
        b.comment("Blackjack - 3:2, dealer stands all 17s, double any two, split once.",
                "No RTP knob here: blackjack's edge IS its rules (0.57% against",
                "perfect play, more against everyone else), and bending payouts",
                "would silently change correct strategy. Real rules, real odds.").push("blackjack");
        BLACKJACK_ENABLED = b.define("enabled", true);
        BLACKJACK_MIN_STAKE = b.defineInRange("minStake", 10, 1, 2_000_000_000);
        BLACKJACK_MAX_STAKE = b.defineInRange("maxStake", 1_000_000, 1, 2_000_000_000);
        b.pop();

        // The section comment lists the six table names, and they must match the Paytable
        // constants for the guidance to stay accurate.
        b.comment("Video Poker - Jacks or Better on a real 52-card deck.",
                "The paytable IS the edge knob here, the honest casino way:",
                "pick a standard published table. Optimal-play RTP per table:",
                "P9_6 99.54%, P9_5 98.45%, P8_6 98.39%, P8_5 97.30% (default),",
                "P7_5 96.15%, P6_5 95.00%. Royal always pays 800x.").push("video_poker");
        VPOKER_ENABLED = b.define("enabled", true);
        VPOKER_MIN_STAKE = b.defineInRange("minStake", 10, 1, 2_000_000_000);
        VPOKER_MAX_STAKE = b.defineInRange("maxStake", 1_000_000, 1, 2_000_000_000);
        // The default is P8_5, the table the section comment marks as default.
        VPOKER_PAYTABLE = b.defineEnum("paytable", VideoPokerGame.Paytable.P8_5);
        b.pop();

        b.comment("Roulette - European single zero, timed multiplayer rounds.",
                "Every bet on the felt returns exactly 36/37 (RTP 97.30%),",
                "so there is no RTP knob - the zero IS the edge. maxStake",
                "caps each player's TOTAL riding on one spin.").push("roulette");
        ROULETTE_ENABLED = b.define("enabled", true);
        ROULETTE_MIN_STAKE = b.defineInRange("minStake", 10, 1, 2_000_000_000);
        ROULETTE_MAX_STAKE = b.defineInRange("maxStake", 1_000_000, 1, 2_000_000_000);
        // Allowed range is 5 to 120 seconds, with a default of 15.
        ROULETTE_BETTING_SECONDS = b
                .comment("Betting window after the first bet, in seconds.")
                .defineInRange("bettingSeconds", 15, 5, 120);
        b.pop();

        b.comment("Baccarat - punto banco with the real third-card tableau.",
                "No RTP knob: the tableau and the 5% banker commission ARE",
                "the edge (Banker 1.06%, Player 1.23%, Tie 14.1% at 8:1).").push("baccarat");
        BACCARAT_ENABLED = b.define("enabled", true);
        BACCARAT_MIN_STAKE = b.defineInRange("minStake", 10, 1, 2_000_000_000);
        BACCARAT_MAX_STAKE = b.defineInRange("maxStake", 1_000_000, 1, 2_000_000_000);
        b.pop();

        b.comment("Casino War - one card each, high card wins, war on ties.",
                "Always warring gives the house 2.37% of the ante; always",
                "surrendering 3.85%. The raise is always exactly the ante.").push("casino_war");
        WAR_ENABLED = b.define("enabled", true);
        WAR_MIN_STAKE = b.defineInRange("minStake", 10, 1, 2_000_000_000);
        WAR_MAX_STAKE = b.defineInRange("maxStake", 1_000_000, 1, 2_000_000_000);
        b.pop();

        b.comment("Sic Bo - three dice, Atlantic City paytable. Small/Big are",
                "2.78% edge; the long shots run 9.7-19% (pays 6:1 to 180:1",
                "on the buttons). No RTP knob - the paytable is published as-is.").push("sic_bo");
        SICBO_ENABLED = b.define("enabled", true);
        SICBO_MIN_STAKE = b.defineInRange("minStake", 10, 1, 2_000_000_000);
        SICBO_MAX_STAKE = b.defineInRange("maxStake", 1_000_000, 1, 2_000_000_000);
        b.pop();

        // Uses the same step-RTP model as High-Low, but under its own section and keys.
        b.comment("Creeper Sweeper - 5x5 grid, 3/5/10 creepers, cash out any",
                "time. Every safe tile multiplies the pot by true odds times",
                "stepRtpPercent (same anti-exploit maths as High-Low), so",
                "every single click is exactly that EV.").push("creeper_sweeper");
        SWEEPER_ENABLED = b.define("enabled", true);
        SWEEPER_MIN_STAKE = b.defineInRange("minStake", 10, 1, 2_000_000_000);
        SWEEPER_MAX_STAKE = b.defineInRange("maxStake", 1_000_000, 1, 2_000_000_000);
        // Defined without a per-key comment; the section comment explains it.
        SWEEPER_STEP_RTP = b.defineInRange("stepRtpPercent", 95.0d, 50.0d, 99.0d);
        b.pop();

        b.comment("Keno - pick up to 10 of 80, the machine draws 20. Every pick",
                "count returns 89.5-92.3% (exact hypergeometric maths).",
                "maxStake deliberately defaults LOW while every other game",
                "defaults to $1M: the pick-10 top prize is 250,000x at 1 in",
                "8.9 million - a $1,000 ticket can mint $250M, and a $1M",
                "ticket $250 BILLION. The stake dial runs to whatever you",
                "set here; raise it only if your economy can absorb it.").push("keno");
        KENO_ENABLED = b.define("enabled", true);
        KENO_MIN_STAKE = b.defineInRange("minStake", 10, 1, 2_000_000_000);
        // The default of 1000 keeps the worst-case keno prize small. The range still allows up to
        // 2,000,000,000.
        KENO_MAX_STAKE = b.defineInRange("maxStake", 1000, 1, 2_000_000_000);
        b.pop();

        b.comment("Server Lottery - tickets accumulate a visible pot, the",
                "terminal draws one ticket on schedule. The clock starts",
                "with the first ticket of a cycle, so an empty lottery",
                "never draws. Rake comes off the pot at draw time; the",
                "rest goes to the winner (paid via owed-ledger if they",
                "are offline). Breaking a live terminal refunds buyers.").push("lottery");
        LOTTERY_ENABLED = b.define("enabled", true);
        // A comment chained straight onto define applies only to that key.
        LOTTERY_TICKET_PRICE = b.comment("Price of one ticket.")
                .defineInRange("ticketPrice", 1000, 1, 2_000_000_000);
        // Allowed range is 1 to 1440 minutes, which is at most 24 hours between the first ticket
        // and the draw.
        LOTTERY_DRAW_MINUTES = b
                .comment("Minutes from the first ticket of a cycle to the draw.")
                .defineInRange("drawMinutes", 30, 1, 1440);
        // Allowed range is 1 to 10,000 tickets per player per draw.
        LOTTERY_MAX_TICKETS = b.comment("Most tickets one player may hold per draw.")
                .defineInRange("maxTicketsPerPlayer", 100, 1, 10_000);
        // Rake may be 0, which means no rake at all, and at most 50 percent of the pot.
        LOTTERY_RAKE_PERCENT = b
                .comment("House rake, percent of the pot, taken at draw time.",
                        "This is the lottery's entire house take - published",
                        "on the terminal screen.")
                .defineInRange("rakePercent", 10.0d, 0.0d, 50.0d);
        b.pop();

        b.comment("Bookmaker - an operator opens a market on anything (via a",
                "book: line one the question, later lines the outcomes),",
                "players stake, winners split the pool parimutuel-style.",
                "The operator settles but cannot bet their own market; the",
                "rake burns to the house, never to the operator. If nobody",
                "backed the winning outcome, every stake refunds in full.").push("bookmaker");
        BOOKMAKER_ENABLED = b.define("enabled", true);
        BOOKMAKER_MIN_STAKE = b.defineInRange("minStake", 10, 1, 2_000_000_000);
        // This limit counts across one whole market, not per outcome.
        BOOKMAKER_MAX_STAKE = b.comment("Most one player may stake across one market.")
                .defineInRange("maxStake", 1_000_000, 1, 2_000_000_000);
        // Rake range is 0 to 25 percent, with a default of 5.
        BOOKMAKER_RAKE_PERCENT = b
                .comment("House rake off a settled pool, percent. Player-vs-player",
                        "money is raked, never edged - charter rule.")
                .defineInRange("rakePercent", 5.0d, 0.0d, 25.0d);
        b.pop();

        b.comment("Duel Wager - two players stake, the next death settles it,",
                "winner takes the pot minus rake. ANY death of a duelist",
                "counts. Logout rule is grace-then-forfeit: vanish past the",
                "grace window and you forfeit; BOTH gone, or the timeout",
                "passing with no death, voids and refunds. A restart resets",
                "the absence clocks - a crash never forfeits anyone.").push("duel");
        DUEL_ENABLED = b.define("enabled", true);
        DUEL_MIN_STAKE = b.defineInRange("minStake", 10, 1, 2_000_000_000);
        DUEL_MAX_STAKE = b.defineInRange("maxStake", 1_000_000, 1, 2_000_000_000);
        DUEL_RAKE_PERCENT = b.comment("House rake off the pot, percent.")
                .defineInRange("rakePercent", 5.0d, 0.0d, 25.0d);
        // Allowed range is 5 to 3600 seconds of absence, with a default of 60.
        DUEL_GRACE_SECONDS = b
                .comment("How long a duelist may be offline mid-fight before forfeiting.")
                .defineInRange("graceSeconds", 60, 5, 3600);
        // Allowed range is 1 to 120 minutes, with a default of 10.
        DUEL_TIMEOUT_MINUTES = b
                .comment("A fight with no death after this long voids and refunds.")
                .defineInRange("timeoutMinutes", 10, 1, 120);
        b.pop();

        b.comment("Race Kit - Starting Gates + a Finish Line. Anyone opens a",
                "race at the line; riders sign on at gates within 64 blocks",
                "and must be at their gate for the gun; spectators (riders",
                "too) bet parimutuel before it fires. First registered rider",
                "over the line settles the pool; a race nobody finishes",
                "times out into full refunds. Pig racing encouraged.").push("race");
        RACE_ENABLED = b.define("enabled", true);
        RACE_MIN_STAKE = b.defineInRange("minStake", 10, 1, 2_000_000_000);
        RACE_MAX_STAKE = b.comment("Most one player may stake across one race.")
                .defineInRange("maxStake", 1_000_000, 1, 2_000_000_000);
        // Allowed range is 10 to 600 seconds, with a default of 60.
        RACE_REGISTRATION_SECONDS = b.comment("Sign-on and betting window before the gun.")
                .defineInRange("registrationSeconds", 60, 10, 600);
        // Allowed range is 1 to 60 minutes, with a default of 5.
        RACE_TIMEOUT_MINUTES = b
                .comment("A race with no finisher after this long voids and refunds.")
                .defineInRange("timeoutMinutes", 5, 1, 60);
        RACE_RAKE_PERCENT = b.comment("House rake off a settled pool, percent.")
                .defineInRange("rakePercent", 5.0d, 0.0d, 25.0d);
        b.pop();

        b.comment("Bingo Night - one card each, card sales pool the pot, a",
                "number calls every few seconds once the window shuts.",
                "First full line wins pot minus rake; same-call ties split",
                "evenly. 75 calls daub everything, so a game always ends.",
                "Fewer than two cards at the window refunds instead.").push("bingo");
        BINGO_ENABLED = b.define("enabled", true);
        // The card price is a flat amount per card, with no min and max pair as the stake games
        // have.
        BINGO_CARD_PRICE = b.defineInRange("cardPrice", 500, 1, 2_000_000_000);
        BINGO_SELLING_SECONDS = b.comment("Card-sale window after the first card of a night.")
                .defineInRange("sellingSeconds", 60, 10, 600);
        // Allowed range is 1 to 30 seconds between calls.
        BINGO_DRAW_SECONDS = b.comment("Seconds between called numbers.")
                .defineInRange("drawSeconds", 3, 1, 30);
        // Rake range is 0 to 50 percent, matching the lottery's bounds.
        BINGO_RAKE_PERCENT = b.comment("House rake off the pot, percent.")
                .defineInRange("rakePercent", 10.0d, 0.0d, 50.0d);
        b.pop();

        b.comment("Plinko - 12 peg rows, 4096 equally likely server-rolled",
                "paths, three published boards: Low 93.56% back (top 8x),",
                "Medium 92.92% (top 100x), High 92.60% (top 850x). No RTP",
                "knob - the boards are published as-is, like sic bo.",
                "Mind maxStake: the High board's edge bucket pays 850x,",
                "an $850M hit at the $1M default cap. Tune it to what",
                "your economy can absorb.").push("plinko");
        // Plinko has no RTP handle; only the switch and stake limits are defined.
        PLINKO_ENABLED = b.define("enabled", true);
        PLINKO_MIN_STAKE = b.defineInRange("minStake", 10, 1, 2_000_000_000);
        PLINKO_MAX_STAKE = b.defineInRange("maxStake", 1_000_000, 1, 2_000_000_000);
        b.pop();

        b.comment("Progressive Jackpot Link - bolt one onto a slot machine",
                "(touching, corners count) and it joins the ONE server-wide",
                "progressive pool. Every linked spin feeds the pool its",
                "cut; triple Stars on any linked machine wins the whole",
                "pool on top of the machine's own jackpot. A linked",
                "machine's long-run RTP is base + contributionPercent",
                "(93.07% at defaults) - the pool is player money coming",
                "back, not house generosity.").push("progressive");
        PROGRESSIVE_ENABLED = b.define("enabled", true);
        // The range excludes zero, so at least 0.1 percent of each linked stake is configured to
        // feed the pool.
        PROGRESSIVE_CONTRIBUTION_PERCENT = b
                .comment("Percent of every linked stake that feeds the pool.")
                .defineInRange("contributionPercent", 1.0d, 0.1d, 5.0d);
        // The seed may be 0, meaning the pool restarts empty.
        PROGRESSIVE_SEED = b
                .comment("House-funded floor the pool restarts at after a win.")
                .defineInRange("seed", 10_000, 0, 2_000_000_000);
        b.pop();

        b.comment("Craps - pass/don't pass with real point rounds, plus the",
                "Field. Timed multiplayer rounds like roulette: the first",
                "line bet opens the come-out window, a point puts the dice",
                "on a roll clock until it repeats or the seven shows.",
                "Published edges: Pass 1.41%, Don't Pass (bar 12) 1.36%,",
                "Field 5.56% (2 and 12 pay double). No odds bets: a",
                "true-odds bet is EV-zero and the charter forbids it.",
                "maxStake caps each player's TOTAL riding on the table.").push("craps");
        CRAPS_ENABLED = b.define("enabled", true);
        CRAPS_MIN_STAKE = b.defineInRange("minStake", 10, 1, 2_000_000_000);
        CRAPS_MAX_STAKE = b.defineInRange("maxStake", 1_000_000, 1, 2_000_000_000);
        // Allowed range is 5 to 120 seconds, with a default of 15, the same as roulette's betting
        // window.
        CRAPS_COMEOUT_SECONDS = b
                .comment("Betting window before the come-out roll, in seconds.")
                .defineInRange("comeOutSeconds", 15, 5, 120);
        // Allowed range is 2 to 60 seconds, with a default of 8.
        CRAPS_ROLL_SECONDS = b
                .comment("Seconds between point-phase rolls (Field bets slot in here).")
                .defineInRange("rollSeconds", 8, 2, 60);
        b.pop();

        b.comment("Texas Hold'em - 2 to 6 seats, no-limit, real side pots.",
                "TABLE STAKES: you sit with a buy-in (escrowed at the table)",
                "and bet from that stack; leaving banks it back. Player-vs-",
                "player money is raked, never edged: the rake comes off won",
                "pots, floored - and a hand that ends before the flop pays",
                "none (no flop, no drop). The action clock doubles as the",
                "disconnect grace: time out and the table checks or folds",
                "for you; a server restart mid-hand refunds the hand.").push("holdem");
        HOLDEM_ENABLED = b.define("enabled", true);
        // The ceiling of 1,000,000,000 is half the big blind's ceiling, so both blinds can reach a
        // 1:2 ratio at the top of their ranges.
        HOLDEM_SMALL_BLIND = b.comment("Small blind.")
                .defineInRange("smallBlind", 50, 1, 1_000_000_000);
        // The minimum of 2 stays above the small blind's minimum of 1.
        HOLDEM_BIG_BLIND = b.comment("Big blind. Also the minimum bet and the seat's table minimum.")
                .defineInRange("bigBlind", 100, 2, 2_000_000_000);
        // Default 2000, which is 20 big blinds at the default big blind of 100.
        HOLDEM_MIN_BUYIN = b.comment("Smallest buy-in.")
                .defineInRange("minBuyIn", 2000, 1, 2_000_000_000);
        // Default 100,000, which is 1,000 big blinds at the default big blind and 50 times the
        // default minimum buy-in.
        HOLDEM_MAX_BUYIN = b.comment("Largest stack a seat may hold via buy-ins (winnings may exceed",
                        "it). No-limit table stakes, so this is also the effective",
                        "per-hand max bet. Deliberately LOWER than the $1M free-stake",
                        "house-game caps: hold'em is player-vs-player (5% rake, no house",
                        "edge), so there is no money-sink reason for a $1M table and a",
                        "$100k ceiling keeps one bad beat from moving a whole economy.")
                .defineInRange("maxBuyIn", 100_000, 1, 2_000_000_000);
        // Allowed range is 5 to 300 seconds, with a default of 30.
        HOLDEM_ACTION_SECONDS = b
                .comment("Seconds on the action clock before the table checks/folds for you.")
                .defineInRange("actionSeconds", 30, 5, 300);
        // Rake range is 0 to 25 percent, with a default of 5.
        HOLDEM_RAKE_PERCENT = b
                .comment("House rake off each won pot, percent. No flop, no drop.")
                .defineInRange("rakePercent", 5.0d, 0.0d, 25.0d);
        b.pop();

        b.comment("Vending Machine - food and drink for Coinkeep balance. NOT a",
                "game: no odds, no RNG, purchases never count as wagers (no",
                "first-bet quest, no daily-loss-cap accounting). By charter,",
                "nothing sold here may affect game odds, payouts, or RNG in",
                "any way - flavor and food value only.").push("vending");
        // Like the slot machine, this switch carries its own comment because the section defines
        // other keys besides it.
        VENDING_ENABLED = b
                .comment("Master switch. Disabled machines refuse to open and say so.")
                .define("enabled", true);
        // defineListAllowEmpty accepts an empty list as valid, and the default holds eight
        // entries. The element check only tests for a String containing a comma, so "foo,bar"
        // passes here; item existence and price validity are not checked.
        VENDING_OFFERS = b
                .comment("The stock, one entry per product: \"item_id,price\".",
                        "Any registered item id works; invalid lines are logged",
                        "and skipped; the machine shows at most 12 products.",
                        "PRICING: the Coinkeep catalog is the single price",
                        "authority. If an item is sold in the Coinkeep shop, the",
                        "machine charges the catalog's per-unit price and the",
                        "number here is ignored (parity - the two can't drift).",
                        "Items not in the catalog use the price here, but no",
                        "offer may vend below the item's Coinkeep sell-back",
                        "value - that would be an infinite money loop, so such",
                        "prices are clamped up to the floor and logged.")
                .defineListAllowEmpty("offers",
                        List.of(
                                "minecraft:bread,25",
                                "minecraft:cookie,10",
                                "minecraft:sweet_berries,15",
                                "minecraft:pumpkin_pie,75",
                                "minecraft:cooked_beef,60",
                                "minecraft:baked_potato,30",
                                "minecraft:golden_carrot,150",
                                "highroller:house_brew,100"),
                        o -> o instanceof String s && s.contains(","));
        b.pop();

        // build must run after the final pop. Every handle field above has been assigned by this
        // point, as Java requires for static finals.
        SPEC = b.build();
    }

    /** Scales a payout by the target/true RTP ratio, rounded down. A non-positive payout, or a target within 0.005 of the true RTP, passes through untouched. */
    public static long scalePayout(long basePayout, double targetRtpPercent, double trueRtpPercent) {
        // Returns early for zero or negative payouts and when the two percentages are effectively
        // equal. For example, with the default 92.07 against a true 92.07, a 400 payout comes back
        // as exactly 400 instead of going through floating multiplication.
        if (basePayout <= 0 || Math.abs(targetRtpPercent - trueRtpPercent) < 0.005d) {
            return basePayout;
        }
        // The payout is multiplied by the ratio of target to true RTP and floored toward negative
        // infinity. Because only positive payouts reach this line, that is the same as truncating.
        // For example, 10 with target 95 and true 92.07 gives 10 * 1.0318 = 10.318, which becomes
        // 10, so small raises can vanish entirely.
        return (long) Math.floor(basePayout * (targetRtpPercent / trueRtpPercent));
    }
}
