/** Stand-in for Minecraft's ClientboundBlockEntityDataPacket (not available here): a block entity's update tag for the client. */
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    /**
     * The position, type and tag are dropped, so the packet carries nothing; vanilla stores them
     * and exposes getters.
     */
    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
    }

    /** Captures the block entity's update tag now. */
    public static ClientboundBlockEntityDataPacket create(BlockEntity be) {
        RegistryAccess access = be.getLevel() != null ? be.getLevel().registryAccess() : RegistryAccess.EMPTY;
        return new ClientboundBlockEntityDataPacket(be.getBlockPos(), be.getType(), be.getUpdateTag(access));
    }
}
