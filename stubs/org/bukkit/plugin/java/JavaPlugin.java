// Stand-in for Bukkit's JavaPlugin (not shipped): the server hands it itself through init.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginLoader;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private PluginLoader loader;

	public final void init(Server server, PluginLoader loader) {
		this.server = server;
		this.loader = loader;
	}

	public Server getServer() {
		return this.server;
	}

	public PluginLoader getPluginLoader() {
		return this.loader;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		return false;
	}
}
