/** Stand-in for Minecraft's StructureTemplate (host is not available here): an empty template; no template files are loaded. */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    public Vec3i getSize() { return Vec3i.ZERO; }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos startPos) {
        // Always one block at startPos, whatever the settings; Minecraft spans the template's
        // rotated size from there.
        return new BoundingBox(startPos.getX(), startPos.getY(), startPos.getZ(), startPos.getX(), startPos.getY(), startPos.getZ());
    }

    /** Places nothing: the template holds no blocks. */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        return false;
    }

    public List<StructureBlockInfo> filterBlocks(BlockPos pos, StructurePlaceSettings settings, Block block) {
        return List.of();
    }

    /** One block of a template. */
    public record StructureBlockInfo(BlockPos pos, BlockState state) {
    }
}
