// Stand-in for Mojang brigadier's ArgumentBuilder, not the type itself: a node of the command tree with its
// requirement, children and command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
	private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
	private Predicate<S> requirement = source -> true;
	private Command<S> command;

	protected abstract T getThis();

	/** Takes one word of the input into the arguments, or returns false when this node does not match it. */
	public abstract boolean accept(String word, Map<String, Object> parsedArguments) throws CommandSyntaxException;

	public T requires(Predicate<S> requirement) {
		this.requirement = requirement;
		return getThis();
	}

	public T then(ArgumentBuilder<S, ?> argument) {
		this.arguments.add(argument);
		return getThis();
	}

	public T executes(Command<S> command) {
		this.command = command;
		return getThis();
	}

	public List<ArgumentBuilder<S, ?>> getArguments() {
		return this.arguments;
	}

	public Predicate<S> getRequirement() {
		return this.requirement;
	}

	public Command<S> getCommand() {
		return this.command;
	}
}
