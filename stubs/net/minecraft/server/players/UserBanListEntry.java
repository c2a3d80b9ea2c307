// Stand-in for Minecraft's UserBanListEntry, not the type itself: one player's ban, with its expiry and reason;
// when and by what it was made are not kept.
package net.minecraft.server.players;

import java.util.Date;

import com.mojang.authlib.GameProfile;

public class UserBanListEntry {
	private final GameProfile user;
	private final Date expires;
	private final String reason;

	public UserBanListEntry(GameProfile user, Date created, String source, Date expires, String reason) {
		this.user = user;
		this.expires = expires;
		this.reason = reason;
	}

	public GameProfile getUser() {
		return this.user;
	}

	public Date getExpires() {
		return this.expires;
	}

	public String getReason() {
		return this.reason;
	}

	/** An entry without an expiry never expires. */
	public boolean hasExpired() {
		return this.expires != null && this.expires.before(new Date());
	}
}
