/** Stand-in for Minecraft's Property (host is not available here): a named block-state property with ordered values. */
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Equality is identity here; Minecraft's Property compares name and value class.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;
    private final List<T> values;

    protected Property(String name, Class<T> clazz, List<T> values) {
        this.name = name;
        this.clazz = clazz;
        this.values = List.copyOf(values);
    }

    public String getName() { return name; }

    public Class<T> getValueClass() { return clazz; }

    /** The values in declaration order; the first is what StateDefinition.any() uses. */
    public List<T> getPossibleValues() { return values; }

    public abstract String getName(T value);

    @Override
    public String toString() { return name; }
}
