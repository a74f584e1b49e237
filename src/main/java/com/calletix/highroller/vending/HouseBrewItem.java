/*
 * Defines a drinkable food item. The constructor folds a fixed FoodProperties into the properties
 * it receives, and the use animation is switched to drinking. The item therefore restores hunger
 * through the ordinary food path, with no extra effects of its own.
 */
package com.calletix.highroller.vending;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;

/**
 * House Brew, the vending machine's own drink. By the vending charter in HighrollerConfig nothing
 * sold there may touch game odds, payouts or RNG, so this is plain food: some hunger and
 * saturation, no effects.
 */
public class HouseBrewItem extends Item {
    /**
     * Restores 4 hunger points (two drumsticks) with a light 0.3 saturation modifier, about a
     * baked potato's worth.
     */
    private static final FoodProperties BREW = new FoodProperties.Builder()
            .nutrition(4)
            .saturationModifier(0.3f)
            .build();

    /**
     * ModItems passes bare properties, so the food value is added here. The stack size stays at
     * the default, so one purchase simply adds one more brew to a stack.
     */
    public HouseBrewItem(Item.Properties properties) {
        // Every instance shares the single BREW value, so changing the nutrition there changes
        // every brew at once.
        super(properties.food(BREW));
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        // A brew is drunk, not eaten.
        return UseAnim.DRINK;
    }
}
