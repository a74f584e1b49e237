package com.calletix.highroller.game;

import net.minecraft.world.inventory.ContainerData;

/**
 * Synced values that do not fit vanilla's 16-bit data slots: each logical value is split
 * across two wire slots, the low 16 bits at index * 2 and the high 16 bits at index * 2 + 1.
 */
public class SafeContainerData {
    private final int[] wire;

    /** @param logicalCount how many values are stored */
    public SafeContainerData(int logicalCount) {
        this.wire = new int[logicalCount * 2];
    }

    public int get(int index) {
        // Masking each half first keeps a sign-extended 16-bit slot from smearing into the other
        // half. Negative values round-trip intact.
        return (wire[index * 2] & 0xFFFF) | ((wire[index * 2 + 1] & 0xFFFF) << 16);
    }

    public void set(int index, int value) {
        // 100,000 is stored as low 34,464 and high 1.
        wire[index * 2] = value & 0xFFFF;
        wire[index * 2 + 1] = (value >>> 16) & 0xFFFF;
    }

    /** The flat view of the wire slots, for registering as menu data slots. */
    public ContainerData wire() {
        // The view shares the same array, so logical writes show on the wire and synced wire
        // writes show through get().
        return new ContainerData() {
            @Override public int get(int index) { return wire[index]; }
            @Override public void set(int index, int value) { wire[index] = value; }
            @Override public int getCount() { return wire.length; }
        };
    }
}
