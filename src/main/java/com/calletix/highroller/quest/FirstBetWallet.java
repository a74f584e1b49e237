package com.calletix.highroller.quest;

import com.calletix.highroller.econ.Wallet;

import net.minecraft.world.entity.player.Player;

/**
 * A {@link Wallet} wrapper that grants the first-bet milestone whenever a
 * debit succeeds. Every other call passes straight through to the delegate,
 * and the grant happens only after the delegate has taken the money.
 */
public final class FirstBetWallet implements Wallet {

    private final Wallet delegate;

    public FirstBetWallet(Wallet delegate) {
        this.delegate = delegate;
    }

    @Override
    public long balance(Player player) {
        return this.delegate.balance(player);
    }

    @Override
    public boolean debit(Player player, long amount) {
        // The delegate takes the money first. The milestone follows only if it reports success.
        boolean taken = this.delegate.debit(player, amount);
        if (taken) {
            // This runs on every successful debit. The early-out in grant makes repeat calls after
            // the first cheap.
            CasinoAdvancements.grant(player, CasinoAdvancements.FIRST_BET);
        }
        return taken;
    }

    @Override
    public void credit(Player player, long amount) {
        this.delegate.credit(player, amount);
    }

}
