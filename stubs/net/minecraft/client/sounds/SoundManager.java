/* Stand-in for the host client's SoundManager (Minecraft is not available here): playing a sound prints one line. */
package net.minecraft.client.sounds;

import java.util.Locale;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
        standin.Host.print(String.format(Locale.ROOT, "[sound ui] %s pitch %.2f", sound.getLocation(), sound.getPitch()));
    }
}
