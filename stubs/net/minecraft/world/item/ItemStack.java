/** Stand-in for Minecraft's ItemStack (host is not available here): an item, a count and per-stack components over the item's own. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);
    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> patch = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    private ItemStack(Void empty) {
        this.item = null;
        this.count = 0;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public int getMaxStackSize() {
        Integer size = get(DataComponents.MAX_STACK_SIZE);
        return size == null ? 1 : size;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(DataComponentType<? extends T> type) {
        if (patch.containsKey(type)) return (T) patch.get(type);
        return isEmpty() ? null : (T) item.components().get(type);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        T old = (T) get(type);
        patch.put(type, value);
        return old;
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, newCount);
        copy.patch.putAll(patch);
        return copy;
    }

    /**
     * Here two empty stacks with different patches compare unequal, because the patch maps are
     * always compared. Minecraft's own method treats any two empty stacks as the same before it
     * compares components.
     */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && Objects.equals(a.patch, b.patch);
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
