/** Stand-in for Minecraft's PlayerList (host is not available here): the joined players, operators, broadcasts and respawns. */
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getScoreboardName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** Joins a player: into the list and into its level. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
    }

    /** Logs a player out: closes the open menu and removes it from the list and its level. */
    public void remove(ServerPlayer player) {
        player.closeContainer();
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /** Replaces a dead player with a fresh one (same UUID and name) that keeps what restoreFrom carries over. */
    public ServerPlayer respawn(ServerPlayer player, boolean keepInventory, Entity.RemovalReason reason) {
        player.closeContainer();
        ServerLevel level = player.serverLevel();
        level.removePlayerImmediately(player, reason);
        players.remove(player);
        ServerPlayer fresh = new ServerPlayer(server, level, player.getUUID(), player.getScoreboardName());
        fresh.restoreFrom(player, keepInventory);
        // Stays where it died, in the same level, while vanilla moves it to its respawn point or
        // the world spawn.
        fresh.setPos(player.getX(), player.getY(), player.getZ());
        placeNewPlayer(fresh);
        return fresh;
    }

    /** Advancement progress is kept per UUID, so it survives respawns and rejoins. */
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        PlayerAdvancements progress = advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(player));
        progress.setPlayer(player);
        return progress;
    }

    public void op(ServerPlayer player) { ops.add(player.getUUID()); }

    public boolean isOp(ServerPlayer player) { return ops.contains(player.getUUID()); }

    /** Prints {@code [broadcast] text} (an overlay broadcast goes to every action bar). */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        standin.Host.print("[broadcast" + (overlay ? " actionbar" : "") + "] " + message.getString());
    }
}
