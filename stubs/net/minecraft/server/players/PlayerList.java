// Stand-in for Minecraft's PlayerList, not the type itself: the online players and the ban list.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds the online players in join order and the ban list. Name lookup here matches case exactly,
 * unlike Minecraft's, which ignores case.
 */
public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final UserBanList bans = new UserBanList();

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	public List<ServerPlayer> getPlayers() {
		return this.players;
	}

	public UserBanList getBans() {
		return this.bans;
	}

	public void placeNewPlayer(ServerPlayer player) {
		this.players.add(player);
	}

	public void remove(ServerPlayer player) {
		this.players.remove(player);
	}

	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer player : this.players) {
			if (player.getGameProfile().getName().equals(name)) {
				return player;
			}
		}
		return null;
	}

	/** Reaches the console and every online player. */
	public void broadcastSystemMessage(Component message, boolean overlay) {
		this.server.sendSystemMessage(message);
		for (ServerPlayer player : new ArrayList<>(this.players)) {
			player.sendSystemMessage(message);
		}
	}
}
