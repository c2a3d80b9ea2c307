/*
 * Watches server block breaks and scores ore broken while every neighbouring face is a solid,
 * occluding block, keeping per-player counters in static concurrent maps that are held only in
 * memory. Each such hidden-ore break produces a staff report: it is logged, appended to an
 * evidence file, and sent to registered notify players, or queued in a file for those offline
 * until they log in. When every configured threshold holds at once, the player is put on the
 * vanilla ban list with an expiry date and disconnected. Operator commands register notify players
 * and show or clear a player's counters.
 */
package com.torvavex.autoban;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.slf4j.Logger;

/**
 * The constructor runs on mod load and subscribes this instance to game events; config values are
 * read with get() at each use rather than cached.
 */
@Mod(TorvaVexAutoBanMod.MOD_ID)
public final class TorvaVexAutoBanMod {
	public static final String MOD_ID = "torvavex_autoban";

	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * A relative path, so the files land in a config folder under the server's working directory.
	 */
	private static final Path STORAGE_DIRECTORY = Path.of("config");
	private static final Path NOTIFY_PLAYERS_FILE = STORAGE_DIRECTORY.resolve("torvavex-autoban-notifyplayers.txt");
	private static final Path PENDING_NOTIFICATIONS_FILE = STORAGE_DIRECTORY.resolve("torvavex-autoban-pending.tsv");
	private static final Path EVIDENCE_LOG_FILE = STORAGE_DIRECTORY.resolve("torvavex-autoban-evidence.tsv");

	/**
	 * Hidden-ore breaks since the last ban or clear, keyed by UUID; this is the counter the ban
	 * gate checks, unlike MiningStats.hiddenOreBreaks, which a ban does not reset.
	 */
	private static final Map<UUID, Integer> SUSPICIOUS_BREAK_COUNTS = new ConcurrentHashMap<>();
	/**
	 * Time of the first hidden-ore break since the last ban or clear; reports show the time
	 * elapsed from it.
	 */
	private static final Map<UUID, Long> FIRST_SUSPICION_TIMES = new ConcurrentHashMap<>();
	/**
	 * Last time the suspect was warned, so that warnings respect the cooldown; a missing entry
	 * counts as time 0, so the first warning always goes out.
	 */
	private static final Map<UUID, Long> LAST_WARNING_TIMES = new ConcurrentHashMap<>();
	/**
	 * Holds one MiningStats object per UUID; it is created on the player's first break and removed
	 * only by /xrayclear.
	 */
	private static final Map<UUID, MiningStats> PLAYER_STATS = new ConcurrentHashMap<>();
	/**
	 * Points to the same MiningStats objects as PLAYER_STATS, keyed by trimmed lower-case name, so
	 * the commands can find them by name.
	 */
	private static final Map<String, MiningStats> PLAYER_STATS_BY_NAME = new ConcurrentHashMap<>();
	/**
	 * Normalized names of notify players, reloaded from NOTIFY_PLAYERS_FILE by loadStorage.
	 */
	private static final Set<String> NOTIFY_PLAYERS = ConcurrentHashMap.newKeySet();
	/**
	 * Queued reports per normalized name for notify players who were offline, mirrored in
	 * PENDING_NOTIFICATIONS_FILE.
	 */
	private static final Map<String, List<String>> PENDING_NOTIFICATIONS = new ConcurrentHashMap<>();

	/**
	 * Only these blocks can count as ore breaks or add suspicion points.
	 */
	private static final Set<Block> ORES = Set.of(
		Blocks.COAL_ORE,
		Blocks.DEEPSLATE_COAL_ORE,
		Blocks.COPPER_ORE,
		Blocks.DEEPSLATE_COPPER_ORE,
		Blocks.IRON_ORE,
		Blocks.DEEPSLATE_IRON_ORE,
		Blocks.GOLD_ORE,
		Blocks.DEEPSLATE_GOLD_ORE,
		Blocks.REDSTONE_ORE,
		Blocks.DEEPSLATE_REDSTONE_ORE,
		Blocks.LAPIS_ORE,
		Blocks.DEEPSLATE_LAPIS_ORE,
		Blocks.EMERALD_ORE,
		Blocks.DEEPSLATE_EMERALD_ORE,
		Blocks.DIAMOND_ORE,
		Blocks.DEEPSLATE_DIAMOND_ORE,
		Blocks.NETHER_GOLD_ORE,
		Blocks.NETHER_QUARTZ_ORE,
		Blocks.ANCIENT_DEBRIS
	);

