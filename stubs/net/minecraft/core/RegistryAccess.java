/** Stand-in for Minecraft's RegistryAccess (not available here): the registry set a level hands to save/load and the shop; it carries nothing. */
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new Frozen() {};

    interface Frozen extends RegistryAccess {}
}
