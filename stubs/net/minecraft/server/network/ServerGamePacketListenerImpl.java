// Stand-in for Minecraft's ServerGamePacketListenerImpl, not the type itself: a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
	private final MinecraftServer server;
	private final ServerPlayer player;

	public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
		this.server = server;
		this.player = player;
	}

	/** Takes the player off the player list. */
	public void disconnect(Component reason) {
		this.server.getPlayerList().remove(this.player);
		this.server.print(this.player.getGameProfile().getName() + " lost connection: " + reason.getString());
	}
}
