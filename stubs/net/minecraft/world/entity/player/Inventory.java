/** Stand-in for Minecraft's Inventory (host is not available here): 36 main slots, a selected hotbar slot and the offhand. */
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public final Player player;
    public final List<ItemStack> items = new ArrayList<>();
    public ItemStack offhand = ItemStack.EMPTY;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        for (int i = 0; i < INVENTORY_SIZE; i++) items.add(ItemStack.EMPTY);
    }

    public ItemStack getSelected() { return items.get(selected); }

    public ItemStack getItem(int slot) { return items.get(slot); }

    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    public int getContainerSize() { return INVENTORY_SIZE; }

    /** Adds the stack, topping up matching stacks first, then empty slots; shrinks it by what fit. True when all fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (ItemStack slot : items) {
            if (stack.isEmpty()) break;
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                if (moved > 0) {
                    slot.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    /** How many of this item the player carries, offhand included. */
    public int countItem(Item item) {
        int count = offhand.is(item) ? offhand.getCount() : 0;
        for (ItemStack stack : items) {
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }
}
