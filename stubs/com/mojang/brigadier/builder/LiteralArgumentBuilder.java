// Stand-in for Mojang brigadier's LiteralArgumentBuilder, not the type itself: a node matching one fixed word.
package com.mojang.brigadier.builder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
	private final String literal;

	public LiteralArgumentBuilder(String literal) {
		this.literal = literal;
	}

	@Override
	protected LiteralArgumentBuilder<S> getThis() {
		return this;
	}

	@Override
	public boolean accept(String word, Map<String, Object> parsedArguments) {
		return this.literal.equals(word);
	}
}
