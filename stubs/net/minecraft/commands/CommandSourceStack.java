// Stand-in for Minecraft's CommandSourceStack, not the type itself: who runs a command, at which permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
	private final CommandSource source;
	private final int permissionLevel;
	private final MinecraftServer server;

	public CommandSourceStack(CommandSource source, int permissionLevel, MinecraftServer server) {
		this.source = source;
		this.permissionLevel = permissionLevel;
		this.server = server;
	}

	public boolean hasPermission(int level) {
		return this.permissionLevel >= level;
	}

	public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
		this.source.sendSystemMessage(message.get());
	}

	public void sendFailure(Component message) {
		this.source.sendSystemMessage(message);
	}

	public MinecraftServer getServer() {
		return this.server;
	}
}
