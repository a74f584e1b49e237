/** Stand-in replacement for the Coinkeep economy mod (not available here): one shop listing; price buys count items, baseSellPrice is per unit. */
package com.calletix.coinkeep;

import net.minecraft.world.item.Item;

public record ShopEntry(Item item, int count, long price, long baseSellPrice, boolean sellable) {}
