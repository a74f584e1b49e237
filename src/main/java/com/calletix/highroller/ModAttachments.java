/*
 * Registers a daily loss value that can be attached to players and other attachment holders, under
 * the highroller namespace.
 */
package com.calletix.highroller;

import com.calletix.highroller.econ.DailyLoss;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModAttachments {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "highroller");

    /**
     * A holder with no stored value reads DailyLoss.ZERO. The codec writes the value into saved
     * data so it survives reloads. copyOnDeath carries it onto the respawned player, so dying does
     * not reset the tally.
     */
    public static final Supplier<AttachmentType<DailyLoss>> DAILY_LOSS =
            ATTACHMENT_TYPES.register("daily_loss", () ->
                    AttachmentType.builder(() -> DailyLoss.ZERO)
                            .serialize(DailyLoss.CODEC)
                            .copyOnDeath()
                            .build());
}
