// Stand-in for Minecraft's BlockState, not the type itself: a block as it stands in a level.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class BlockState {
	private final Block block;
	private final boolean solid;

	public BlockState(Block block, boolean solid) {
		this.block = block;
		this.solid = solid;
	}

	public Block getBlock() {
		return this.block;
	}

	public boolean canOcclude() {
		return this.solid;
	}

	public boolean isSolidRender(Level level, BlockPos pos) {
		return this.solid;
	}
}
