package com.calletix.highroller.econ;

import java.util.OptionalLong;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.Item;

/**
 * The prices half of the economy seam: per-unit prices of items, read from the shop.
 */
public interface PriceCatalog {
    /** Lowest per-unit price across matching shop entries (fractions rounded up), empty when there is none. */
    OptionalLong buyPricePerUnit(RegistryAccess access, Item item);

    /** Highest base sell price across matching shop entries; 0 when there is none. */
    long sellFloorPerUnit(RegistryAccess access, Item item);
}
