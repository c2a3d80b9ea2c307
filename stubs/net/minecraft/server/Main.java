// Stand-in for the dedicated server's start, not Minecraft's own: starts the stand-in server and feeds it console
// lines from standard input until its end or "stop".
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main {
	private Main() {
	}

	public static void main(String[] args) throws IOException {
		// The mod's log lines, its evidence among them, go to the console beside everything else, even under mvn -q,
		// which lowers the same logger's level.
		System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
		System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
		System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
		MinecraftServer server = MinecraftServer.start(System.out);
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
			if (!line.isBlank()) {
				server.runConsoleLine(line);
			}
		}
	}
}
