// Stand-in for Minecraft's ServerGamePacketListenerImpl, not the type itself: a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
	private final ServerPlayer player;

	public ServerGamePacketListenerImpl(ServerPlayer player) {
		this.player = player;
	}

	/** Takes the player off the player list. */
	public void disconnect(Component reason) {
		this.player.getServer().getPlayerList().remove(this.player);
		this.player.getServer().print(this.player.getGameProfile().getName() + " lost connection: " + reason.getString());
	}
}
