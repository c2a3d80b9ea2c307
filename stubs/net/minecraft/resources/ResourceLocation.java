// Stand-in for Minecraft's ResourceLocation, not the type itself: a namespaced id such as minecraft:stone.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
	/** An id without a namespace is taken as minecraft's. */
	public static ResourceLocation parse(String id) {
		int colon = id.indexOf(':');
		return colon < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
	}

	@Override
	public String toString() {
		return this.namespace + ":" + this.path;
	}
}
