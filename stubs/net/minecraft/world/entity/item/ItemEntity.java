/** Stand-in for Minecraft's ItemEntity (host is not available here): a dropped stack; never ticked or picked up. */
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    /**
     * The stack argument is ignored here; Minecraft's ItemEntity keeps it.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, UUID.randomUUID());
        setPos(x, y, z);
    }
}
