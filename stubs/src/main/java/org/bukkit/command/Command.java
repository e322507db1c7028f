/*
 * Stand-in for the Bukkit API's Command: only its name, which RapSheets reads.
 */
package org.bukkit.command;

public class Command {

	private final String strName;

	public Command(String strName) {
		this.strName = strName;
	}

	public String getName() {
		return strName;
	}

}
