package com.calletix.highroller.econ;

import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModAttachments;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Wallet decorator enforcing the optional daily loss cap: debits that would push
 * today's net loss over the cap are refused (house cuts you off), credits reduce the
 * recorded loss. With the cap at 0 this is pure delegation.
 */
public class LossCapWallet implements Wallet {
    private final Wallet delegate;

    public LossCapWallet(Wallet delegate) {
        this.delegate = delegate;
    }

    /** The accounting day: whole days since the Unix epoch, UTC. */
    public static long today() {
        // 86,400,000 ms per day, so the day turns over at UTC midnight, not local time.
        return System.currentTimeMillis() / 86_400_000L;
    }

    /**
     * A stale record is replaced only in the value returned; the attachment is rewritten only by
     * debit or credit.
     */
    private static DailyLoss current(Player player) {
        DailyLoss loss = player.getData(ModAttachments.DAILY_LOSS);
        return loss.day() == today() ? loss : new DailyLoss(today(), 0L);
    }

    @Override
    public long balance(Player player) {
        return delegate.balance(player);
    }

    @Override
    public boolean debit(Player player, long amount) {
        long cap = HighrollerConfig.DAILY_LOSS_CAP.get();
        if (cap > 0) {
            DailyLoss loss = current(player);
            // Checked before the delegate debit, so a refused bet costs nothing and records no
            // loss.
            if (loss.loss() + amount > cap) {
                player.displayClientMessage(Component.literal(
                    "The house cuts you off: daily loss cap $"
                        + String.format("%,d", cap) + " reached. Come back tomorrow."
                ).withStyle(ChatFormatting.RED), false);
                return false;
            }
        }
        // The loss is recorded only after the delegate confirms the debit. A failed debit leaves
        // today's total alone.
        if (!delegate.debit(player, amount)) return false;
        if (cap > 0) {
            // Re-read rather than reusing the earlier value, which exists only when the cap is on.
            DailyLoss loss = current(player);
            player.setData(ModAttachments.DAILY_LOSS, new DailyLoss(loss.day(), loss.loss() + amount));
        }
        return true;
    }

    @Override
    public void credit(Player player, long amount) {
        delegate.credit(player, amount);
        // only records data while the cap is enabled, so a credit alone never creates
        // the attachment
        if (amount > 0 && HighrollerConfig.DAILY_LOSS_CAP.get() > 0) {
            // Loss may drop below zero. Winnings then give extra headroom before the cap for the
            // rest of the day.
            DailyLoss loss = current(player);
            player.setData(ModAttachments.DAILY_LOSS,
                new DailyLoss(loss.day(), loss.loss() - amount));
        }
    }
}
