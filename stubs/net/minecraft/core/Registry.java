/** Stand-in for Minecraft's Registry (not available here): id <-> value lookups with numeric ids in registration order. */
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface Registry<T> {
    @Nullable
    ResourceLocation getKey(T value);

    int getId(@Nullable T value);

    @Nullable
    T get(@Nullable ResourceLocation id);

    @Nullable
    T byId(int id);

    boolean containsKey(ResourceLocation id);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }
}
