/*
 * Stand-in for the host client's MenuScreens (Minecraft is not available here): which screen opens
 * for which menu type. RegisterMenuScreensEvent fills it; the launcher looks screens up here when
 * the server opens a menu.
 */
package net.minecraft.client.gui.screens;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * When a type has no screen, createScreen just gives null. The game's MenuScreens.create logs a
 * warning in that case, and when a screen is found it also opens it on the client, which this
 * method leaves to the caller.
 */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    private MenuScreens() {}

    /** Binds a screen to a menu type; a second binding for one type is an error, as in the game. */
    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.containsKey(type)) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
        }
        SCREENS.put(type, constructor);
    }

    /** Stand-in accessor (the launcher's): the menu types that have a screen, in registration order. */
    public static Set<MenuType<?>> registeredTypes() {
        return Collections.unmodifiableSet(SCREENS.keySet());
    }

    /**
     * Stand-in accessor (the launcher's): builds the screen bound to {@code type} for a client menu,
     * or null when none is bound. The caller then opens it with {@link Screen#init}.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nullable
    public static Screen createScreen(MenuType<?> type, AbstractContainerMenu menu, Inventory inventory, Component title) {
        ScreenConstructor constructor = SCREENS.get(type);
        return constructor == null ? null : (Screen) constructor.create(menu, inventory, title);
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U create(T menu, Inventory inventory, Component title);
    }
}
