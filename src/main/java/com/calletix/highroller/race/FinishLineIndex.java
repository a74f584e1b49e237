/*
 * Keeps a static per-dimension map from block position to loaded finish line entities.
 * FinishLineBlockEntity registers itself on load and unregisters on removal or chunk unload, and
 * nearest searches that map.
 */
package com.calletix.highroller.race;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Finish lines currently loaded, per dimension. Register on load, unregister on unload.
 */
public final class FinishLineIndex {

    private static final Map<ResourceKey<Level>, Map<BlockPos, FinishLineBlockEntity>> LINES =
            new HashMap<>();

    private FinishLineIndex() {}

    public static void register(ResourceKey<Level> dimension, FinishLineBlockEntity line) {
        // Registering again at the same position replaces the earlier entity.
        LINES.computeIfAbsent(dimension, k -> new HashMap<>()).put(line.getBlockPos(), line);
    }

    public static void unregister(ResourceKey<Level> dimension, BlockPos pos) {
        Map<BlockPos, FinishLineBlockEntity> map = LINES.get(dimension);
        if (map != null) map.remove(pos);
    }

    /**
     * The nearest live finish line within {@code radius} blocks of {@code from}, if any.
     */
    public static Optional<FinishLineBlockEntity> nearest(ResourceKey<Level> dimension, BlockPos from, int radius) {
        Map<BlockPos, FinishLineBlockEntity> map = LINES.get(dimension);
        if (map == null) return Optional.empty();
        FinishLineBlockEntity best = null;
        double bestD = (double) radius * radius;
        for (FinishLineBlockEntity line : map.values()) {
            // Skips entities already marked removed but still in the map.
            if (line.isRemoved()) continue;
            double d = line.getBlockPos().distSqr(from);
            // Because the test is <=, a line exactly at the radius counts, and a later line at an
            // equal distance replaces the earlier one.
            if (d <= bestD) {
                bestD = d;
                best = line;
            }
        }
        return Optional.ofNullable(best);
    }
}
