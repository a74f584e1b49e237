package com.calletix.highroller.econ;

import net.minecraft.world.entity.player.Player;

/**
 * The balance half of the economy seam: reading, removing and adding a player's money.
 */
public interface Wallet {
    long balance(Player player);

    /** True if the balance covered it and was removed; false leaves the balance untouched. */
    boolean debit(Player player, long amount);

    /**
     * Never refuses: unlike debit, there is nothing for a caller to check.
     */
    void credit(Player player, long amount);
}
