// Stand-in for NeoForge FML's ModContainer, not the type itself: one loaded mod, which registers its config.
package net.neoforged.fml;

import java.nio.file.Path;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
	private final String modId;

	public ModContainer(String modId) {
		this.modId = modId;
	}

	/** A SERVER config lives in world/serverconfig/ under the working directory; without the file, defaults apply. */
	public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
		Path file = Path.of("world", "serverconfig", fileName);
		spec.load(new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING));
	}
}
