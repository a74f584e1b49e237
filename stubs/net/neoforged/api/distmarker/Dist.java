/** Stand-in for NeoForge's Dist (not available here): which physical side a class belongs to. */
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
