// Stand-in for Minecraft's Player, not the type itself: a player's profile, the type the events hand on.
package net.minecraft.world.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

public abstract class Player {
	private final GameProfile gameProfile;

	protected Player(GameProfile gameProfile) {
		this.gameProfile = gameProfile;
	}

	public GameProfile getGameProfile() {
		return this.gameProfile;
	}

	public UUID getUUID() {
		return this.gameProfile.getId();
	}
}
