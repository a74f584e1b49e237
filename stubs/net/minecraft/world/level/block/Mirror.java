/** Stand-in for Minecraft's Mirror (host is not available here): reflections across the Z or X axis. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    LEFT_RIGHT,
    FRONT_BACK;

    /** The rotation that mirrors a block facing this way: a half turn when the facing lies across the mirror plane. */
    public Rotation getRotation(Direction direction) {
        Direction.Axis axis = direction.getAxis();
        if (this == LEFT_RIGHT && axis == Direction.Axis.Z) return Rotation.CLOCKWISE_180;
        if (this == FRONT_BACK && axis == Direction.Axis.X) return Rotation.CLOCKWISE_180;
        return Rotation.NONE;
    }
}
