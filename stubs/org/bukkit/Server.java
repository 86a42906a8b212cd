// Stand-in for Bukkit's Server interface (not shipped); standin.StandInServer implements it.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public interface Server {
	PluginManager getPluginManager();

	ServicesManager getServicesManager();

	int broadcastMessage(String message);

	Player[] getOnlinePlayers();
}
