/** Stand-in for Minecraft's Advancement (host is not available here): its display and criterion names (all are required). */
package net.minecraft.advancements;

import java.util.Set;

public record Advancement(Set<String> criteria) {
}
