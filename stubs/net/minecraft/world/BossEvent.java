/** Stand-in for Minecraft's BossEvent (host is not available here): a boss bar's name and progress. */
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected Component name;

    public BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        // Color and overlay are dropped.
        this.name = name;
    }

    public void setName(Component name) { this.name = name; }

    /**
     * Ignored, while vanilla stores the progress.
     */
    public void setProgress(float progress) {}

    public enum BossBarColor { YELLOW }

    public enum BossBarOverlay { PROGRESS }
}
