/* Stand-in for the host client's SoundInstance (Minecraft is not available here): a sound to play. */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Only location and pitch, unlike the game's much larger interface.
 */
public interface SoundInstance {
    ResourceLocation getLocation();

    float getPitch();
}
