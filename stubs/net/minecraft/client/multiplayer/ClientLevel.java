/** Stand-in for Minecraft's ClientLevel, part of the stand-in host's launcher: the client's mirror of the overworld (isClientSide true) with the client players. */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Keeps its own player list and game time, and is built from a dimension alone. The game's
 * ClientLevel keeps the time in its level data and needs a connection and more to be built.
 */
public class ClientLevel extends Level {
    private final List<Player> players = new ArrayList<>();
    private long gameTime;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension, RandomSource.create());
    }

    @Override
    public List<Player> players() { return players; }

    /** The client learns the game time from the server (the launcher sets it every tick). */
    @Override
    public long getGameTime() { return gameTime; }

    public void setGameTime(long gameTime) { this.gameTime = gameTime; }
}
