// Stand-in for Minecraft's ResourceKey, not the type itself: the key of a registered thing, such as a dimension.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
