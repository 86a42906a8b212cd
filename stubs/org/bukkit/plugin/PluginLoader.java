// Stand-in for Bukkit's PluginLoader (not shipped).
package org.bukkit.plugin;

public interface PluginLoader {
	void disablePlugin(Plugin plugin);
}
