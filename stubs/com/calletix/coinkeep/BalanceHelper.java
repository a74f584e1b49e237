/** Stand-in replacement for the Coinkeep economy mod (not available here): one long balance per player UUID, kept in memory; a new player has 0. */
package com.calletix.coinkeep;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

public final class BalanceHelper {
    private static final Map<UUID, Long> BALANCES = new ConcurrentHashMap<>();

    private BalanceHelper() {}

    public static long getBalance(Player player) {
        return BALANCES.getOrDefault(player.getUUID(), 0L);
    }

    /** Takes the whole amount, or nothing and false when the balance is short. */
    public static boolean removeBalance(Player player, long amount) {
        if (amount < 0) return false;
        boolean[] taken = {false};
        BALANCES.compute(player.getUUID(), (id, balance) -> {
            long have = balance == null ? 0L : balance;
            if (have < amount) return balance;
            taken[0] = true;
            return have - amount;
        });
        return taken[0];
    }

    /** Credits the amount; zero or negative amounts are ignored. */
    public static void addBalance(Player player, long amount) {
        if (amount <= 0) return;
        BALANCES.merge(player.getUUID(), amount, Long::sum);
    }
}
