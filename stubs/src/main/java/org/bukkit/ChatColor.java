/*
 * Stand-in for the Bukkit API's ChatColor: the colours RapSheets uses and the & code translation.
 */
package org.bukkit;

public enum ChatColor {

	GREEN('a'), RED('c'), YELLOW('e');

	public static final char COLOR_CHAR = '\u00A7';

	private final char chCode;

	ChatColor(char chCode) {
		this.chCode = chCode;
	}

	@Override
	public String toString() {
		return "" + COLOR_CHAR + chCode;
	}

	// Replaces chAltColorChar with the colour character where a colour or format code follows it
	public static String translateAlternateColorCodes(char chAltColorChar, String strText) {
		return strText.replaceAll("\\Q" + chAltColorChar + "\\E(?=[0-9a-fk-orA-FK-OR])", String.valueOf(COLOR_CHAR));
	}

}
