/*
 * Stand-in for the Bukkit API's ServerCommandEvent: fired with a console line, no slash, before
 * the command runs.
 */
package org.bukkit.event.server;

import org.bukkit.command.CommandSender;

public class ServerCommandEvent {

	private final CommandSender sender;
	private final String strCommand;

	public ServerCommandEvent(CommandSender sender, String strCommand) {
		this.sender = sender;
		this.strCommand = strCommand;
	}

	public CommandSender getSender() {
		return sender;
	}

	public String getCommand() {
		return strCommand;
	}

}
