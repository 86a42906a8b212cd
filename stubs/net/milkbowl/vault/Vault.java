// Stand-in for the Vault plug-in (not shipped): registers its Permission service.
package net.milkbowl.vault;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
	public void onEnable() {
		getServer().getServicesManager().register(Permission.class,
				new Permission());
	}
}
