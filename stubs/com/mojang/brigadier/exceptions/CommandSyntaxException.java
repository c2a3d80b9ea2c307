// Stand-in for Mojang brigadier's CommandSyntaxException, not the type itself: unknown, refused or incomplete input.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
	public CommandSyntaxException(String message) {
		super(message);
	}
}
