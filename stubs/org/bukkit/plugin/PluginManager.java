// Stand-in for Bukkit's PluginManager (not shipped).
package org.bukkit.plugin;

public interface PluginManager {
	Plugin getPlugin(String name);
}
