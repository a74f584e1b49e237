/** Stand-in for Minecraft's Bootstrap (host is not available here): creates the vanilla blocks and items once. */
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean isBootstrapped;

    private Bootstrap() {}

    public static void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        // Only checks that Blocks and Items loaded, while vanilla's bootstrap also sets up and
        // freezes the registries.
        if (Blocks.AIR == null || Items.AIR == null) throw new IllegalStateException("vanilla content failed to load");
    }
}