	private static final ModConfigSpec SPEC;
	private static final ModConfigSpec.BooleanValue ENABLED;
	private static final ModConfigSpec.IntValue SUSPICIOUS_BREAK_THRESHOLD;
	private static final ModConfigSpec.IntValue MIN_TOTAL_BLOCK_BREAKS_BEFORE_BAN;
	private static final ModConfigSpec.IntValue MIN_SUSPICION_SCORE_TO_BAN;
	private static final ModConfigSpec.IntValue MIN_HIDDEN_ORE_RATIO_PERCENT_TO_BAN;
	private static final ModConfigSpec.IntValue HIGH_VALUE_ORE_SCORE_BONUS;
	private static final ModConfigSpec.IntValue PLAYER_WARNING_COOLDOWN_SECONDS;
	private static final ModConfigSpec.IntValue BAN_DURATION_DAYS;
	private static final ModConfigSpec.BooleanValue BROADCAST_BANS;

	static {
		// The values sit in an autoBan section of the TOML file, and defineInRange keeps each one
		// within its stated bounds.
		ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
		builder.push("autoBan");
		ENABLED = builder
			.comment("Enables automatic temporary bans for repeated hidden ore mining.")
			.define("enabled", true);
		SUSPICIOUS_BREAK_THRESHOLD = builder
			.comment("Minimum hidden, non-exposed ore breaks before an automatic ban can happen.")
			.defineInRange("suspiciousBreakThreshold", 6, 1, 100);
		MIN_TOTAL_BLOCK_BREAKS_BEFORE_BAN = builder
			.comment("Minimum total mined blocks in this server session before automatic bans are allowed.")
			.defineInRange("minTotalBlockBreaksBeforeBan", 80, 1, 10000);
		MIN_SUSPICION_SCORE_TO_BAN = builder
			.comment("Minimum suspicion score before automatic bans are allowed. Hidden ores add points; high-value ores add a configurable bonus.")
			.defineInRange("minSuspicionScoreToBan", 10, 1, 1000);
		MIN_HIDDEN_ORE_RATIO_PERCENT_TO_BAN = builder
			.comment("Minimum hidden-ore percentage of all mined blocks before automatic bans are allowed.")
			.defineInRange("minHiddenOreRatioPercentToBan", 8, 0, 100);
		HIGH_VALUE_ORE_SCORE_BONUS = builder
			.comment("Extra suspicion points for hidden diamond, emerald, ancient debris, and nether gold ore.")
			.defineInRange("highValueOreScoreBonus", 1, 0, 10);
		PLAYER_WARNING_COOLDOWN_SECONDS = builder
			.comment("Minimum seconds between warning messages sent to the suspected player.")
			.defineInRange("playerWarningCooldownSeconds", 60, 0, 3600);
		BAN_DURATION_DAYS = builder
			.comment("How many days the automatic ban lasts. Vanilla /pardon can remove it earlier.")
			.defineInRange("banDurationDays", 7, 1, 365);
		BROADCAST_BANS = builder
			.comment("Broadcasts automatic TorvaVex bans to all players.")
			.define("broadcastBans", true);
		builder.pop();
		SPEC = builder.build();
	}

	/**
	 * Registering the config comes first, then stored notify data is loaded, and last the handlers
	 * are registered, so events find the lists already filled.
	 */
	public TorvaVexAutoBanMod(IEventBus modEventBus, ModContainer modContainer) {
		modContainer.registerConfig(ModConfig.Type.SERVER, SPEC, "torvavex-autoban.toml");
		loadStorage();
		// Registering the instance makes the @SubscribeEvent instance methods receive game-bus
		// events.
		NeoForge.EVENT_BUS.register(this);
	}

	@SubscribeEvent
	public void onRegisterCommands(RegisterCommandsEvent event) {
		// All three commands need permission level 2 and take a single word argument, so a name
		// cannot contain spaces.
		event.getDispatcher().register(Commands.literal("notifyplayer")
			.requires(source -> source.hasPermission(2))
			.then(Commands.argument("player", StringArgumentType.word())
				.executes(context -> registerNotifyPlayer(context.getSource(), StringArgumentType.getString(context, "player")))));

		event.getDispatcher().register(Commands.literal("xraystats")
			.requires(source -> source.hasPermission(2))
			.then(Commands.argument("player", StringArgumentType.word())
				.executes(context -> showXrayStats(context.getSource(), StringArgumentType.getString(context, "player")))));

		event.getDispatcher().register(Commands.literal("xrayclear")
			.requires(source -> source.hasPermission(2))
			.then(Commands.argument("player", StringArgumentType.word())
				.executes(context -> clearXrayStats(context.getSource(), StringArgumentType.getString(context, "player")))));
	}

