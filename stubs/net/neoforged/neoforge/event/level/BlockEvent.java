// Stand-in for NeoForge's BlockEvent, not the type itself: an event about a block, such as a player breaking it.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
	private final Level level;
	private final BlockPos pos;
	private final BlockState state;

	protected BlockEvent(Level level, BlockPos pos, BlockState state) {
		this.level = level;
		this.pos = pos;
		this.state = state;
	}

	public Level getLevel() {
		return this.level;
	}

	public BlockPos getPos() {
		return this.pos;
	}

	public BlockState getState() {
		return this.state;
	}

	/** Posted before the block is removed; cancelling it leaves the block in place. */
	public static class BreakEvent extends BlockEvent implements ICancellableEvent {
		private final Player player;

		public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
			super(level, pos, state);
			this.player = player;
		}

		public Player getPlayer() {
			return this.player;
		}
	}
}
