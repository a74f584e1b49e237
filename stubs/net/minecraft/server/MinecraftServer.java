/** Stand-in for Minecraft's MinecraftServer (host is not available here): one overworld, the player list, advancements and the tick. */
package net.minecraft.server;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final ServerAdvancementManager advancements;
    private int tickCount;

    /** Makes the single server: one overworld, an empty player list and every advancement on the classpath. */
    public MinecraftServer() {
        this.overworld = new ServerLevel(this, Level.OVERWORLD);
        this.playerList = new PlayerList(this);
        this.advancements = new ServerAdvancementManager();
    }

    public ServerLevel overworld() { return overworld; }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return overworld.dimension().equals(dimension) ? overworld : null;
    }

    /**
     * Only the overworld, while vanilla also has the Nether and the End.
     */
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }

    public PlayerList getPlayerList() { return playerList; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public int getTickCount() { return tickCount; }

    /** One server tick: the tick count (and so every level's game time) advances, each level ticks, then ServerTickEvent.Post. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
