/*
 * Checks presets(10, 4000): the 1-and-5 steps run up to 1000, 5000 is dropped for passing the
 * maximum, and 4000 itself ends the row.
 */
package com.calletix.highroller.game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** The chip row keeps the 1 and 5 of every decade strictly between the table limits, the top decade too. */
class StakeWireTest {
    @Test
    void presetsKeepTheTopDecadeBelowACustomMaximum() {
        assertArrayEquals(new long[]{10, 50, 100, 500, 1000, 4000}, StakeWire.presets(10, 4000));
    }
}
