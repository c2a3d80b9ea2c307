// Stand-in for NeoForge FML's ModConfig, not the type itself: the kinds of mod config; only a server's is used.
package net.neoforged.fml.config;

public final class ModConfig {
	private ModConfig() {
	}

	public enum Type {
		SERVER
	}
}
