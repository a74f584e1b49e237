/** Stand-in for Minecraft's ClientGamePacketListener (not available here): the type tag of packets bound for a client. */
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {}
