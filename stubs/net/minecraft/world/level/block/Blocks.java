// Stand-in for Minecraft's Blocks, not the type itself: air, stone and the ores the mod names, registered under
// their minecraft: ids.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
	public static final Block AIR = register("air", false);
	public static final Block STONE = register("stone", true);
	public static final Block COAL_ORE = register("coal_ore", true);
	public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", true);
	public static final Block COPPER_ORE = register("copper_ore", true);
	public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", true);
	public static final Block IRON_ORE = register("iron_ore", true);
	public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", true);
	public static final Block GOLD_ORE = register("gold_ore", true);
	public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", true);
	public static final Block REDSTONE_ORE = register("redstone_ore", true);
	public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", true);
	public static final Block LAPIS_ORE = register("lapis_ore", true);
	public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", true);
	public static final Block EMERALD_ORE = register("emerald_ore", true);
	public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", true);
	public static final Block DIAMOND_ORE = register("diamond_ore", true);
	public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", true);
	public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", true);
	public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", true);
	public static final Block ANCIENT_DEBRIS = register("ancient_debris", true);

	private Blocks() {
	}

	/**
	 * Each block here carries only a solid flag, unlike Minecraft, where a block is built from
	 * BlockBehaviour.Properties and air is its own AirBlock class.
	 */
	private static Block register(String name, boolean solid) {
		return BuiltInRegistries.BLOCK.register(new ResourceLocation("minecraft", name), new Block(solid));
	}
}
