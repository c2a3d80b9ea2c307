// Stand-in for NeoForge's ModConfigSpec, not the type itself: typed config values under dotted paths, each with a
// default that stays when the loaded value is missing or out of range.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.Config;

public final class ModConfigSpec {
	private final List<ConfigValue<?>> values;

	private ModConfigSpec(List<ConfigValue<?>> values) {
		this.values = values;
	}

	public void load(Config config) {
		for (ConfigValue<?> value : this.values) {
			value.load(config.get(value.path));
		}
	}

	public static class Builder {
		private final List<String> currentPath = new ArrayList<>();
		private final List<ConfigValue<?>> values = new ArrayList<>();

		public Builder push(String name) {
			this.currentPath.add(name);
			return this;
		}

		public Builder pop() {
			this.currentPath.remove(this.currentPath.size() - 1);
			return this;
		}

		/**
		 * The comment text is dropped in this stub, unlike NeoForge, where it is attached to the
		 * next defined value and written into the config file.
		 */
		public Builder comment(String comment) {
			return this;
		}

		public BooleanValue define(String name, boolean defaultValue) {
			return add(new BooleanValue(path(name), defaultValue));
		}

		public IntValue defineInRange(String name, int defaultValue, int min, int max) {
			return add(new IntValue(path(name), defaultValue, min, max));
		}

		public ModConfigSpec build() {
			return new ModConfigSpec(List.copyOf(this.values));
		}

		private List<String> path(String name) {
			List<String> path = new ArrayList<>(this.currentPath);
			path.add(name);
			return path;
		}

		private <V extends ConfigValue<?>> V add(V value) {
			this.values.add(value);
			return value;
		}
	}

	public abstract static class ConfigValue<T> {
		private final List<String> path;
		private final T defaultValue;
		private T value;

		ConfigValue(List<String> path, T defaultValue) {
			this.path = path;
			this.defaultValue = defaultValue;
		}

		/**
		 * Before any load this gives the default, unlike NeoForge, which throws when a value is
		 * read before its config is loaded.
		 */
		public T get() {
			return this.value == null ? this.defaultValue : this.value;
		}

		/** The loaded value if it is valid, else null. */
		abstract T accept(Object loaded);

		void load(Object loaded) {
			this.value = accept(loaded);
		}
	}

	public static final class BooleanValue extends ConfigValue<Boolean> {
		BooleanValue(List<String> path, boolean defaultValue) {
			super(path, defaultValue);
		}

		@Override
		Boolean accept(Object loaded) {
			return loaded instanceof Boolean flag ? flag : null;
		}
	}

	public static final class IntValue extends ConfigValue<Integer> {
		private final int min;
		private final int max;

		IntValue(List<String> path, int defaultValue, int min, int max) {
			super(path, defaultValue);
			this.min = min;
			this.max = max;
		}

		@Override
		Integer accept(Object loaded) {
			return loaded instanceof Integer number && number >= this.min && number <= this.max ? number : null;
		}
	}
}
