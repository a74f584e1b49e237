/*
 * Declares every block of the mod as a static field, each one handed to a single deferred block
 * register under the "highroller" namespace. Each block gets its map colour, hardness and sound,
 * and some also get a light level or a non-occluding shape. Field initializers run top to bottom
 * when the class is first loaded, so every id is queued on BLOCKS at that moment, while the block
 * objects are built later when the register invokes the stored lambdas during registration. Two
 * small helpers share one property set across neon tubes and felt. Three loops register whole
 * families (placards, pit signs, marquee letters) and expose them as read-only maps in
 * registration order.
 */
package com.calletix.highroller;

import com.calletix.highroller.baccarat.BaccaratTableBlock;
import com.calletix.highroller.bingo.BingoBlock;
import com.calletix.highroller.blackjack.BlackjackTableBlock;
import com.calletix.highroller.book.BookmakerBlock;
import com.calletix.highroller.cards.HighLowTableBlock;
import com.calletix.highroller.craps.CrapsTableBlock;
import com.calletix.highroller.decor.BrassRailingBlock;
import com.calletix.highroller.decor.ChipStackBlock;
import com.calletix.highroller.decor.GiantDieBlock;
import com.calletix.highroller.decor.MarqueeLetterBlock;
import com.calletix.highroller.decor.NeonTubeBlock;
import com.calletix.highroller.decor.PitSignBlock;
import com.calletix.highroller.decor.PlacardBlock;
import com.calletix.highroller.decor.StanchionBlock;
import com.calletix.highroller.dice.DiceTableBlock;
import com.calletix.highroller.duel.DuelBlock;
import com.calletix.highroller.holdem.HoldemTableBlock;
import com.calletix.highroller.keno.KenoBlock;
import com.calletix.highroller.lottery.LotteryBlock;
import com.calletix.highroller.plinko.PlinkoBlock;
import com.calletix.highroller.progressive.JackpotLinkBlock;
import com.calletix.highroller.race.FinishLineBlock;
import com.calletix.highroller.race.StartingGateBlock;
import com.calletix.highroller.roulette.RouletteTableBlock;
import com.calletix.highroller.sicbo.SicBoTableBlock;
import com.calletix.highroller.slots.SlotMachineBlock;
import com.calletix.highroller.sweeper.SweeperBlock;
import com.calletix.highroller.vending.VendingMachineBlock;
import com.calletix.highroller.vpoker.VideoPokerBlock;
import com.calletix.highroller.war.WarTableBlock;
import com.calletix.highroller.wheel.WheelBlock;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static state and is never instantiated; entries become known to the register as a
 * side effect of loading this class, so it has to be loaded before the block registry is
 * populated.
 */
