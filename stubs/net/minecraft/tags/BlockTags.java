/** Stand-in for Minecraft's BlockTags (host is not available here): the block tags the mod reads, filled by Blocks instead of data packs. */
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /**
     * Global and filled by code, while vanilla binds tags from data packs on reload.
     */
    private static final Map<TagKey<Block>, Set<Block>> MEMBERS = new HashMap<>();

    /**
     * Only these six, while vanilla defines many more.
     */
    public static final TagKey<Block> DIRT = create("dirt");
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> SAND = create("sand");
    public static final TagKey<Block> FLOWERS = create("flowers");
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld");

    private BlockTags() {}

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", name));
    }

    /** Stand-in glue: what a vanilla tag file would list (called by Blocks). */
    public static void bind(TagKey<Block> tag, Block... blocks) {
        MEMBERS.computeIfAbsent(tag, t -> new HashSet<>()).addAll(Set.of(blocks));
    }

    /** Stand-in glue behind BlockState.is(TagKey). */
    public static boolean contains(TagKey<Block> tag, Block block) {
        Set<Block> members = MEMBERS.get(tag);
        return members != null && members.contains(block);
    }
}
