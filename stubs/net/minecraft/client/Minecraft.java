/*
 * Stand-in for the host client's Minecraft (Minecraft is not available here): the one client
 * instance, holding the font, the sound manager and the game mode that sends menu button clicks.
 * The launcher sets {@link #gameMode} to a MultiPlayerGameMode that forwards clicks to the server.
 */
package net.minecraft.client;

import org.jetbrains.annotations.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static Minecraft instance;

    @Nullable
    public MultiPlayerGameMode gameMode;
    public final Font font = new Font();
    private final SoundManager soundManager = new SoundManager();

    private Minecraft() {}

    public static synchronized Minecraft getInstance() {
        // The instance is built on the first call here, while in Minecraft the client's
        // constructor sets it at startup and getInstance never creates one.
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }
}
