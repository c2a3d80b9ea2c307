// Stand-in for Minecraft's CommandSourceStack, not the type itself: who runs a command, at which permission level, and
// where its replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
	private final Consumer<Component> output;
	private final int permissionLevel;
	private final MinecraftServer server;

	public CommandSourceStack(Consumer<Component> output, int permissionLevel, MinecraftServer server) {
		this.output = output;
		this.permissionLevel = permissionLevel;
		this.server = server;
	}

	public boolean hasPermission(int level) {
		return this.permissionLevel >= level;
	}

	public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
		this.output.accept(message.get());
	}

	public void sendFailure(Component message) {
		this.output.accept(message);
	}

	public MinecraftServer getServer() {
		return this.server;
	}
}
