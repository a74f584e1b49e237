/** Stand-in for Minecraft's DoubleBlockHalf (host is not available here): which half of a two-block-tall block. */
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER,
    LOWER;

    @Override
    public String toString() { return this == UPPER ? "upper" : "lower"; }
}
