/** Stand-in replacement for the Coinkeep economy mod (not available here): a fixed shop list instead of Coinkeep's datapack-driven one. */
package com.calletix.coinkeep;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class ShopRegistry {
    private static List<ShopEntry> entries;

    private ShopRegistry() {}

    /** The listings; built on first use, after registration, so mod items resolve. The access is not needed by the stand-in. */
    public static synchronized Iterable<ShopEntry> all(RegistryAccess access) {
        if (entries == null) {
            Item scratchCard = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("highroller", "scratch_card"));
            if (scratchCard == Items.AIR) return List.of(bread(), carrot());
            entries = List.of(bread(), carrot(), new ShopEntry(scratchCard, 1, 500L, 0L, true));
        }
        return entries;
    }

    private static ShopEntry bread() {
        return new ShopEntry(Items.BREAD, 16, 1_600L, 40L, true);
    }

    private static ShopEntry carrot() {
        return new ShopEntry(Items.GOLDEN_CARROT, 8, 960L, 60L, true);
    }
}
