/** Stand-in for Minecraft's WritableBookContent (host is not available here): the plain-text pages of a book and quill. */
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;

public record WritableBookContent(List<String> pages) {
    /**
     * Ignores the filtered flag; Minecraft keeps raw and filtered text per page.
     */
    public Stream<String> getPages(boolean filtered) { return pages.stream(); }
}
