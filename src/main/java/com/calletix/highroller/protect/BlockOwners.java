package com.calletix.highroller.protect;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Who placed each casino block - the data behind the ownership rule in
 * {@link ProtectionEvents}. Per-dimension {@link SavedData} keyed by packed
 * position. An entry is cleared when its block is broken by someone allowed
 * to break it.
 */
public class BlockOwners extends SavedData {

    private static final String NAME = "highroller_block_owners";
    private static final Factory<BlockOwners> FACTORY =
            new Factory<>(BlockOwners::new, BlockOwners::load, null);

    /**
     * This holds one owner per packed position. Positions are only meaningful within the dimension
     * this instance belongs to.
     */
    private final Map<Long, UUID> owners = new HashMap<>();

    public static BlockOwners get(ServerLevel level) {
        // Storage is per level, so each dimension keeps its own owner map.
        return level.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    public void setOwner(BlockPos pos, UUID owner) {
        // A later placement at the same position replaces the earlier owner.
        this.owners.put(pos.asLong(), owner);
        setDirty();
    }

    public void clearOwner(BlockPos pos) {
        // The data is marked dirty only when an entry was actually removed, so clearing an
        // unclaimed position causes no save.
        if (this.owners.remove(pos.asLong()) != null) {
            setDirty();
        }
    }

    /** @return the owner of the block at the position, or null if unclaimed */
    @Nullable
    public UUID ownerOf(BlockPos pos) {
        return this.owners.get(pos.asLong());
    }

    public static BlockOwners load(CompoundTag tag, HolderLookup.Provider provider) {
        BlockOwners data = new BlockOwners();
        ListTag list = tag.getList("owners", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            // Each entry pairs a packed position with an owner UUID written by NbtUtils.createUUID
            // in save.
            data.owners.put(t.getLong("pos"), NbtUtils.loadUUID(t.get("owner")));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        // HashMap order is unspecified, so the saved list order carries no meaning.
        this.owners.forEach((pos, owner) -> {
            CompoundTag t = new CompoundTag();
            t.putLong("pos", pos);
            t.put("owner", NbtUtils.createUUID(owner));
            list.add(t);
        });
        tag.put("owners", list);
        return tag;
    }
}
