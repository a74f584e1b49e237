/** Stand-in for Minecraft's ContainerData (host is not available here): a flat array of synced ints. */
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
