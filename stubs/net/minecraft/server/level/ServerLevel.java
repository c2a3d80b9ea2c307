// Stand-in for Minecraft's ServerLevel, not the type itself: the level a server runs.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
	public ServerLevel(ResourceKey<Level> dimension) {
		super(dimension);
	}
}
