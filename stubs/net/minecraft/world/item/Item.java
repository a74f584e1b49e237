/** Stand-in for Minecraft's Item (host is not available here): components from Properties, description id; food is eaten at once. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final DataComponentMap components;
    private String descriptionId;

    public Item(Item.Properties properties) {
        this.components = properties.buildComponents();
    }

    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    @Override
    public Item asItem() { return this; }

    public DataComponentMap components() { return components; }

    protected String getOrCreateDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            descriptionId = "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId() { return getOrCreateDescriptionId(); }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    /** Food is eaten at once (the stand-in has no use ticks); anything else passes. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.get(DataComponents.FOOD) == null) return InteractionResultHolder.pass(stack);
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return stack.get(DataComponents.FOOD) != null ? UseAnim.EAT : UseAnim.NONE;
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    /** Stand-in for Item.Properties: the components an item starts with. */
    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        /**
         * Minecraft's default components also include lore, enchantments, repair cost and
         * attribute modifiers; this stub starts with only a stack size of 64 and common rarity.
         */
        public Properties() {
            components.put(DataComponents.MAX_STACK_SIZE, 64);
            components.put(DataComponents.RARITY, Rarity.COMMON);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties stacksTo(int maxStackSize) { return component(DataComponents.MAX_STACK_SIZE, maxStackSize); }

        public Properties rarity(Rarity rarity) { return component(DataComponents.RARITY, rarity); }

        public Properties food(FoodProperties food) { return component(DataComponents.FOOD, food); }

        @SuppressWarnings("unchecked")
        DataComponentMap buildComponents() {
            DataComponentMap.Builder builder = DataComponentMap.builder();
            components.forEach((type, value) -> builder.set((DataComponentType<Object>) type, value));
            return builder.build();
        }
    }

    /** Stand-in for Item.TooltipContext: where a tooltip is built (nothing is looked up here). */
    public interface TooltipContext {
    }
}
