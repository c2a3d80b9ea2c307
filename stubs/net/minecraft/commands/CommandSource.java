// Stand-in for Minecraft's CommandSource, not the type itself: whatever receives a command's replies.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
	void sendSystemMessage(Component message);
}
