package com.calletix.highroller.econ;

import com.calletix.highroller.Highroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/**
 * The ledger of stranded winnings: money the house owes players whose payout could not be
 * credited at the moment it was won. Entries are credited once the player is found in the
 * level again.
 */
public final class OwedLedger {
    public static final String TAG = "Owed";

    private final Map<UUID, Long> owed = new HashMap<>();

    public void add(UUID player, long amount) {
        // Amounts of zero or less are dropped. Repeat adds for one player sum into a single entry.
        if (amount > 0) owed.merge(player, amount, Long::sum);
    }

    public long owedTo(UUID player) {
        // Players with nothing owed read as 0, not missing.
        return owed.getOrDefault(player, 0L);
    }

    public boolean isEmpty() {
        return owed.isEmpty();
    }

    /** Credits everything owed to players present in the level; returns whether anything was paid. */
    public boolean payWhereSeen(ServerLevel level, String what) {
        boolean paid = false;
        // Iterates over a copy because paid entries are removed from the map inside the loop.
        for (Map.Entry<UUID, Long> entry : new ArrayList<>(owed.entrySet())) {
            Player player = level.getPlayerByUUID(entry.getKey());
            // Players not in this level stay owed and are retried on the next call.
            if (player == null) continue;
            // Credit goes through the global wallet, which may be the loss-cap decorator, so
            // payouts reduce today's recorded loss.
            Highroller.WALLET.credit(player, entry.getValue());
            // Removed right after crediting so the same amount is never paid twice.
            owed.remove(entry.getKey());
            player.displayClientMessage(Component.literal(
                what + " pays out $" + String.format("%,d", entry.getValue()) + " you had coming."
            ).withStyle(ChatFormatting.GOLD), false);
            paid = true;
        }
        return paid;
    }

    public void save(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Long> entry : owed.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Player", entry.getKey());
            t.putLong("Amount", entry.getValue());
            list.add(t);
        }
        // Always written, even empty, so a later load clears stale entries.
        tag.put(TAG, list);
    }

    public void load(CompoundTag tag) {
        // Clears first so a reload replaces the ledger rather than adding to it.
        owed.clear();
        for (Tag element : tag.getList(TAG, Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) element;
            owed.put(t.getUUID("Player"), t.getLong("Amount"));
        }
    }
}
