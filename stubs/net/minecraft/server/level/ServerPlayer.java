// Stand-in for Minecraft's ServerPlayer, not the type itself: an online player, whose messages are printed on the
// server console under the player's name.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
	public final ServerGamePacketListenerImpl connection;
	private final MinecraftServer server;
	private final int permissionLevel;

	public ServerPlayer(MinecraftServer server, GameProfile gameProfile, int permissionLevel) {
		super(gameProfile);
		this.server = server;
		this.permissionLevel = permissionLevel;
		this.connection = new ServerGamePacketListenerImpl(this);
	}

	public MinecraftServer getServer() {
		return this.server;
	}

	public void sendSystemMessage(Component message) {
		this.server.print("-> " + getGameProfile().getName() + ": " + message.getString());
	}

	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(this::sendSystemMessage, this.permissionLevel, this.server);
	}
}
