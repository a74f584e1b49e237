/** Stand-in for Minecraft's GameType (host is not available here): the game modes and the abilities each grants. */
package net.minecraft.world.level;

import java.util.Locale;

import net.minecraft.world.entity.player.Abilities;
import org.jetbrains.annotations.Nullable;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    public String getName() { return name().toLowerCase(Locale.ROOT); }

    public boolean isCreative() { return this == CREATIVE; }

    public void updatePlayerAbilities(Abilities abilities) {
        abilities.instabuild = this == CREATIVE;
    }

    @Nullable
    public static GameType byName(String name) {
        for (GameType type : values()) {
            if (type.getName().equals(name)) return type;
        }
        return null;
    }
}
