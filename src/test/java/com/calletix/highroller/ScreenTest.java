/*
 * Drives a scripted launcher through text commands and collects every line it prints into a list,
 * which each step clears and then searches. For each listed block it places the block, uses it and
 * pulls the opened screen's name from the output. It then checks that the screen text shows the
 * balance the server reports and searches the screen for a click the server menu accepts, before
 * closing the screen and breaking the block. At the end, the number of distinct screen names must
 * equal the number of registered screen types.
 */
package com.calletix.highroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.screens.MenuScreens;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Launcher;

/**
 * The screens, which no gametest reaches: each one that ClientSetup registers opens on the client
 * when its block is used through the launcher, draws the player's balance, and a click on it reaches
 * the server's menu, which takes the button.
 */
class ScreenTest {
    /** Every block that opens a game screen; the two cabinets open from their upper block. */
    private static final List<String> BLOCKS = List.of("slot_machine", "highlow_table", "dice_table",
            "wheel_of_fortune", "blackjack_table", "video_poker", "roulette_table", "baccarat_table", "war_table",
            "sicbo_table", "creeper_sweeper", "keno", "lottery_terminal", "bookmaker_stand", "duel_pedestal",
            "finish_line", "plinko", "bingo_hall", "craps_table", "holdem_table", "vending_machine");

    private final List<String> out = new ArrayList<>();

    @Test
    void everyRegisteredScreenOpensFromItsBlockAndAClickReachesTheServer() {
        // All launcher output lands in out, which is why each step clears it before the command it
        // means to read.
        Host.out = out::add;
        Launcher.start();
        Launcher.command("join Tester");
        Launcher.command("pay 1234567");
        Set<String> screens = new HashSet<>();
        for (String block : BLOCKS) {
            boolean cabinet = block.equals("slot_machine") || block.equals("vending_machine");
            // Every block goes at 0 64 2 and is broken at the end of its turn, which leaves the
            // spot free for the next one.
            Launcher.command("place " + block + " 0 64 2");
            out.clear();
            // The two cabinets are used at y=65, their upper block.
            Launcher.command("use 0 " + (cabinet ? 65 : 64) + " 2");
            String opened = out.stream().filter(l -> l.contains("] opened ")).findFirst().orElse("");
            assertTrue(!opened.isEmpty(), block + " opens a screen: " + out);
            // Takes the text between "] opened " (9 characters) and the next colon as the screen's
            // name; the set drops repeats.
            screens.add(opened.substring(opened.indexOf("] opened ") + 9, opened.indexOf(':', opened.indexOf("] opened "))));
            out.clear();
            Launcher.command("balance");
            // The last line of the balance output, from its '$' onward, is the text the screen
            // must show.
            String balance = out.get(out.size() - 1).substring(out.get(out.size() - 1).indexOf('$'));
            out.clear();
            Launcher.command("screen");
            assertTrue(out.stream().anyMatch(l -> l.contains(balance)), block + " screen shows the balance " + balance + ": " + out);
            assertTrue(aClickReachesTheServer(), block + ": no click on its screen reached the server menu");
            Launcher.command("close");
            Launcher.command("break 0 64 2");
        }
        // Two blocks that open the same screen count only once, so the block list must reach every
        // registered type for the sizes to match.
        assertEquals(MenuScreens.registeredTypes().size(), screens.size(), "every registered screen opened: " + screens);
    }

    /** Clicks across the GUI, bottom row first, until one sends a button id the server's menu takes. */
    private boolean aClickReachesTheServer() {
        // Rows run from y=262 down to y=4 and columns from x=4 to x=478, both in steps of 6,
        // giving 44 rows of 80 and at most 3,520 clicks per block.
        for (int y = 262; y > 0; y -= 6) {
            for (int x = 4; x < 480; x += 6) {
                out.clear();
                Launcher.command("click " + x + " " + y);
                // The scan stops at the first click that passes both tests; a sent click that also
                // prints a line starting with "(" or "! " does not count, and the scan goes on.
                if (out.stream().anyMatch(l -> l.startsWith("[sent "))
                        && out.stream().noneMatch(l -> l.startsWith("(") || l.startsWith("! "))) return true;
            }
        }
        return false;
    }
}
