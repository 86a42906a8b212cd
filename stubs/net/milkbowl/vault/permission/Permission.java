// Stand-in for Vault's Permission (not shipped): with no permissions plug-in, the server's
// own answer, from the permission's default in plugin.yml.
package net.milkbowl.vault.permission;

import org.bukkit.command.CommandSender;

public class Permission {
	public boolean has(CommandSender sender, String permission) {
		return sender.hasPermission(permission);
	}
}
