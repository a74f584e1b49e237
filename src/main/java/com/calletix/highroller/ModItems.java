/*
 * Registers the mod's items in the highroller namespace through one deferred register. These are
 * block items for the game machines and decoration blocks, the scratch card and house brew items,
 * and two blueprint items. Each field holds a supplier that resolves to the item only after
 * registration has run. Most plain block items go through the block() helper. The placard, pit
 * sign and marquee letter families are expanded from the ModBlocks maps, so their item names
 * follow those maps' keys.
 */
package com.calletix.highroller;

import com.calletix.highroller.scratch.ScratchCardItem;
import com.calletix.highroller.structure.BlueprintItem;
import com.calletix.highroller.vending.HouseBrewItem;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The register calls run in the static initializer when the class is first loaded. Referencing
 * ITEMS to attach it to the event bus already causes that load.
 */
public class ModItems {
    /**
     * Each register call only records a name and a factory. Nothing is actually registered until
     * ITEMS is attached to the mod event bus.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "highroller");

    /**
     * The factory runs during item registration, where ModBlocks.SLOT_MACHINE.get() resolves
     * because blocks are registered before items. Calling get() any earlier would fail, since the
     * block holder is not yet bound.
     */
    public static final Supplier<Item> SLOT_MACHINE = ITEMS.register("slot_machine",
            () -> new BlockItem(ModBlocks.SLOT_MACHINE.get(), new Item.Properties()));

    public static final Supplier<Item> HIGHLOW_TABLE = ITEMS.register("highlow_table",
            () -> new BlockItem(ModBlocks.HIGHLOW_TABLE.get(), new Item.Properties()));

    public static final Supplier<Item> DICE_TABLE = ITEMS.register("dice_table",
            () -> new BlockItem(ModBlocks.DICE_TABLE.get(), new Item.Properties()));

    public static final Supplier<Item> WHEEL_OF_FORTUNE = ITEMS.register("wheel_of_fortune",
            () -> new BlockItem(ModBlocks.WHEEL_OF_FORTUNE.get(), new Item.Properties()));

    /**
     * No block is passed here, so this item's behaviour comes entirely from ScratchCardItem with
     * default properties.
     */
    public static final Supplier<Item> SCRATCH_CARD = ITEMS.register("scratch_card",
            () -> new ScratchCardItem(new Item.Properties()));

    public static final Supplier<Item> BLACKJACK_TABLE = ITEMS.register("blackjack_table",
            () -> new BlockItem(ModBlocks.BLACKJACK_TABLE.get(), new Item.Properties()));

    public static final Supplier<Item> VIDEO_POKER = ITEMS.register("video_poker",
            () -> new BlockItem(ModBlocks.VIDEO_POKER.get(), new Item.Properties()));

    public static final Supplier<Item> ROULETTE_TABLE = ITEMS.register("roulette_table",
            () -> new BlockItem(ModBlocks.ROULETTE_TABLE.get(), new Item.Properties()));

    public static final Supplier<Item> BACCARAT_TABLE = ITEMS.register("baccarat_table",
            () -> new BlockItem(ModBlocks.BACCARAT_TABLE.get(), new Item.Properties()));

    public static final Supplier<Item> WAR_TABLE = ITEMS.register("war_table",
            () -> new BlockItem(ModBlocks.WAR_TABLE.get(), new Item.Properties()));

    public static final Supplier<Item> SICBO_TABLE = ITEMS.register("sicbo_table",
            () -> new BlockItem(ModBlocks.SICBO_TABLE.get(), new Item.Properties()));

    public static final Supplier<Item> CREEPER_SWEEPER = ITEMS.register("creeper_sweeper",
            () -> new BlockItem(ModBlocks.CREEPER_SWEEPER.get(), new Item.Properties()));

    public static final Supplier<Item> KENO = ITEMS.register("keno",
            () -> new BlockItem(ModBlocks.KENO.get(), new Item.Properties()));

