/** Stand-in for Minecraft's InteractionHand (host is not available here). */
package net.minecraft.world;

public enum InteractionHand {
    /**
     * No OFF_HAND here.
     */
    MAIN_HAND
}
