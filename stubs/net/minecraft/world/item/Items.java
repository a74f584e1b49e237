/** Stand-in for Minecraft's Items (host is not available here): the vanilla items the mod and the launcher name, and one per vanilla block. */
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = block("air", Blocks.AIR);
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item GRASS_BLOCK = block("grass_block", Blocks.GRASS_BLOCK);
    public static final Item OAK_LOG = block("oak_log", Blocks.OAK_LOG);
    public static final Item SAND = block("sand", Blocks.SAND);
    public static final Item POPPY = block("poppy", Blocks.POPPY);
    public static final Item IRON_BLOCK = block("iron_block", Blocks.IRON_BLOCK);
    public static final Item CHEST = block("chest", Blocks.CHEST);
    public static final Item BARREL = block("barrel", Blocks.BARREL);
    public static final Item QUARTZ_STAIRS = block("quartz_stairs", Blocks.QUARTZ_STAIRS);
    public static final Item SMOOTH_SANDSTONE = block("smooth_sandstone", Blocks.SMOOTH_SANDSTONE);
    public static final Item POLISHED_BLACKSTONE = block("polished_blackstone", Blocks.POLISHED_BLACKSTONE);
    public static final Item COAL = item("coal", new Item.Properties());
    public static final Item DIAMOND = item("diamond", new Item.Properties());
    public static final Item EMERALD = item("emerald", new Item.Properties());
    public static final Item IRON_INGOT = item("iron_ingot", new Item.Properties());
    public static final Item GOLD_INGOT = item("gold_ingot", new Item.Properties());
    public static final Item REDSTONE = item("redstone", new Item.Properties());
    public static final Item NETHER_STAR = item("nether_star", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item BREAD = item("bread", new Item.Properties().food(food(5, 0.6F)));
    public static final Item COOKIE = item("cookie", new Item.Properties().food(food(2, 0.1F)));
    /**
     * A plain food item here; Minecraft's sweet berries also plant a sweet berry bush.
     */
    public static final Item SWEET_BERRIES = item("sweet_berries", new Item.Properties().food(food(2, 0.1F)));
    public static final Item PUMPKIN_PIE = item("pumpkin_pie", new Item.Properties().food(food(8, 0.3F)));
    public static final Item COOKED_BEEF = item("cooked_beef", new Item.Properties().food(food(8, 0.8F)));
    public static final Item BAKED_POTATO = item("baked_potato", new Item.Properties().food(food(5, 0.6F)));
    public static final Item GOLDEN_CARROT = item("golden_carrot", new Item.Properties().food(food(6, 1.2F)));
    /**
     * Here the book starts with no WRITABLE_BOOK_CONTENT component; Minecraft gives it an empty
     * one.
     */
    public static final Item WRITABLE_BOOK = item("writable_book", new Item.Properties().stacksTo(1));

    private static FoodProperties food(int nutrition, float saturationModifier) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).build();
    }

    private static Item block(String id, Block block) {
        return item(id, new BlockItem(block, new Item.Properties()));
    }

    private static Item item(String id, Item.Properties properties) {
        return item(id, new Item(properties));
    }

    private static Item item(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", id), item);
    }
}
