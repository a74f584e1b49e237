/** Stand-in for Minecraft's SavedData (host is not available here): level data; nothing is written to disk. */
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.datafix.DataFixTypes;
import org.jetbrains.annotations.Nullable;

public abstract class SavedData {
    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    /**
     * Does nothing here; Minecraft marks the data so its next save writes it.
     */
    public void setDirty() {}

    /** How to make a fresh instance and how to load one. */
    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer,
                                               @Nullable DataFixTypes type) {
    }
}
