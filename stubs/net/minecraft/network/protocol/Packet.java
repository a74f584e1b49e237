/** Stand-in for Minecraft's Packet (not available here): something the server sends a client; the stand-in only reads its fields. */
package net.minecraft.network.protocol;

public interface Packet<T> {}
