/** Stand-in for Minecraft's GameTestAssertException (host is not available here): a failed gametest assertion. */
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
