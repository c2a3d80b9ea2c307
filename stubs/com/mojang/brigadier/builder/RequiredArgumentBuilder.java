// Stand-in for Mojang brigadier's RequiredArgumentBuilder, not the type itself: a node taking a named argument.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
	private final String name;
	private final ArgumentType<T> type;

	public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
		this.name = name;
		this.type = type;
	}

	@Override
	protected RequiredArgumentBuilder<S, T> getThis() {
		return this;
	}

	@Override
	public boolean accept(String word, Map<String, Object> parsedArguments) throws CommandSyntaxException {
		parsedArguments.put(this.name, this.type.parse(word));
		return true;
	}
}