public class ModBlocks {
    /**
     * Every field below registers into this one register. It is declared first because static
     * initializers run in textual order, and a later declaration would leave it null when the
     * first register call runs.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(BuiltInRegistries.BLOCK, "highroller");

    /**
     * Each register call stores a lazy factory and returns a holder whose get() yields the block
     * only after the registration event has run; the lambda is what actually constructs the
     * SlotMachineBlock. strength(2.5f) sets both hardness and blast resistance to 2.5.
     */
    public static final Supplier<Block> SLOT_MACHINE = BLOCKS.register("slot_machine",
            () -> new SlotMachineBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(2.5f)
                    .sound(SoundType.METAL)));

    /**
     * The wooden tables share hardness 2.0 and wood sound, and differ only in block class and map
     * colour, with green for the felt-topped tables and WOOD for this one.
     */
    public static final Supplier<Block> HIGHLOW_TABLE = BLOCKS.register("highlow_table",
            () -> new HighLowTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)));

    public static final Supplier<Block> DICE_TABLE = BLOCKS.register("dice_table",
            () -> new DiceTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)));

    public static final Supplier<Block> WHEEL_OF_FORTUNE = BLOCKS.register("wheel_of_fortune",
            () -> new WheelBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)));

    public static final Supplier<Block> BLACKJACK_TABLE = BLOCKS.register("blackjack_table",
            () -> new BlackjackTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)));

    public static final Supplier<Block> VIDEO_POKER = BLOCKS.register("video_poker",
            () -> new VideoPokerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(2.5f)
                    .sound(SoundType.METAL)));

    public static final Supplier<Block> ROULETTE_TABLE = BLOCKS.register("roulette_table",
            () -> new RouletteTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)));

    public static final Supplier<Block> BACCARAT_TABLE = BLOCKS.register("baccarat_table",
            () -> new BaccaratTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)));

    public static final Supplier<Block> WAR_TABLE = BLOCKS.register("war_table",
            () -> new WarTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)));

    public static final Supplier<Block> SICBO_TABLE = BLOCKS.register("sicbo_table",
            () -> new SicBoTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)));

    public static final Supplier<Block> CREEPER_SWEEPER = BLOCKS.register("creeper_sweeper",
            () -> new SweeperBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN)
                    .strength(2.5f)
                    .sound(SoundType.METAL)));

    public static final Supplier<Block> KENO = BLOCKS.register("keno",
            () -> new KenoBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(2.5f)
                    .sound(SoundType.METAL)));

    public static final Supplier<Block> BOOKMAKER_STAND = BLOCKS.register("bookmaker_stand",
            () -> new BookmakerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)));

    public static final Supplier<Block> LOTTERY_TERMINAL = BLOCKS.register("lottery_terminal",
            () -> new LotteryBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(2.5f)
                    .sound(SoundType.METAL)));

    public static final Supplier<Block> DUEL_PEDESTAL = BLOCKS.register("duel_pedestal",
            () -> new DuelBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(2.5f)
                    .sound(SoundType.STONE)));

    /**
     * noOcclusion marks the block as not hiding neighbouring faces, so blocks beside or behind the
     * gate still render through its open shape; the finish line below uses the same flag.
     */
    public static final Supplier<Block> STARTING_GATE = BLOCKS.register("starting_gate",
            () -> new StartingGateBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(2.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()));

    public static final Supplier<Block> FINISH_LINE = BLOCKS.register("finish_line",
            () -> new FinishLineBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SNOW)
                    .strength(2.0f)
                    .sound(SoundType.STONE)
                    .noOcclusion()));

    public static final Supplier<Block> BINGO_HALL = BLOCKS.register("bingo_hall",
            () -> new BingoBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(2.5f)
                    .sound(SoundType.WOOD)));

    public static final Supplier<Block> PLINKO = BLOCKS.register("plinko",
            () -> new PlinkoBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(2.5f)
                    .sound(SoundType.METAL)));

    /**
     * The light function ignores the state it is given and returns 13, so the block glows at 13
     * whatever state it is in.
     */
    public static final Supplier<Block> JACKPOT_LINK = BLOCKS.register("jackpot_link",
            () -> new JackpotLinkBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(2.5f)
                    .sound(SoundType.METAL)
                    .lightLevel(state -> 13)));

    public static final Supplier<Block> CRAPS_TABLE = BLOCKS.register("craps_table",
            () -> new CrapsTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)));

    /**
     * Constant light level 7, about half of the maximum 15, so it glows dimmer than the jackpot
     * link or the neon tubes.
     */
    public static final Supplier<Block> VENDING_MACHINE = BLOCKS.register("vending_machine",
            () -> new VendingMachineBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(2.5f)
                    .sound(SoundType.METAL)
                    .lightLevel(state -> 7)));

    /**
     * Same wood sound as the other tables but hardness 2.5 instead of 2.0, so it takes slightly
     * longer to break.
     */
    public static final Supplier<Block> HOLDEM_TABLE = BLOCKS.register("holdem_table",
            () -> new HoldemTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(2.5f)
                    .sound(SoundType.WOOD)));

    // --- Decorative neon tubes (lit) ---
    private static Supplier<Block> neon(String name, MapColor tint) {
        // Each call registers a new id with a fixed recipe: fragile (0.3), glass sound, full light
        // 15 and non-occluding, with only the name and map colour varying. Calling it twice with
        // the same name would queue a duplicate id, which the register rejects.
        return BLOCKS.register(name, () -> new NeonTubeBlock(BlockBehaviour.Properties.of()
                .mapColor(tint).strength(0.3f).sound(SoundType.GLASS)
                .lightLevel(s -> 15).noOcclusion()));
    }

    /**
     * Six calls yield six ids, each a separate block; all run during static initialization, after
     * BLOCKS is set.
     */
    public static final Supplier<Block> NEON_TUBE_RED = neon("neon_tube_red", MapColor.COLOR_RED);
    public static final Supplier<Block> NEON_TUBE_GOLD = neon("neon_tube_gold", MapColor.GOLD);
    public static final Supplier<Block> NEON_TUBE_GREEN = neon("neon_tube_green", MapColor.COLOR_GREEN);
    /**
     * The blue tube takes the light-blue map colour, so on maps it appears lighter than the blue
     * felt, which uses COLOR_BLUE.
     */
    public static final Supplier<Block> NEON_TUBE_BLUE = neon("neon_tube_blue", MapColor.COLOR_LIGHT_BLUE);
    public static final Supplier<Block> NEON_TUBE_PURPLE = neon("neon_tube_purple", MapColor.COLOR_PURPLE);
    public static final Supplier<Block> NEON_TUBE_WHITE = neon("neon_tube_white", MapColor.SNOW);

    // --- Casino carpet ---
    public static final Supplier<Block> CASINO_CARPET = BLOCKS.register("casino_carpet",
            () -> new CarpetBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(0.1f)
                    .sound(SoundType.WOOL)));

    /**
     * Same carpet recipe as the red one, differing only in id and black map colour; CarpetBlock
     * supplies the thin floor-covering shape and behaviour.
     */
    public static final Supplier<Block> CASINO_CARPET_MIDNIGHT = BLOCKS.register("casino_carpet_midnight",
            () -> new CarpetBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(0.1f)
                    .sound(SoundType.WOOL)));

    // --- Felt blocks (full blocks, single tint each) ---
    private static Supplier<Block> felt(String name, MapColor tint) {
        // Felt is a plain full Block with no behaviour of its own, so only the id and map colour
        // differ between variants. Strength 0.8 matches wool, making it break about as fast.
        return BLOCKS.register(name, () -> new Block(BlockBehaviour.Properties.of()
                .mapColor(tint).strength(0.8f).sound(SoundType.WOOL)));
    }

    /**
     * Three calls, three ids: green, red and blue felt.
     */
    public static final Supplier<Block> GREEN_FELT = felt("green_felt", MapColor.COLOR_GREEN);
    public static final Supplier<Block> RED_FELT = felt("red_felt", MapColor.COLOR_RED);
    public static final Supplier<Block> BLUE_FELT = felt("blue_felt", MapColor.COLOR_BLUE);

    // --- Chip stack ---
    public static final Supplier<Block> CHIP_STACK = BLOCKS.register("chip_stack",
            () -> new ChipStackBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_WHITE).strength(0.5f)
                    .sound(SoundType.STONE).noOcclusion()));

    // --- Velvet rope stanchion ---
    public static final Supplier<Block> STANCHION = BLOCKS.register("stanchion",
            () -> new StanchionBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD).strength(1.5f)
                    .sound(SoundType.METAL).noOcclusion()));

    // --- Marquee (a single lit sign-board block) ---
    public static final Supplier<Block> MARQUEE = BLOCKS.register("marquee",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD).strength(1.0f)
                    .sound(SoundType.GLASS).lightLevel(s -> 13)));

    // --- Giant die ---
    public static final Supplier<Block> GIANT_DIE = BLOCKS.register("giant_die",
            () -> new GiantDieBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SNOW).strength(1.0f).sound(SoundType.WOOL)));

    // --- Game placards (one per game) ---
    public static final List<String> PLACARD_GAMES = List.of(
            "blackjack", "baccarat", "craps", "roulette", "holdem", "sicbo",
            "war", "highlow", "dice", "video_poker", "keno", "wheel");

    /**
     * Initialized by calling the method below, which reads PLACARD_GAMES. That list is declared
     * above, so it is already set when this runs; moving this field above the list would make the
     * loop iterate over null and throw during class initialization.
     */
    public static final Map<String, Supplier<Block>> PLACARDS = registerPlacards();

    /**
     * Registers one PlacardBlock per game name with id "placard_" plus the name, and keys the
     * holder by the bare name; for example, "video_poker" gives id "placard_video_poker" under key
     * "video_poker". The twelve names yield twelve ids, and the LinkedHashMap keeps them in list
     * order.
     */
    private static Map<String, Supplier<Block>> registerPlacards() {
        LinkedHashMap<String, Supplier<Block>> map = new LinkedHashMap<>();
        for (String g : PLACARD_GAMES) {
            // The holder returned by register is stored directly, so a lookup by name gives the
            // same supplier the register will later fill. A repeated name in the list would both
            // overwrite the map entry and register the id twice.
            map.put(g, BLOCKS.register("placard_" + g,
                    () -> new PlacardBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD).strength(0.5f)
                            .sound(SoundType.WOOD).noOcclusion())));
        }
        // The wrapper rejects put and remove, so callers can only read the game-to-block mapping,
        // iterating in the order of PLACARD_GAMES.
        return Collections.unmodifiableMap(map);
    }

    // --- Pit signs (one per zone) ---
    public static final List<String> PIT_SIGN_ZONES = List.of(
            "tables", "slots", "arcade", "high_rollers", "race_book", "casino",
            "welcome", "duels");

    /**
     * Same ordering rule as PLACARDS: PIT_SIGN_ZONES must already be initialized when this line
     * runs, which holds because it is declared just above.
     */
    public static final Map<String, Supplier<Block>> PIT_SIGNS = registerPitSigns();

    /**
     * Eight zones become eight ids, for example "high_rollers" gives "pit_sign_high_rollers"; each
     * is a non-occluding metal sign lit at 11, keyed by its bare zone name.
     */
    private static Map<String, Supplier<Block>> registerPitSigns() {
        LinkedHashMap<String, Supplier<Block>> map = new LinkedHashMap<>();
        for (String z : PIT_SIGN_ZONES) {
            map.put(z, BLOCKS.register("pit_sign_" + z,
                    () -> new PitSignBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD).strength(1.0f)
                            .sound(SoundType.METAL).lightLevel(s -> 11).noOcclusion())));
        }
        // Read-only view in PIT_SIGN_ZONES order, so iterating it visits tables first and duels
        // last.
        return Collections.unmodifiableMap(map);
    }

    // --- Marquee letter bulbs (one per letter a-z) ---
    public static final Map<Character, Supplier<Block>> MARQUEE_LETTERS = registerMarqueeLetters();

    /**
     * Walks chars 'a' through 'z' inclusive, 26 iterations, registering ids "marquee_letter_a" to
     * "marquee_letter_z". String concatenation appends the char itself, not its numeric code, so
     * 'q' gives id "marquee_letter_q" under key 'q'.
     */
    private static Map<Character, Supplier<Block>> registerMarqueeLetters() {
        LinkedHashMap<Character, Supplier<Block>> map = new LinkedHashMap<>();
        for (char c = 'a'; c <= 'z'; c++) {
            // letter is boxed to a Character when used as the map key, so lookups need a Character
            // or an autoboxed char; a String key such as "q" will not match.
            char letter = c;
            map.put(letter, BLOCKS.register("marquee_letter_" + letter,
                    () -> new MarqueeLetterBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD).strength(1.0f)
                            .sound(SoundType.GLASS).lightLevel(s -> 13))));
        }
        // The returned map is read-only and, since letters were inserted in order, iterates
        // alphabetically from a to z.
        return Collections.unmodifiableMap(map);
    }

    // --- Brass railing ---
    public static final Supplier<Block> BRASS_RAILING = BLOCKS.register("brass_railing",
            () -> new BrassRailingBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD).strength(1.5f).sound(SoundType.METAL)));
}
