// Stand-in for Mojang brigadier's CommandDispatcher, not the type itself: holds the registered command trees and
// runs a command line for a source, word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
	private final List<ArgumentBuilder<S>> roots = new ArrayList<>();

	public ArgumentBuilder<S> register(ArgumentBuilder<S> command) {
		this.roots.add(command);
		return command;
	}

	/** A node whose requirement the source does not meet is not seen, so a refused command reads as unknown. */
	public int execute(String input, S source) throws CommandSyntaxException {
		Map<String, Object> arguments = new HashMap<>();
		List<ArgumentBuilder<S>> candidates = this.roots;
		ArgumentBuilder<S> node = null;
		for (String word : input.trim().split("\\s+")) {
			node = null;
			for (ArgumentBuilder<S> candidate : candidates) {
				if (candidate.getRequirement().test(source) && candidate.accept(word, arguments)) {
					node = candidate;
					break;
				}
			}
			if (node == null) {
				throw new CommandSyntaxException("Unknown or incomplete command: " + input);
			}
			candidates = node.getArguments();
		}
		if (node.getCommand() == null) {
			throw new CommandSyntaxException("Unknown or incomplete command: " + input);
		}
		return node.getCommand().run(new CommandContext<>(source, arguments));
	}
}
