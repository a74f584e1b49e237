/** Stand-in for Minecraft's PlayerAdvancements (host is not available here): one player's progress; completing one prints a line. */
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** The same progress follows the player's newest ServerPlayer (respawn, rejoin). */
    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.value().criteria()));
    }

    /** Grants one criterion; when that completes the advancement, prints {@code [advancement NAME] id}. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress p = getOrStartProgress(advancement);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterion)) return false;
        // Nothing is given out on completion, while vanilla also grants the advancement's rewards.
        if (!wasDone && p.isDone()) {
            standin.Host.print("[advancement " + player.getScoreboardName() + "] " + advancement.id());
        }
        return true;
    }
}
