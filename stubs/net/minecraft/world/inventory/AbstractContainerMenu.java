/** Stand-in for Minecraft's AbstractContainerMenu (host is not available here): a slotless menu whose data slots sync through a synchronizer. */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        remoteDataSlots.add(0);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        for (int i = 0; i < dataSlots.size(); i++) {
            int value = dataSlots.get(i).get();
            remoteDataSlots.set(i, value);
            if (synchronizer != null) synchronizer.sendDataChange(this, i, value);
        }
    }

    /** Sends every data slot whose value changed since the last send. */
    public void broadcastChanges() {
        for (int i = 0; i < dataSlots.size(); i++) {
            int value = dataSlots.get(i).get();
            if (remoteDataSlots.get(i) != value) {
                remoteDataSlots.set(i, value);
                if (synchronizer != null) synchronizer.sendDataChange(this, i, value);
            }
        }
    }

    /** Client side: a synced value arrives. */
    public void setData(int index, int value) {
        dataSlots.get(index).set(value);
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /**
     * Empty here; Minecraft's version returns the stack held on the cursor to the inventory, or
     * drops it, when the menu closes.
     */
    public void removed(Player player) {
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);
}
