/** Stand-in for Minecraft's WrittenBookContent (host is not available here): a signed book's pages. */
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;

public record WrittenBookContent(List<Component> pages) {
    /**
     * Ignores the filtered flag; Minecraft keeps raw and filtered text per page.
     */
    public Stream<Component> getPages(boolean filtered) { return pages.stream(); }
}
