/** Stand-in for Minecraft's StructurePlaceSettings (host is not available here): placement options; no template is ever placed. */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings {
    public StructurePlaceSettings setRotation(Rotation rotation) {
        // The rotation is dropped; Minecraft stores it for placement.
        return this;
    }

    public StructurePlaceSettings setIgnoreEntities(boolean ignoreEntities) {
        return this;
    }
}
