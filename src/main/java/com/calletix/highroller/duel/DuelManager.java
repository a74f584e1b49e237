package com.calletix.highroller.duel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * UUID index of which pedestal owns each live duelist, for death routing without scanning.
 * Populated on accept / world-load, cleared on settle / refund / unload.
 */
public final class DuelManager {

    /**
     * A single static index shared by every level. One pedestal per duelist, and a later register
     * replaces the earlier one.
     */
    private static final Map<UUID, DuelBlockEntity> DUELISTS = new HashMap<>();

    private DuelManager() {
    }

    public static void register(UUID duelist, DuelBlockEntity pedestal) {
        DUELISTS.put(duelist, pedestal);
    }

    public static void unregister(UUID duelist) {
        DUELISTS.remove(duelist);
    }

    @Nullable
    public static DuelBlockEntity duelOf(UUID duelist) {
        DuelBlockEntity pedestal = DUELISTS.get(duelist);
        // A removed pedestal left in the map is treated as no duel.
        return (pedestal == null || pedestal.isRemoved()) ? null : pedestal;
    }
}
