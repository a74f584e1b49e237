/** Stand-in for Minecraft's ServerGamePacketListenerImpl (host is not available here): a player's connection; titles print one line. */
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        // Every other packet is dropped here, while vanilla sends them all to the client.
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            standin.Host.print("[title " + player.getScoreboardName() + "] " + title.text().getString());
        }
    }
}
