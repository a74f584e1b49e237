/*
 * Adapts the Coinkeep economy to the Wallet and PriceCatalog interfaces. Prices come from a scan
 * of the shop registry for sellable entries of the given item, and balances go straight to
 * Coinkeep's balance helper.
 */
package com.calletix.highroller.econ;

import com.calletix.coinkeep.BalanceHelper;
import com.calletix.coinkeep.ShopEntry;
import com.calletix.coinkeep.ShopRegistry;

import java.util.OptionalLong;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * Coinkeep implementation of both {@link Wallet} and {@link PriceCatalog}: balances go
 * through Coinkeep's {@link BalanceHelper}, prices are read from Coinkeep's shop registry.
 */
public final class CoinkeepWallet implements Wallet, PriceCatalog {
    @Override
    public OptionalLong buyPricePerUnit(RegistryAccess access, Item item) {
        long best = Long.MAX_VALUE;
        for (ShopEntry entry : ShopRegistry.all(access)) {
            if (entry.item() != item || !entry.sellable()) continue;
            // Rounds the per-unit price up: price 10 for a count of 3 gives (10 + 2) / 3 = 4.
            long perUnit = (entry.price() + entry.count() - 1L) / Math.max(1, entry.count());
            // Each entry counts as at least 1 per unit, so a free entry never yields a zero price.
            best = Math.min(best, Math.max(1L, perUnit));
        }
        // Long.MAX_VALUE still standing means no entry matched.
        return best == Long.MAX_VALUE ? OptionalLong.empty() : OptionalLong.of(best);
    }

    @Override
    public long sellFloorPerUnit(RegistryAccess access, Item item) {
        long floor = 0L;
        for (ShopEntry entry : ShopRegistry.all(access)) {
            if (entry.item() != item || !entry.sellable()) continue;
            // Keeps the highest base sell price, so no match leaves 0.
            floor = Math.max(floor, entry.baseSellPrice());
        }
        return floor;
    }

    @Override
    public long balance(Player player) {
        return BalanceHelper.getBalance(player);
    }

    @Override
    public boolean debit(Player player, long amount) {
        // Zero or negative amounts are refused before Coinkeep is called.
        if (amount <= 0) return false;
        return BalanceHelper.removeBalance(player, amount);
    }

    @Override
    public void credit(Player player, long amount) {
        BalanceHelper.addBalance(player, amount);
    }
}
