/** Stand-in for Minecraft's ListTag (not available here): a list of tags that all have one type. */
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    public int getElementType() {
        return type;
    }

    public String getAsString() {
        return list.toString();
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    /** Adds the tag unless its type differs from the list's (then returns false). */
    @Override
    public boolean add(Tag tag) {
        // A tag of another type gives false here, while vanilla's add throws
        // UnsupportedOperationException, as set does below.
        if (!accepts(tag)) return false;
        list.add(tag);
        return true;
    }

    @Override
    public Tag set(int index, Tag tag) {
        if (!accepts(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        return list.set(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag removed = list.remove(index);
        if (list.isEmpty()) type = TAG_END;
        return removed;
    }

    private boolean accepts(Tag tag) {
        if (tag.getId() == TAG_END) return false;
        if (type == TAG_END || list.isEmpty()) {
            type = tag.getId();
            return true;
        }
        return type == tag.getId();
    }

    /** The compound at the index, or an empty one when out of range or of another type. */
    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