    public static final Supplier<Item> LOTTERY_TERMINAL = ITEMS.register("lottery_terminal",
            () -> new BlockItem(ModBlocks.LOTTERY_TERMINAL.get(), new Item.Properties()));

    public static final Supplier<Item> BOOKMAKER_STAND = ITEMS.register("bookmaker_stand",
            () -> new BlockItem(ModBlocks.BOOKMAKER_STAND.get(), new Item.Properties()));

    public static final Supplier<Item> DUEL_PEDESTAL = ITEMS.register("duel_pedestal",
            () -> new BlockItem(ModBlocks.DUEL_PEDESTAL.get(), new Item.Properties()));

    public static final Supplier<Item> STARTING_GATE = ITEMS.register("starting_gate",
            () -> new BlockItem(ModBlocks.STARTING_GATE.get(), new Item.Properties()));

    public static final Supplier<Item> FINISH_LINE = ITEMS.register("finish_line",
            () -> new BlockItem(ModBlocks.FINISH_LINE.get(), new Item.Properties()));

    public static final Supplier<Item> JACKPOT_LINK = ITEMS.register("jackpot_link",
            () -> new BlockItem(ModBlocks.JACKPOT_LINK.get(), new Item.Properties()));

    public static final Supplier<Item> PLINKO = ITEMS.register("plinko",
            () -> new BlockItem(ModBlocks.PLINKO.get(), new Item.Properties()));

    public static final Supplier<Item> BINGO_HALL = ITEMS.register("bingo_hall",
            () -> new BlockItem(ModBlocks.BINGO_HALL.get(), new Item.Properties()));

    public static final Supplier<Item> CRAPS_TABLE = ITEMS.register("craps_table",
            () -> new BlockItem(ModBlocks.CRAPS_TABLE.get(), new Item.Properties()));

    public static final Supplier<Item> HOLDEM_TABLE = ITEMS.register("holdem_table",
            () -> new BlockItem(ModBlocks.HOLDEM_TABLE.get(), new Item.Properties()));

    public static final Supplier<Item> VENDING_MACHINE = ITEMS.register("vending_machine",
            () -> new BlockItem(ModBlocks.VENDING_MACHINE.get(), new Item.Properties()));

    public static final Supplier<Item> HOUSE_BREW = ITEMS.register("house_brew",
            () -> new HouseBrewItem(new Item.Properties()));

