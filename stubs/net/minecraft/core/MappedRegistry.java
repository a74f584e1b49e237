/** Stand-in for Minecraft's MappedRegistry (not available here): a writable registry backed by maps and a list. */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * register never freezes and accepts a null id or value. The game's registry throws once frozen
 * and rejects null keys and values.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<T> byId = new ArrayList<>();
    private final Map<ResourceLocation, T> byLocation = new HashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Adds an entry under the next numeric id; ids and values must be new. */
    void register(ResourceLocation id, T value) {
        if (byLocation.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.location());
        if (keys.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        ids.put(value, byId.size());
        byId.add(value);
        byLocation.put(id, value);
        keys.put(value, id);
    }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    @Override
    public int getId(@Nullable T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceLocation id) {
        return byLocation.get(id);
    }

    @Override
    @Nullable
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }
}
