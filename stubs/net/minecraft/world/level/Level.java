// Stand-in for Minecraft's Level, not the type itself: one dimension's blocks. A position never set holds stone.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
	private final ResourceKey<Level> dimension;
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();

	protected Level(ResourceKey<Level> dimension) {
		this.dimension = dimension;
	}

	public ResourceKey<Level> dimension() {
		return this.dimension;
	}

	public BlockState getBlockState(BlockPos pos) {
		return this.blocks.getOrDefault(pos, Blocks.STONE.defaultBlockState());
	}

	public void setBlock(BlockPos pos, BlockState state) {
		this.blocks.put(pos, state);
	}
}
