/** Stand-in for Minecraft's ServerBossEvent (host is not available here): a boss bar; a new viewer or a new text prints one line. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerBossEvent(Component name, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    /** Prints the new text when it differs and someone sees the bar; progress changes print nothing. */
    @Override
    public void setName(Component name) {
        boolean changed = !name.getString().equals(this.name.getString());
        super.setName(name);
        if (changed && !players.isEmpty()) standin.Host.print("[bossbar] " + name.getString());
    }

    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
            standin.Host.print("[bossbar " + player.getScoreboardName() + "] " + name.getString());
        }
    }

    public void removeAllPlayers() {
        // Clears the viewers without a word, while vanilla sends each of them a packet that
        // removes the bar.
        players.clear();
    }
}
