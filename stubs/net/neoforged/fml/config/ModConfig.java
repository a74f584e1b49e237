/** Stand-in for FML's ModConfig (not available here): one registered config spec of a mod and its type. */
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;

    public ModConfig(Type type, ModConfigSpec spec) {
        this.type = type;
        this.spec = spec;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }
}
