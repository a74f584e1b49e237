/** Stand-in for Minecraft's Abilities (host is not available here): the one game-mode flag the code reads. */
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
