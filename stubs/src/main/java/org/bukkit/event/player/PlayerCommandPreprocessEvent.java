/*
 * Stand-in for the Bukkit API's PlayerCommandPreprocessEvent: fired with the line a player typed,
 * slash included, before the command runs.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent {

	private final Player player;
	private final String strMessage;

	public PlayerCommandPreprocessEvent(Player player, String strMessage) {
		this.player = player;
		this.strMessage = strMessage;
	}

	public Player getPlayer() {
		return player;
	}

	public String getMessage() {
		return strMessage;
	}

}
