/*
 * On every living death, a ServerPlayer's UUID is looked up in DuelManager, and the death is
 * handed to that pedestal if its level is a ServerLevel. Other entities, non-duelists and removed
 * pedestals are ignored.
 */
package com.calletix.highroller.duel;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Routes duelist deaths into their duel. */
@EventBusSubscriber(modid = "highroller")
public final class DuelEvents {

    private DuelEvents() {
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        DuelBlockEntity duel = DuelManager.duelOf(player.getUUID());
        if (duel != null && duel.getLevel() instanceof ServerLevel level) {
            duel.onDuelistDeath(level, player.getUUID());
        }
    }
}
