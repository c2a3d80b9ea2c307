// Stand-in for Minecraft's dedicated server, not the server itself: it loads the mod as NeoForge's loader does, keeps
// one world, the player list and the command dispatcher, and plays each console line as the host would: players
// join, leave, break blocks and type commands. What the console and players receive is printed, a line each.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.torvavex.autoban.TorvaVexAutoBanMod;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class MinecraftServer {
	private final PrintStream console;
	private final PlayerList playerList = new PlayerList(this);
	private final ServerLevel overworld = new ServerLevel(new ResourceKey<>(ResourceLocation.parse("minecraft:overworld")));
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	private MinecraftServer(PrintStream console) {
		this.console = console;
	}

	/** Constructs the mod with a mod bus and its container, then lets it register its commands. */
	public static MinecraftServer start(PrintStream console) {
		MinecraftServer server = new MinecraftServer(console);
		new TorvaVexAutoBanMod(BusBuilder.builder().build(), new ModContainer(TorvaVexAutoBanMod.MOD_ID));
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.dispatcher));
		return server;
	}

	public PlayerList getPlayerList() {
		return this.playerList;
	}

	public ServerLevel overworld() {
		return this.overworld;
	}

	public void print(String line) {
		this.console.println(line);
	}

	public void sendSystemMessage(Component message) {
		print(message.getString());
	}

	/** join NAME [op] | leave NAME | setblock X Y Z ID | break NAME X Y Z | pardon NAME | as NAME COMMAND | a console command. */
	public void runConsoleLine(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
				case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
				case "leave" -> online(words[1]).connection.disconnect(Component.literal("Disconnected"));
				case "setblock" -> setBlock(position(words, 1), words[4]);
				case "break" -> breakBlock(online(words[1]), position(words, 2));
				case "pardon" -> print(words[1] + (this.playerList.getBans().remove(words[1]) ? " is no longer banned" : " is not banned"));
				case "as" -> performCommand(online(words[1]).createCommandSourceStack(), line.trim().split("\\s+", 3)[2]);
				default -> performCommand(new CommandSourceStack(this::sendSystemMessage, 4, this), line);
			}
		} catch (IndexOutOfBoundsException | IllegalArgumentException exception) {
			print("Could not run '" + line.trim() + "': " + exception.getMessage());
		}
	}

	/** A player joins with an offline-mode UUID made from the name, unless a ban entry still holds. */
	private void join(String name, boolean op) {
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
		UserBanListEntry ban = this.playerList.getBans().get(profile);
		if (ban != null) {
			print(name + " was refused: You are banned from this server until " + ban.getExpires() + ". Reason: " + ban.getReason());
			return;
		}
		ServerPlayer player = new ServerPlayer(this, profile, op ? 4 : 0);
		this.playerList.placeNewPlayer(player);
		print(name + " joined the game");
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
	}

	private void setBlock(BlockPos pos, String id) {
		Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
		if (block == null) {
			throw new IllegalArgumentException("unknown block " + id);
		}
		this.overworld.setBlock(pos, block.defaultBlockState());
	}

	/** The break event comes first; unless a listener cancels it, the block becomes air. */
	private void breakBlock(ServerPlayer player, BlockPos pos) {
		BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(this.overworld, pos, this.overworld.getBlockState(pos), player);
		if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
			this.overworld.setBlock(pos, Blocks.AIR.defaultBlockState());
		}
	}

	private void performCommand(CommandSourceStack source, String command) {
		try {
			this.dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
		} catch (CommandSyntaxException exception) {
			source.sendFailure(Component.literal(exception.getMessage()));
		}
	}

	private ServerPlayer online(String name) {
		ServerPlayer player = this.playerList.getPlayerByName(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	private static BlockPos position(String[] words, int first) {
		return new BlockPos(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
	}
}