    // === Blueprint items ===
    public static final Supplier<Item> SALOON_BLUEPRINT = ITEMS.register("saloon_blueprint",
            () -> new BlueprintItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE),
                    ResourceLocation.fromNamespaceAndPath("highroller", "saloon"),
                    Blocks.SMOOTH_SANDSTONE.defaultBlockState(),
                    false));

    /**
     * Like the saloon blueprint, this stacks to one and passes BlueprintItem a highroller resource
     * location, a vanilla block's default state and a boolean. It differs in using EPIC rarity
     * instead of RARE, and true instead of false for the boolean.
     */
    public static final Supplier<Item> GRAND_CASINO_BLUEPRINT = ITEMS.register("grand_casino_blueprint",
            () -> new BlueprintItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC),
                    ResourceLocation.fromNamespaceAndPath("highroller", "grand_casino"),
                    Blocks.POLISHED_BLACKSTONE.defaultBlockState(),
                    true));

    /**
     * Decoration blocks that need no custom item behaviour go through block(), which wraps the
     * given block supplier in a plain BlockItem with default properties.
     */
    public static final Supplier<Item> NEON_TUBE_RED = block("neon_tube_red", ModBlocks.NEON_TUBE_RED);
    public static final Supplier<Item> NEON_TUBE_GOLD = block("neon_tube_gold", ModBlocks.NEON_TUBE_GOLD);
    public static final Supplier<Item> NEON_TUBE_GREEN = block("neon_tube_green", ModBlocks.NEON_TUBE_GREEN);
    public static final Supplier<Item> NEON_TUBE_BLUE = block("neon_tube_blue", ModBlocks.NEON_TUBE_BLUE);
    public static final Supplier<Item> NEON_TUBE_PURPLE = block("neon_tube_purple", ModBlocks.NEON_TUBE_PURPLE);
    public static final Supplier<Item> NEON_TUBE_WHITE = block("neon_tube_white", ModBlocks.NEON_TUBE_WHITE);
    public static final Supplier<Item> CASINO_CARPET = block("casino_carpet", ModBlocks.CASINO_CARPET);
    public static final Supplier<Item> CASINO_CARPET_MIDNIGHT = block("casino_carpet_midnight", ModBlocks.CASINO_CARPET_MIDNIGHT);
    public static final Supplier<Item> GREEN_FELT = block("green_felt", ModBlocks.GREEN_FELT);
    public static final Supplier<Item> RED_FELT = block("red_felt", ModBlocks.RED_FELT);
    public static final Supplier<Item> BLUE_FELT = block("blue_felt", ModBlocks.BLUE_FELT);
    public static final Supplier<Item> CHIP_STACK = block("chip_stack", ModBlocks.CHIP_STACK);
    public static final Supplier<Item> STANCHION = block("stanchion", ModBlocks.STANCHION);
    public static final Supplier<Item> MARQUEE = block("marquee", ModBlocks.MARQUEE);
    public static final Supplier<Item> GIANT_DIE = block("giant_die", ModBlocks.GIANT_DIE);
    /**
     * One item is registered per entry of ModBlocks.PLACARDS, named with the prefix plus the key;
     * for example, a key "red" yields placard_red. The result is keyed by the same variant string,
     * so callers look up an item with the key they used for its block.
     */
    public static final Map<String, Supplier<Item>> PLACARDS = registerVariantItems("placard_", ModBlocks.PLACARDS);
    public static final Map<String, Supplier<Item>> PIT_SIGNS = registerVariantItems("pit_sign_", ModBlocks.PIT_SIGNS);
    public static final Supplier<Item> BRASS_RAILING = block("brass_railing", ModBlocks.BRASS_RAILING);
    /**
     * These map fields are filled by static helper calls during class initialization, which works
     * because ITEMS is assigned earlier in the file. A helper-built field placed above ITEMS would
     * hit a null register.
     */
    public static final Map<Character, Supplier<Item>> MARQUEE_LETTERS = registerLetterItems();

    /**
     * The block supplier is only read inside the factory lambda, so an unbound holder may be
     * passed here. It is resolved later, when the item registry is populated.
     */
    private static Supplier<Item> block(String name, Supplier<Block> block) {
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Each character key becomes a name such as marquee_letter_a, since the char is appended to
     * the string. The LinkedHashMap keeps the source map's iteration order, and the unmodifiable
     * wrapper rejects later changes.
     */
    private static Map<Character, Supplier<Item>> registerLetterItems() {
        java.util.LinkedHashMap<Character, Supplier<Item>> items = new java.util.LinkedHashMap<>();
        ModBlocks.MARQUEE_LETTERS.forEach((letter, block) ->
                items.put(letter, block("marquee_letter_" + letter, block)));
        return java.util.Collections.unmodifiableMap(items);
    }

    /**
     * The variant key is appended directly after the prefix, so the prefix must carry its own
     * separator, as placard_ and pit_sign_ do.
     */
    private static Map<String, Supplier<Item>> registerVariantItems(String prefix, Map<String, Supplier<Block>> source) {
        java.util.LinkedHashMap<String, Supplier<Item>> items = new java.util.LinkedHashMap<>();
        source.forEach((variant, block) ->
                items.put(variant, block(prefix + variant, block)));
        return java.util.Collections.unmodifiableMap(items);
    }
}
