// Stand-in for Mojang brigadier's argument builders, not the types themselves: a node of the command tree, either a
// fixed word or a named argument, with its requirement, children and command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ArgumentBuilder<S> {
	private final String name;
	private final ArgumentType<?> type;
	private final List<ArgumentBuilder<S>> arguments = new ArrayList<>();
	private Predicate<S> requirement = source -> true;
	private Command<S> command;

	/** Without a type, the node matches its name as a literal word. */
	public ArgumentBuilder(String name, ArgumentType<?> type) {
		this.name = name;
		this.type = type;
	}

	/** Takes one word of the input into the arguments, or returns false when this node does not match it. */
	public boolean accept(String word, Map<String, Object> parsedArguments) throws CommandSyntaxException {
		if (this.type == null) {
			return this.name.equals(word);
		}
		parsedArguments.put(this.name, this.type.parse(word));
		return true;
	}

	public ArgumentBuilder<S> requires(Predicate<S> requirement) {
		this.requirement = requirement;
		return this;
	}

	public ArgumentBuilder<S> then(ArgumentBuilder<S> argument) {
		this.arguments.add(argument);
		return this;
	}

	public ArgumentBuilder<S> executes(Command<S> command) {
		this.command = command;
		return this;
	}

	public List<ArgumentBuilder<S>> getArguments() {
		return this.arguments;
	}

	public Predicate<S> getRequirement() {
		return this.requirement;
	}

	public Command<S> getCommand() {
		return this.command;
	}
}
