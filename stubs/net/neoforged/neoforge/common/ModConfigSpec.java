/** Stand-in for NeoForge's ModConfigSpec (not available here): values that hold their defaults, range-check, and take set() at once. */
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    /** Every value of the spec by its dotted path (e.g. "house.dailyLossCap"), in definition order. */
    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /** Comments only go to the config file, which the stand-in does not write. */
        public Builder comment(String... lines) {
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalArgumentException("Attempted to pop the config path at its root");
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(pathOf(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(name), defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(new EnumValue<>(pathOf(name), defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                                                                      Predicate<Object> elementValidator) {
            Predicate<Object> valid = v -> v instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<>(pathOf(name), defaultValue, valid));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }

        private List<String> pathOf(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.put(String.join(".", value.getPath()), value);
            return value;
        }
    }

    /** One setting: its default until set() gives it another valid value. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        /**
         * Answers at any time, before any config has loaded too; NeoForge's get() throws until its
         * config file has loaded.
         */
        @Override
        public T get() {
            return value;
        }

        /** Takes effect at once; a value outside the range or failing the validator is refused. */
        public void set(T newValue) {
            if (newValue == null || !validator.test(newValue)) {
                throw new IllegalArgumentException("Invalid value " + newValue + " for config " + String.join(".", path));
            }
            value = newValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, v -> v instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, v -> v instanceof Integer i && i >= min && i <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, v -> v instanceof Double d && d >= min && d <= max);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue) {
            super(path, defaultValue, v -> defaultValue.getDeclaringClass().isInstance(v));
        }
    }
}
