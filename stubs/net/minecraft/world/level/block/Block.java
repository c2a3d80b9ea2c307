// Stand-in for Minecraft's Block, not the type itself: a kind of block with its one state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
	private final BlockState defaultState;

	/** A solid block hides its neighbours' faces; air does not. */
	public Block(boolean solid) {
		this.defaultState = new BlockState(this, solid);
	}

	public BlockState defaultBlockState() {
		return this.defaultState;
	}
}
