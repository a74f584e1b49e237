/** Stand-in for FML's ModContainer (not available here): the loaded mod's id and the configs it registered. */
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final List<ModConfig> configs = new ArrayList<>();

    /**
     * The id is dropped; FML's container keeps and returns it.
     */
    public ModContainer(String modId) {
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec));
    }

    /** The configs registered so far, in order (the loader reads them). */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }
}
