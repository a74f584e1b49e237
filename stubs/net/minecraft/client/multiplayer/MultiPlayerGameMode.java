/*
 * Stand-in for the host client's MultiPlayerGameMode (Minecraft is not available here). A menu
 * button click is handed to the handler the launcher gives, which delivers it to the server's menu
 * as the game's container-button packet would.
 */
package net.minecraft.client.multiplayer;

import java.util.function.BiConsumer;

/**
 * Built from one click handler instead of the game's client and connection, and sends no packet
 * itself.
 */
public class MultiPlayerGameMode {
    private final BiConsumer<Integer, Integer> buttonClickHandler;

    /** @param buttonClickHandler receives (containerId, buttonId) for every menu button click */
    public MultiPlayerGameMode(BiConsumer<Integer, Integer> buttonClickHandler) {
        this.buttonClickHandler = buttonClickHandler;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        buttonClickHandler.accept(containerId, buttonId);
    }
}
