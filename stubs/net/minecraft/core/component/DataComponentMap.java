/** Stand-in for Minecraft's DataComponentMap (not available here): an immutable map of item data components. */
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> values;

    private DataComponentMap(Map<DataComponentType<?>, Object> values) {
        this.values = values;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return values.containsKey(type);
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Object> values = new HashMap<>();

        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            if (value == null) values.remove(type);
            else values.put(type, value);
            return this;
        }

        public DataComponentMap build() {
            return new DataComponentMap(Map.copyOf(values));
        }
    }
}
