/* Stand-in for the host client's SimpleSoundInstance (Minecraft is not available here): a plain sound with volume and pitch. */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * The volume passed in is dropped and there is no getVolume. The game's instance keeps and reports
 * its volume.
 */
public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final float pitch;

    private SimpleSoundInstance(ResourceLocation location, float volume, float pitch) {
        this.location = location;
        this.pitch = pitch;
    }

    /** A user-interface sound (not placed in the world), at the game's UI volume of 0.25. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound.getLocation(), 0.25F, pitch);
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public float getPitch() {
        return pitch;
    }
}