	@SubscribeEvent
	public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}

		// Re-reads the files so that a notify player added or queued elsewhere is seen at login.
		loadStorage();
		String playerName = normalizePlayerName(player.getGameProfile().getName());
		if (!NOTIFY_PLAYERS.contains(playerName)) {
			return;
		}

		// Draining removes the messages from memory and from the file, so each queued report is
		// shown once.
		List<String> pendingMessages = drainPendingNotifications(playerName);
		if (pendingMessages.isEmpty()) {
			player.sendSystemMessage(Component.literal("[TorvaVex] Du bekommst X-Ray-Verdachtsmeldungen. Aktuell gibt es keine offenen Meldungen."));
			return;
		}

		player.sendSystemMessage(Component.literal("[TorvaVex] Offene X-Ray-Verdachtsmeldungen: " + pendingMessages.size()));
		for (String message : pendingMessages) {
			player.sendSystemMessage(Component.literal(message));
		}
	}

	/**
	 * Every break by a server player counts, ore or not, because the total break count is the
	 * denominator of the hidden-ore rate.
	 */
	@SubscribeEvent
	public void onBlockBreak(BlockEvent.BreakEvent event) {
		if (!ENABLED.get()) {
			return;
		}

		if (!(event.getPlayer() instanceof ServerPlayer player)) {
			return;
		}

		if (!(event.getLevel() instanceof ServerLevel level)) {
			return;
		}

		BlockState brokenState = event.getState();
		// The check must run before recording, because recordBlockBreak uses its result to update
		// the hidden count and score.
		boolean suspiciousHiddenOreBreak = isSuspiciousHiddenOreBreak(level, event.getPos(), brokenState);
		MiningStats stats = statsFor(player);
		// The break is recorded before the suspicion handling, so any report or ban decision
		// already includes this block.
		stats.recordBlockBreak(brokenState, suspiciousHiddenOreBreak, suspicionPointsFor(brokenState), System.currentTimeMillis());
		if (!suspiciousHiddenOreBreak) {
			return;
		}

		// Cancelling keeps the block in place when this break triggers a ban.
		if (handleSuspiciousBreak(player, level, event.getPos(), brokenState, stats)) {
			event.setCanceled(true);
		}
	}

	/**
	 * An ore counts as hidden only when isExposed finds no open neighbour.
	 */
	private static boolean isSuspiciousHiddenOreBreak(ServerLevel level, BlockPos pos, BlockState brokenState) {
		return ORES.contains(brokenState.getBlock())
			&& !isExposed(level, pos);
	}

	/**
	 * Returns true only when the player was banned. The report, log line, evidence entry, warning
	 * and notifications all happen first, so the break that bans is also reported.
	 */
	private static boolean handleSuspiciousBreak(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState brokenState, MiningStats stats) {
		long now = System.currentTimeMillis();
		// computeIfAbsent keeps the earliest time, and later breaks measure their duration from
		// it.
		long firstSuspicionTime = FIRST_SUSPICION_TIMES.computeIfAbsent(player.getUUID(), ignored -> now);
		// merge returns the updated count, so the first hidden break gives 1.
		int newCount = SUSPICIOUS_BREAK_COUNTS.merge(player.getUUID(), 1, Integer::sum);
		String report = buildStaffReport(player, level, pos, brokenState, stats, now - firstSuspicionTime);
		stats.recordEvidence(report);
		LOGGER.warn("{}", report);
		appendEvidenceLog(report);

		warnSuspectedPlayer(player, stats);
		notifyRegisteredPlayers(player.getServer(), report);

		if (!shouldAutoBan(stats)) {
			return false;
		}

		// These per-UUID entries are cleared, but the MiningStats totals remain and still feed the
		// other three thresholds.
		SUSPICIOUS_BREAK_COUNTS.remove(player.getUUID());
		FIRST_SUSPICION_TIMES.remove(player.getUUID());
		LAST_WARNING_TIMES.remove(player.getUUID());
		banPlayer(player, newCount, stats);
		return true;
	}

	/**
	 * Returns 1 on success and 0 for an empty name, as Brigadier command results.
	 */
	private static int registerNotifyPlayer(CommandSourceStack source, String rawPlayerName) {
		// Reloads first so the file rewrite below keeps names that were added to the file
		// directly.
		loadStorage();
		String playerName = normalizePlayerName(rawPlayerName);
		if (playerName.isEmpty()) {
			source.sendFailure(Component.literal("Bitte gib einen Spielernamen an."));
			return 0;
		}

		// add returns false for a name already listed; the file is rewritten either way.
		boolean added = NOTIFY_PLAYERS.add(playerName);
		saveNotifyPlayers();
		ServerPlayer onlinePlayer = findOnlinePlayer(source.getServer(), playerName);
		if (onlinePlayer != null) {
			onlinePlayer.sendSystemMessage(Component.literal("[TorvaVex] Du bekommst jetzt X-Ray-Verdachtsmeldungen, auch ohne OP-Rechte."));
		}
		source.sendSuccess(() -> Component.literal("[TorvaVex] " + rawPlayerName + (added ? " bekommt jetzt X-Ray-Verdachtsmeldungen." : " steht bereits auf der Benachrichtigungsliste.")), false);
		return 1;
	}

	/**
	 * Stats exist only for players who broke a block since the server started, because the maps
	 * are never written to disk.
	 */
	private static int showXrayStats(CommandSourceStack source, String rawPlayerName) {
		String playerName = normalizePlayerName(rawPlayerName);
		// The lookup ignores case and surrounding spaces, since both sides go through
		// normalizePlayerName.
		MiningStats stats = PLAYER_STATS_BY_NAME.get(playerName);
		if (stats == null) {
			source.sendFailure(Component.literal("[TorvaVex] Keine Session-Daten fuer " + rawPlayerName + " gefunden."));
			return 0;
		}

		for (String line : stats.summaryLines()) {
			source.sendSuccess(() -> Component.literal(line), false);
		}
		return 1;
	}

	private static int clearXrayStats(CommandSourceStack source, String rawPlayerName) {
		String playerName = normalizePlayerName(rawPlayerName);
		// The UUID stored in the removed stats clears the UUID-keyed maps. An unknown name still
		// reports success.
		MiningStats removed = PLAYER_STATS_BY_NAME.remove(playerName);
		if (removed != null) {
			PLAYER_STATS.remove(removed.uuid);
			SUSPICIOUS_BREAK_COUNTS.remove(removed.uuid);
			FIRST_SUSPICION_TIMES.remove(removed.uuid);
			LAST_WARNING_TIMES.remove(removed.uuid);
		}
		source.sendSuccess(() -> Component.literal("[TorvaVex] Session-Daten fuer " + rawPlayerName + " geloescht."), false);
		return 1;
	}

	/**
	 * The UUID is the identity; the name index is refreshed on each break so the commands follow
	 * the current name.
	 */
	private static MiningStats statsFor(ServerPlayer player) {
		String playerName = normalizePlayerName(player.getGameProfile().getName());
		// computeIfAbsent keeps a single MiningStats per UUID across breaks.
		MiningStats stats = PLAYER_STATS.computeIfAbsent(player.getUUID(), uuid -> new MiningStats(uuid, player.getGameProfile().getName()));
		stats.updateName(player.getGameProfile().getName());
		PLAYER_STATS_BY_NAME.put(playerName, stats);
		return stats;
	}

	/**
	 * Non-ore blocks score 0. Ores score 1, and the six high-value ores add the configured bonus,
	 * so a diamond ore with the default bonus of 1 scores 2.
	 */
	private static int suspicionPointsFor(BlockState state) {
		if (!ORES.contains(state.getBlock())) {
			return 0;
		}

		int points = 1;
		if (isHighValueOre(state.getBlock())) {
			points += HIGH_VALUE_ORE_SCORE_BONUS.get();
		}
		return points;
	}

	private static boolean isHighValueOre(Block block) {
		return block == Blocks.DIAMOND_ORE
			|| block == Blocks.DEEPSLATE_DIAMOND_ORE
			|| block == Blocks.EMERALD_ORE
			|| block == Blocks.DEEPSLATE_EMERALD_ORE
			|| block == Blocks.ANCIENT_DEBRIS
			|| block == Blocks.NETHER_GOLD_ORE;
	}

	private static boolean shouldAutoBan(MiningStats stats) {
		MiningSnapshot snapshot = stats.snapshot();
		// Every threshold must be met at once. With the defaults (6 hidden, 80 blocks, score 10,
		// 8%), 100 blocks including 8 hidden ores, 2 of them diamond, give score 8 + 2 = 10 and a
		// rate of 8%, which bans. The hidden-ore gate counts only the breaks since the last ban, so a
		// pardoned player is not banned again by the session totals alone.
		return SUSPICIOUS_BREAK_COUNTS.getOrDefault(stats.uuid, 0) >= SUSPICIOUS_BREAK_THRESHOLD.get()
			&& snapshot.totalBreaks >= MIN_TOTAL_BLOCK_BREAKS_BEFORE_BAN.get()
			&& snapshot.suspicionScore >= MIN_SUSPICION_SCORE_TO_BAN.get()
			&& snapshot.hiddenOreRatioPercent >= MIN_HIDDEN_ORE_RATIO_PERCENT_TO_BAN.get();
	}

	/**
	 * Sends at most one message per cooldown window. The counter shown is the session's hidden-ore
	 * total, compared with the threshold.
	 */
	private static void warnSuspectedPlayer(ServerPlayer player, MiningStats stats) {
		int cooldownSeconds = PLAYER_WARNING_COOLDOWN_SECONDS.get();
		long now = System.currentTimeMillis();
		long lastWarningTime = LAST_WARNING_TIMES.getOrDefault(player.getUUID(), 0L);
		// A cooldown of 0 turns the check off. With 60 seconds, a warning at t suppresses the one
		// for a break at t+30s, and the next break after t+60s warns again.
		if (cooldownSeconds > 0 && now - lastWarningTime < TimeUnit.SECONDS.toMillis(cooldownSeconds)) {
			return;
		}

		// The time is stored before sending, so the cooldown starts with this warning.
		LAST_WARNING_TIMES.put(player.getUUID(), now);
		MiningSnapshot snapshot = stats.snapshot();
		player.sendSystemMessage(Component.literal("[TorvaVex] Verdaechtiges Mining erkannt ("
			+ snapshot.hiddenOreBreaks + "/" + SUSPICIOUS_BREAK_THRESHOLD.get()
			+ "). Wenn du X-Ray nutzt, schalte es besser aus."));
	}

	/**
	 * Each notify player who is offline gets their own queued copy, so a report can be queued once
	 * per offline name.
	 */
	private static void notifyRegisteredPlayers(MinecraftServer server, String message) {
		// Reloads so the loop sees the list and queue as they are on disk.
		loadStorage();
		for (String notifyPlayerName : NOTIFY_PLAYERS) {
			ServerPlayer notifyPlayer = findOnlinePlayer(server, notifyPlayerName);
			if (notifyPlayer != null) {
				notifyPlayer.sendSystemMessage(Component.literal(message));
			} else {
				queuePendingNotification(notifyPlayerName, message);
			}
		}
	}

	/**
	 * Scans the online players and compares normalized names; returns null when nobody matches.
	 */
	private static ServerPlayer findOnlinePlayer(MinecraftServer server, String normalizedPlayerName) {
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (normalizePlayerName(player.getGameProfile().getName()).equals(normalizedPlayerName)) {
				return player;
			}
		}

		return null;
	}

	private static String buildStaffReport(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState brokenState, MiningStats stats, long suspectedDurationMillis) {
		// The registry key gives a namespaced block id, used here and for the dimension in the
		// report text.
		String blockId = BuiltInRegistries.BLOCK.getKey(brokenState.getBlock()).toString();
		String dimensionId = level.dimension().location().toString();
		MiningSnapshot snapshot = stats.snapshot();
		return "[TorvaVex] Verdacht: " + player.getGameProfile().getName()
			+ " | Hidden-Ores: " + snapshot.hiddenOreBreaks + "/" + SUSPICIOUS_BREAK_THRESHOLD.get()
			+ " | Score: " + snapshot.suspicionScore + "/" + MIN_SUSPICION_SCORE_TO_BAN.get()
			+ " | Blocks: " + snapshot.totalBreaks + "/" + MIN_TOTAL_BLOCK_BREAKS_BEFORE_BAN.get()
			+ " | Hidden-Rate: " + snapshot.hiddenOreRatioPercent + "%/" + MIN_HIDDEN_ORE_RATIO_PERCENT_TO_BAN.get() + "%"
			+ " | Dauer: " + formatDuration(suspectedDurationMillis)
			+ " | Aktion: verstecktes " + blockId
			+ " bei X " + pos.getX()
			+ ", Y " + pos.getY()
			+ ", Z " + pos.getZ()
			+ " in " + dimensionId
			+ " abgebaut/versucht.";
	}

	/**
	 * All storage methods synchronize on the class, so a reload cannot run while a queue or list
	 * file is being rewritten.
	 */
	private static synchronized void loadStorage() {
		try {
			Files.createDirectories(STORAGE_DIRECTORY);

			// Both collections are cleared first, so names or messages removed from the files also
			// disappear from memory.
			NOTIFY_PLAYERS.clear();
			PENDING_NOTIFICATIONS.clear();
			if (Files.exists(NOTIFY_PLAYERS_FILE)) {
				for (String line : Files.readAllLines(NOTIFY_PLAYERS_FILE, StandardCharsets.UTF_8)) {
					String playerName = normalizePlayerName(line);
					if (!playerName.isEmpty()) {
						NOTIFY_PLAYERS.add(playerName);
					}
				}
			}

			if (Files.exists(PENDING_NOTIFICATIONS_FILE)) {
				// Each line: player name, a tab, then the Base64-encoded message.
				for (String line : Files.readAllLines(PENDING_NOTIFICATIONS_FILE, StandardCharsets.UTF_8)) {
					// The first tab splits the line, and everything after it is the encoded
					// message.
					int separatorIndex = line.indexOf('\t');
					// Skips lines without a tab (index -1), with an empty name (tab at index 0),
					// or with nothing after the tab, such as "bob\t".
					if (separatorIndex <= 0 || separatorIndex >= line.length() - 1) {
						continue;
					}

					String playerName = normalizePlayerName(line.substring(0, separatorIndex));
					String encodedMessage = line.substring(separatorIndex + 1);
					if (playerName.isEmpty()) {
						continue;
					}

					// A malformed Base64 entry throws IllegalArgumentException, which the catch
					// below logs. Lines after that entry are then not loaded.
					String message = new String(Base64.getDecoder().decode(encodedMessage), StandardCharsets.UTF_8);
					PENDING_NOTIFICATIONS.computeIfAbsent(playerName, ignored -> new ArrayList<>()).add(message);
				}
			}
		} catch (IllegalArgumentException | IOException exception) {
			LOGGER.error("Could not load TorvaVex notification storage.", exception);
		}
	}

	/**
	 * The whole file is rewritten from the in-memory set.
	 */
	private static synchronized void saveNotifyPlayers() {
		try {
			Files.createDirectories(STORAGE_DIRECTORY);
			List<String> players = new ArrayList<>(NOTIFY_PLAYERS);
			// Sorting gives the file a stable order whatever the set's iteration order.
			Collections.sort(players);
			Files.write(NOTIFY_PLAYERS_FILE, players, StandardCharsets.UTF_8);
		} catch (IOException exception) {
			LOGGER.error("Could not save TorvaVex notification players.", exception);
		}
	}

	/**
	 * Every queued message causes a full rewrite of the pending file.
	 */
	private static synchronized void queuePendingNotification(String playerName, String message) {
		PENDING_NOTIFICATIONS.computeIfAbsent(playerName, ignored -> new ArrayList<>()).add(message);
		savePendingNotifications();
	}

	/**
	 * Returns an empty list when nothing is queued, and otherwise a new list that the caller can
	 * iterate freely.
	 */
	private static synchronized List<String> drainPendingNotifications(String playerName) {
		// The entry is removed before saving, so the rewritten file no longer holds these
		// messages.
		List<String> messages = PENDING_NOTIFICATIONS.remove(playerName);
		savePendingNotifications();
		if (messages == null) {
			return List.of();
		}

		return new ArrayList<>(messages);
	}

	private static synchronized void savePendingNotifications() {
		try {
			Files.createDirectories(STORAGE_DIRECTORY);
			List<String> lines = new ArrayList<>();
			// Copying the map gives the save a fixed set of players while other threads may add
			// entries.
			Map<String, List<String>> pendingCopy = new HashMap<>(PENDING_NOTIFICATIONS);
			List<String> players = new ArrayList<>(pendingCopy.keySet());
			Collections.sort(players);
			for (String playerName : players) {
				for (String message : pendingCopy.getOrDefault(playerName, List.of())) {
					// Base64 keeps tabs or line breaks in a message from breaking the one-line,
					// tab-separated format.
					String encodedMessage = Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8));
					lines.add(playerName + "\t" + encodedMessage);
				}
			}
			Files.write(PENDING_NOTIFICATIONS_FILE, lines, StandardCharsets.UTF_8);
		} catch (IOException exception) {
			LOGGER.error("Could not save TorvaVex pending notifications.", exception);
		}
	}

	/**
	 * Each report is appended and never rewritten, so the file grows by one line per hidden-ore
	 * break.
	 */
	private static synchronized void appendEvidenceLog(String report) {
		try {
			Files.createDirectories(STORAGE_DIRECTORY);
			String encodedReport = Base64.getEncoder().encodeToString(report.getBytes(StandardCharsets.UTF_8));
			// Each line holds epoch milliseconds, a tab and the Base64 report, ended by the
			// platform line separator.
			String line = System.currentTimeMillis() + "\t" + encodedReport + System.lineSeparator();
			// CREATE with APPEND makes the file on the first write and then adds to its end.
			Files.writeString(EVIDENCE_LOG_FILE, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException exception) {
			LOGGER.error("Could not save TorvaVex evidence log.", exception);
		}
	}

	/**
	 * Null becomes an empty string. Otherwise the name is trimmed and lower-cased, so " Steve "
	 * and "steve" map to the same key.
	 */
	private static String normalizePlayerName(String playerName) {
		return playerName == null ? "" : playerName.trim().toLowerCase();
	}

	/**
	 * Values under one second read as "gerade eben", meaning just now, and longer values show
	 * their two largest units. For example, 3,725,000 ms is 3725 s, which is 62 min, which is 1 h,
	 * and the remainders give "1h 2m".
	 */
	private static String formatDuration(long millis) {
		if (millis < 1000L) {
			return "gerade eben";
		}

		long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
		long minutes = seconds / 60;
		long hours = minutes / 60;
		seconds %= 60;
		minutes %= 60;

		if (hours > 0) {
			return hours + "h " + minutes + "m";
		}

		if (minutes > 0) {
			return minutes + "m " + seconds + "s";
		}

		return seconds + "s";
	}

	private static void banPlayer(ServerPlayer player, int suspiciousBreaks, MiningStats stats) {
		GameProfile profile = player.getGameProfile();
		Date createdAt = new Date();
		int durationDays = BAN_DURATION_DAYS.get();
		// The expiry is the creation time plus whole days, so the default of 7 adds 604,800,000
		// ms.
		Date expiresAt = new Date(createdAt.getTime() + TimeUnit.DAYS.toMillis(durationDays));
		MiningSnapshot snapshot = stats.snapshot();
		String reason = "TorvaVex auto-ban: repeated hidden ore mining ("
			+ suspiciousBreaks + " suspicious breaks, score "
			+ snapshot.suspicionScore + ", hidden rate "
			+ snapshot.hiddenOreRatioPercent + "%).";

		// The entry goes on the vanilla ban list with MOD_ID as its source, so vanilla /pardon can
		// lift it.
		player.getServer().getPlayerList().getBans().add(new UserBanListEntry(profile, createdAt, MOD_ID, expiresAt, reason));
		if (BROADCAST_BANS.get()) {
			player.getServer().getPlayerList().broadcastSystemMessage(Component.literal(profile.getName() + " was automatically banned by TorvaVex for " + durationDays + " days."), false);
		}
		// Disconnecting after the ban entry is added means a reconnect attempt is refused by that
		// entry.
		player.connection.disconnect(Component.literal("You were banned by TorvaVex for " + durationDays + " days. An admin can remove it earlier with /pardon " + profile.getName() + "."));
		LOGGER.warn("Player {} was automatically banned until {}. Vanilla /pardon can remove the ban earlier.", profile.getName(), expiresAt);
	}

	/**
	 * Each player has one of these objects, updated through synchronized methods so that counts
	 * and snapshots stay consistent between threads.
	 */
	private static final class MiningStats {
		private final UUID uuid;
		private String playerName;
		/**
		 * A time value of 0 means unset; once set, these fields hold System.currentTimeMillis
		 * values.
		 */
		private long firstBlockBreakTime;
		private long firstSuspicionTime;
		private long lastBlockBreakTime;
		private int totalBreaks;
		private int oreBreaks;
		private int hiddenOreBreaks;
		private int suspicionScore;
		private final List<String> recentEvidence = new ArrayList<>();

		private MiningStats(UUID uuid, String playerName) {
			this.uuid = uuid;
			this.playerName = playerName;
		}

		private synchronized void updateName(String newPlayerName) {
			this.playerName = newPlayerName;
		}

		/**
		 * Each call raises totalBreaks. oreBreaks rises for any listed ore, exposed or not, while
		 * hiddenOreBreaks and the score change only for a suspicious break.
		 */
		private synchronized void recordBlockBreak(BlockState state, boolean suspiciousHiddenOreBreak, int suspicionPoints, long now) {
			// Only the first break sets this, so activeMillis measures from the first break.
			if (this.firstBlockBreakTime == 0L) {
				this.firstBlockBreakTime = now;
			}

			this.lastBlockBreakTime = now;
			this.totalBreaks++;
			if (ORES.contains(state.getBlock())) {
				this.oreBreaks++;
			}
			if (suspiciousHiddenOreBreak) {
				if (this.firstSuspicionTime == 0L) {
					this.firstSuspicionTime = now;
				}
				this.hiddenOreBreaks++;
				this.suspicionScore += suspicionPoints;
			}
		}

		private synchronized void recordEvidence(String report) {
			this.recentEvidence.add(report);
			// Keeps the five newest reports and drops the oldest first.
			while (this.recentEvidence.size() > 5) {
				this.recentEvidence.remove(0);
			}
		}

		/**
		 * Works under the object's lock, so every value in the snapshot comes from the same
		 * moment.
		 */
		private synchronized MiningSnapshot snapshot() {
			// Integer division truncates: 8 hidden of 100 breaks gives 8%, but 7 of 90 gives 7,
			// not 7.78.
			int hiddenOreRatioPercent = this.totalBreaks == 0 ? 0 : this.hiddenOreBreaks * 100 / this.totalBreaks;
			int oreRatioPercent = this.totalBreaks == 0 ? 0 : this.oreBreaks * 100 / this.totalBreaks;
			// Math.max keeps the span from going negative if the clock goes backwards.
			long activeMillis = this.firstBlockBreakTime == 0L ? 0L : Math.max(0L, this.lastBlockBreakTime - this.firstBlockBreakTime);
			long suspicionMillis = this.firstSuspicionTime == 0L ? 0L : Math.max(0L, this.lastBlockBreakTime - this.firstSuspicionTime);
			return new MiningSnapshot(this.playerName, this.totalBreaks, this.oreBreaks, this.hiddenOreBreaks, this.suspicionScore, oreRatioPercent, hiddenOreRatioPercent, activeMillis, suspicionMillis, new ArrayList<>(this.recentEvidence));
		}

		/**
		 * Produces a stats line, the thresholds, the time span, and then up to five recent reports
		 * or a line saying there are none.
		 */
		private synchronized List<String> summaryLines() {
			MiningSnapshot snapshot = snapshot();
			List<String> lines = new ArrayList<>();
			lines.add("[TorvaVex] Stats fuer " + snapshot.playerName
				+ ": Blocks=" + snapshot.totalBreaks
				+ ", Ores=" + snapshot.oreBreaks + " (" + snapshot.oreRatioPercent + "%)"
				+ ", Hidden-Ores=" + snapshot.hiddenOreBreaks + " (" + snapshot.hiddenOreRatioPercent + "%)"
				+ ", Score=" + snapshot.suspicionScore
				+ ".");
			lines.add("[TorvaVex] Auto-Ban erst ab: Hidden-Ores " + SUSPICIOUS_BREAK_THRESHOLD.get()
				+ ", Blocks " + MIN_TOTAL_BLOCK_BREAKS_BEFORE_BAN.get()
				+ ", Score " + MIN_SUSPICION_SCORE_TO_BAN.get()
				+ ", Hidden-Rate " + MIN_HIDDEN_ORE_RATIO_PERCENT_TO_BAN.get() + "%.");
			lines.add("[TorvaVex] Beobachtet seit " + formatDuration(snapshot.activeMillis)
				+ ", Verdachtsdauer " + formatDuration(snapshot.suspicionMillis) + ".");
			if (snapshot.recentEvidence.isEmpty()) {
				lines.add("[TorvaVex] Keine konkreten Hidden-Ore-Treffer in der aktuellen Session.");
			} else {
				lines.add("[TorvaVex] Letzte Belege:");
				lines.addAll(snapshot.recentEvidence);
			}
			return lines;
		}
	}

	/**
	 * The evidence list is a copy taken in snapshot(), so callers cannot change the stats through
	 * it.
	 */
	private record MiningSnapshot(String playerName, int totalBreaks, int oreBreaks, int hiddenOreBreaks, int suspicionScore, int oreRatioPercent, int hiddenOreRatioPercent, long activeMillis, long suspicionMillis, List<String> recentEvidence) {
	}

	// A block counts as exposed if any neighbour does not fully occlude it.
	private static boolean isExposed(Level level, BlockPos pos) {
		// All six faces are checked. Air or any other block that fails either occlusion test makes
		// the ore exposed, and so not suspicious.
		for (Direction direction : Direction.values()) {
			BlockPos neighbourPos = pos.relative(direction);
			BlockState neighbourState = level.getBlockState(neighbourPos);
			// Both tests must pass for a neighbour to count as covering the face.
			if (!neighbourState.canOcclude() || !neighbourState.isSolidRender(level, neighbourPos)) {
				return true;
			}
		}
		return false;
	}
}
