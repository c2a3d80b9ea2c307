/*
 * Runs the auto-ban mod end to end: each test writes console lines to one shared server, then
 * checks the printed text, the mod's files under config and the world's blocks. The server starts
 * once, in the static initializer, after old mod files are cleared and a config with a threshold
 * of 5 and 3-day bans is written. Because tests share the server, its players and its files, each
 * test uses its own player names and x column.
 */
package com.torvavex.autoban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Drives the mod through the stand-in server's console, which starts once for the whole run. */
class TorvaVexAutoBanModTest {
	private static final Path CONFIG = Path.of("config");
	private static final ByteArrayOutputStream CONSOLE = new ByteArrayOutputStream();
	/**
	 * CONFIG and CONSOLE are declared above this line because static fields initialize in text
	 * order and start uses both; declared below it, they would still be null here.
	 */
	private static final MinecraftServer SERVER = start();

	private static MinecraftServer start() {
		try {
			// Deletes what an earlier run left, so NotifyMe is new to the notify list and the
			// pending file starts with this run's report.
			for (String file : List.of("notifyplayers.txt", "pending.tsv", "evidence.tsv")) {
				Files.deleteIfExists(CONFIG.resolve("torvavex-autoban-" + file));
			}
			Files.createDirectories(Path.of("world", "serverconfig"));
			Files.writeString(Path.of("world", "serverconfig", "torvavex-autoban.toml"), "[autoBan]\nsuspiciousBreakThreshold = 5\nbanDurationDays = 3\n");
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		return MinecraftServer.start(new PrintStream(CONSOLE, true, StandardCharsets.UTF_8));
	}

	/**
	 * Synchronized because every test shares one buffer; it is reset first, so the returned text
	 * covers only these lines.
	 */
	private static synchronized String run(String... lines) {
		CONSOLE.reset();
		for (String line : lines) {
			SERVER.runConsoleLine(line);
		}
		return CONSOLE.toString(StandardCharsets.UTF_8);
	}

	/** Breaks count stone blocks at x, y = 0 .. count - 1. */
	private static void breakStone(String player, int x, int count) {
		// Positions never set read as stone, so each break counts one plain block, from y 0
		// upward.
		for (int y = 0; y < count; y++) {
			run("break " + player + " " + x + " " + y + " 0");
		}
	}

	/** Sets each ore at x, y = 100, 102, ... with stone all around, and breaks it. */
	private static String breakHiddenOres(String player, int x, String... ores) {
		StringBuilder output = new StringBuilder();
		for (int i = 0; i < ores.length; i++) {
			// Ores sit two apart so each one touches only stone: after the ore at y 100 becomes
			// air, the ore at y 102 still has stone at 101 and 103.
			output.append(run("setblock " + x + " " + (100 + 2 * i) + " 0 minecraft:" + ores[i], "break " + player + " " + x + " " + (100 + 2 * i) + " 0"));
		}
		return output.toString();
	}

	private static List<String> evidenceLines() throws IOException {
		Path file = CONFIG.resolve("torvavex-autoban-evidence.tsv");
		return Files.exists(file) ? Files.readAllLines(file) : List.of();
	}

	@Test
	void loadsWithItsCommandsAndTheServerConfig() {
		// A bare notifyplayer has no command on its last node, so it reads as unknown.
		String output = run("join Loader", "break Loader 0 0 0", "xraystats Loader", "xrayclear Loader", "notifyplayer");
		assertTrue(output.contains("[TorvaVex] Auto-Ban erst ab: Hidden-Ores 5, Blocks 80, Score 10, Hidden-Rate 8%."), output);
		assertTrue(output.contains("[TorvaVex] Session-Daten fuer Loader geloescht."), output);
		assertTrue(output.contains("Unknown or incomplete command: notifyplayer"), output);
	}

	@Test
	void notifyPlayerRegistersLowerCasedAndTellsTheOnlinePlayer() throws IOException {
		run("join NotifyMe");
		String output = run("notifyplayer NotifyMe");
		assertTrue(output.contains("-> NotifyMe: [TorvaVex] Du bekommst jetzt X-Ray-Verdachtsmeldungen"), output);
		assertTrue(output.contains("[TorvaVex] NotifyMe bekommt jetzt X-Ray-Verdachtsmeldungen."), output);
		assertTrue(Files.readAllLines(CONFIG.resolve("torvavex-autoban-notifyplayers.txt")).contains("notifyme"));
		assertTrue(run("notifyplayer NOTIFYME").contains("[TorvaVex] NOTIFYME steht bereits auf der Benachrichtigungsliste."));
	}

	@Test
	void staffCommandsNeedPermissionLevelTwo() {
		run("join Plain", "join Moderator op");
		// Plain joined at level 0, so the requirement hides the command and the refusal reads as
		// an unknown command rather than a permission error.
		assertTrue(run("as Plain /xraystats Plain").contains("-> Plain: Unknown or incomplete command"));
		assertTrue(run("as Moderator /xraystats Plain").contains("-> Moderator: [TorvaVex] Keine Session-Daten fuer Plain gefunden."));
	}

	@Test
	void onlyHiddenOresAreReported() throws IOException {
		run("join Digger", "join WatchLive", "notifyplayer WatchLive");
		int evidenceBefore = evidenceLines().size();
		String output = breakHiddenOres("Digger", 200, "iron_ore");
		assertTrue(output.contains("-> WatchLive: [TorvaVex] Verdacht: Digger | Hidden-Ores: 1/5 | Score: 1/10 | Blocks: 1/80"), output);
		assertTrue(output.contains("-> Digger: [TorvaVex] Verdaechtiges Mining erkannt (1/5)."), output);
		assertEquals(evidenceBefore + 1, evidenceLines().size());

		// The diamond has air above it and so is exposed, and the block at 201 0 0 is stone, not
		// ore, so neither break may add a report or an evidence line.
		String exposed = run("setblock 201 50 0 minecraft:diamond_ore", "setblock 201 51 0 minecraft:air", "break Digger 201 50 0", "break Digger 201 0 0");
		assertFalse(exposed.contains("Verdacht"), exposed);
		assertEquals(evidenceBefore + 1, evidenceLines().size());
	}

	@Test
	void reportsForOfflineStaffWaitUntilTheyJoin() throws IOException {
		run("notifyplayer WatchAway", "join Sneaky");
		breakHiddenOres("Sneaky", 300, "gold_ore");
		// The name was stored lower-cased, and WatchAway was offline, so the report waits in the
		// queue under watchaway.
		assertTrue(Files.readString(CONFIG.resolve("torvavex-autoban-pending.tsv")).startsWith("watchaway\t"));

		String firstJoin = run("join WatchAway");
		assertTrue(firstJoin.contains("-> WatchAway: [TorvaVex] Offene X-Ray-Verdachtsmeldungen: 1"), firstJoin);
		assertTrue(firstJoin.contains("-> WatchAway: [TorvaVex] Verdacht: Sneaky |"), firstJoin);
		// Pending reports are handed out once, so the second join finds none.
		String secondJoin = run("leave WatchAway", "join WatchAway");
		assertTrue(secondJoin.contains("Aktuell gibt es keine offenen Meldungen."), secondJoin);
	}

	@Test
	void xrayStatsShowsTheSessionUntilCleared() {
		run("join Counted");
		breakStone("Counted", 400, 3);
		breakHiddenOres("Counted", 401, "diamond_ore");
		String stats = run("xraystats counted");
		// 3 stone plus 1 diamond gives 4 blocks, with 1 ore and 1 hidden ore, each 25%, and the
		// diamond alone scores 2.
		assertTrue(stats.contains("[TorvaVex] Stats fuer Counted: Blocks=4, Ores=1 (25%), Hidden-Ores=1 (25%), Score=2."), stats);
		assertTrue(stats.contains("[TorvaVex] Letzte Belege:\n[TorvaVex] Verdacht: Counted |"), stats);
		assertTrue(run("xraystats Nobody").contains("[TorvaVex] Keine Session-Daten fuer Nobody gefunden."));
		run("xrayclear Counted");
		assertTrue(run("xraystats Counted").contains("Keine Session-Daten fuer Counted"));
	}

	@Test
	void meetingEveryThresholdBansForTheConfiguredDays() {
		run("join Cheater", "join Witness");
		// 92 stone plus 8 ores gives 100 blocks. Six iron at 1 point and two diamonds at 2 give a
		// score of 10, and 8 hidden of 100 is 8%. Only the eighth ore meets every limit: after the
		// seventh there are 99 blocks, a score of 8 and 7%.
		breakStone("Cheater", 500, 92);
		String output = breakHiddenOres("Cheater", 500, "iron_ore", "iron_ore", "iron_ore", "iron_ore", "iron_ore", "iron_ore", "diamond_ore", "diamond_ore");
		assertTrue(output.contains("-> Witness: Cheater was automatically banned by TorvaVex for 3 days."), output);
		assertTrue(output.contains("Cheater lost connection: You were banned by TorvaVex for 3 days."), output);
		// The eighth ore at y 114 remains because the ban cancels its break, while the seventh, at
		// y 112, became air.
		assertEquals(Blocks.DIAMOND_ORE, SERVER.overworld().getBlockState(new BlockPos(500, 114, 0)).getBlock());
		assertEquals(Blocks.AIR, SERVER.overworld().getBlockState(new BlockPos(500, 112, 0)).getBlock());
		assertNull(SERVER.getPlayerList().getPlayerByName("Cheater"));
		String rejoin = run("join Cheater");
		assertTrue(rejoin.contains("Cheater was refused") && rejoin.contains("(8 suspicious breaks, score 10, hidden rate 8%)"), rejoin);

		run("pardon Cheater", "join Cheater");
		String afterPardon = breakHiddenOres("Cheater", 502, "iron_ore");
		assertFalse(afterPardon.contains("banned"), afterPardon);
	}

	@Test
	void aHiddenRateUnderTheMinimumDoesNotBan() {
		run("join Careful");
		breakStone("Careful", 600, 83);
		String output = breakHiddenOres("Careful", 600, "iron_ore", "iron_ore", "iron_ore", "iron_ore", "diamond_ore", "diamond_ore", "diamond_ore");
		// 83 stone plus 7 ores gives 90 blocks, a score of 4 + 6 = 10 and 7 hidden ores, but 7 of
		// 90 is 7.7%, shown as 7%, which is under 8%.
		assertTrue(output.contains("Hidden-Ores: 7/5 | Score: 10/10 | Blocks: 90/80 | Hidden-Rate: 7%/8%"), output);
		assertFalse(output.contains("banned"), output);
		assertNotNull(SERVER.getPlayerList().getPlayerByName("Careful"));
	}
}
