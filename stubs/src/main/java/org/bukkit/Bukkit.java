/*
 * Stand-in for the Bukkit API's Bukkit class: only the members RapSheets calls, and setServer for
 * the stand-in server.
 */
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.entity.Player;

public final class Bukkit {

	private static Server server;

	public static void setServer(Server theServer) {
		server = theServer;
	}

	public static Server getServer() {
		return server;
	}

	public static Logger getLogger() {
		return Logger.getLogger("Minecraft");
	}

	// An online player by exact name, else the first whose name starts with it, ignoring case
	public static Player getPlayer(String strName) {
		Player plPrefixMatch = null;
		for (Player p : server.getOnlinePlayers()) {
			if (p.getName().equalsIgnoreCase(strName)) return p;
			if (plPrefixMatch == null && p.getName().toLowerCase().startsWith(strName.toLowerCase())) plPrefixMatch = p;
		}
		return plPrefixMatch;
	}

}
