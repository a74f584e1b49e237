/** Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket (not available here): title fade-in, stay and fade-out ticks. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitlesAnimationPacket implements Packet<ClientGamePacketListener> {
    /**
     * Ignores all three values, which vanilla keeps.
     */
    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {
    }
}
