/** Stand-in for Minecraft's Advancement (host is not available here): its display and criterion names (all are required). */
package net.minecraft.advancements;

import java.util.Optional;
import java.util.Set;

public record Advancement(Optional<DisplayInfo> display, Set<String> criteria) {
}
