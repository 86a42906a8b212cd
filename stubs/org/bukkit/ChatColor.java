// Stand-in for Bukkit's ChatColor (not shipped): the colours MCVote uses, and stripColor.
package org.bukkit;

public enum ChatColor {
	AQUA('b'), BLUE('9'), RED('c'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00a7" + this.code;
	}

	/**
	 * Null input throws here, unlike Bukkit, which returns null.
	 */
	public static String stripColor(String text) {
		return text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
	}
}
