/*
 * Stand-in for the Bukkit API's CommandSender: only the members RapSheets calls.
 */
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String strMessage);

	boolean hasPermission(String strPermission);

	String getName();

}
