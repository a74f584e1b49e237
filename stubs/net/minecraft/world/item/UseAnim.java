/** Stand-in for Minecraft's UseAnim (host is not available here): how an item in use is held. */
package net.minecraft.world.item;

public enum UseAnim {
    NONE,
    EAT,
    DRINK
}
