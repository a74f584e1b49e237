/** Stand-in for Minecraft's VoxelShape (host is not available here): a union of boxes in block units; nothing collides with it. */
package net.minecraft.world.phys.shapes;

import java.util.List;

public final class VoxelShape {
    /** Each box is {minX, minY, minZ, maxX, maxY, maxZ}. */
    final List<double[]> boxes;

    VoxelShape(List<double[]> boxes) {
        this.boxes = boxes;
    }
}
