// Stand-in for Minecraft's UserBanList, not the type itself: the server's player bans, by UUID.
package net.minecraft.server.players;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class UserBanList {
	private final Map<UUID, UserBanListEntry> entries = new HashMap<>();

	public void add(UserBanListEntry entry) {
		this.entries.put(entry.getUser().getId(), entry);
	}

	/** The entry that still bans this player, or null; an expired entry is dropped. */
	public UserBanListEntry get(GameProfile profile) {
		UserBanListEntry entry = this.entries.get(profile.getId());
		if (entry != null && entry.hasExpired()) {
			this.entries.remove(profile.getId());
			return null;
		}
		return entry;
	}

	/** Lifts the ban of the player with this name, as /pardon does; false if none was found. */
	public boolean remove(String name) {
		return this.entries.values().removeIf(entry -> entry.getUser().getName().equalsIgnoreCase(name));
	}
}
