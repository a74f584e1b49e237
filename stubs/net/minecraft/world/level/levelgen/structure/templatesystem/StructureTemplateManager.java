/** Stand-in for Minecraft's StructureTemplateManager (host is not available here): finds no templates (the structure scenes are not written). */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    public Optional<StructureTemplate> get(ResourceLocation id) {
        // Always empty; Minecraft loads the template by id.
        return Optional.empty();
    }
}
