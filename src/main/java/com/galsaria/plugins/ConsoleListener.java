package com.galsaria.plugins;

/**
 * Receives each line entered in the ScriptConsole, split on whitespace: args[0] is the command.
 */
public class ConsoleListener {
	public void onProcessCommand(String[] args) {
	}
}
