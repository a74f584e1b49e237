/** Stand-in for Minecraft's AdvancementProgress (host is not available here): which criteria of one advancement a player has. */
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> remaining;
    private final Set<String> completed = new LinkedHashSet<>();

    public AdvancementProgress(Set<String> criteria) {
        this.remaining = new LinkedHashSet<>(criteria);
    }

    public boolean isDone() { return remaining.isEmpty() && !completed.isEmpty(); }

    /** A copy, so callers may award criteria while iterating. */
    public Iterable<String> getRemainingCriteria() { return List.copyOf(remaining); }

    public boolean grantProgress(String criterion) {
        if (!remaining.remove(criterion)) return false;
        completed.add(criterion);
        return true;
    }
}
