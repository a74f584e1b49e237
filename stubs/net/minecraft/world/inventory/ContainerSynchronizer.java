/** Stand-in for Minecraft's ContainerSynchronizer (host is not available here): where a server menu sends its data-slot changes. */
package net.minecraft.world.inventory;

public interface ContainerSynchronizer {
    void sendDataChange(AbstractContainerMenu menu, int index, int value);
}
