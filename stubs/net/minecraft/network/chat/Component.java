// Stand-in for Minecraft's Component, not the type itself: a chat message as plain text.
package net.minecraft.network.chat;

public interface Component {
	String getString();

	static Component literal(String text) {
		return () -> text;
	}
}
