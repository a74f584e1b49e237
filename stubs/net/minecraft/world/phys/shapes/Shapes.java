/** Stand-in for Minecraft's Shapes (host is not available here): builds box unions. */
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

public final class Shapes {
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    private Shapes() {}

    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new VoxelShape(List.of(new double[] {minX, minY, minZ, maxX, maxY, maxZ}));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        // Boxes are just appended, overlaps and all; Minecraft merges them into one optimised
        // shape.
        List<double[]> boxes = new ArrayList<>(first.boxes);
        for (VoxelShape other : others) boxes.addAll(other.boxes);
        return new VoxelShape(List.copyOf(boxes));
    }
}
