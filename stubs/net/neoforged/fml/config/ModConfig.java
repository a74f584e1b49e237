/** Stand-in for FML's ModConfig (not available here): one registered config spec of a mod and its type. */
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    private final ModConfigSpec spec;

    public ModConfig(Type type, ModConfigSpec spec) {
        // The type is dropped; FML's ModConfig keeps it.
        this.spec = spec;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public enum Type {
        SERVER
    }
}
