// Stand-in for Minecraft's Registry, not the type itself: entries under their ids, both ways.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
	private final Map<ResourceLocation, T> byId = new HashMap<>();
	private final Map<T, ResourceLocation> ids = new HashMap<>();

	public T register(ResourceLocation id, T value) {
		this.byId.put(id, value);
		this.ids.put(value, id);
		return value;
	}

	public ResourceLocation getKey(T value) {
		return this.ids.get(value);
	}

	public T get(ResourceLocation id) {
		return this.byId.get(id);
	}
}
