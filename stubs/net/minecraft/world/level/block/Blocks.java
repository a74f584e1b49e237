/** Stand-in for Minecraft's Blocks (host is not available here): only the vanilla blocks the mod names, plus stone. */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;

public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().replaceable().noCollission().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.GRASS).strength(0.6F)));
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.0F)));
    public static final Block SAND = register("sand", new Block(Properties.of().mapColor(MapColor.SAND).strength(0.5F)));
    public static final Block WATER = register("water",
            new LiquidBlock(Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().strength(100.0F).liquid()));
    public static final Block POPPY = register("poppy", new Block(Properties.of().mapColor(MapColor.PLANT).noCollission()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of().mapColor(MapColor.METAL).strength(5.0F, 6.0F)));
    /**
     * Chest, barrel and quartz stairs are plain blocks here, with no facing, stair shape or block
     * entity, unlike their vanilla classes.
     */
    public static final Block CHEST = register("chest", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.5F)));
    public static final Block BARREL = register("barrel", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.5F)));
    public static final Block QUARTZ_STAIRS = register("quartz_stairs", new Block(Properties.of().mapColor(MapColor.QUARTZ).strength(0.8F)));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone",
            new Block(Properties.of().mapColor(MapColor.SAND).strength(2.0F, 6.0F)));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone",
            new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).strength(2.0F, 6.0F)));

    static {
        // Each tag holds just one block here, while the vanilla tags hold many.
        BlockTags.bind(BlockTags.BASE_STONE_OVERWORLD, STONE);
        BlockTags.bind(BlockTags.DIRT, GRASS_BLOCK);
        BlockTags.bind(BlockTags.LOGS, OAK_LOG);
        BlockTags.bind(BlockTags.SAND, SAND);
        BlockTags.bind(BlockTags.FLOWERS, POPPY);
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", id), block);
    }
}
