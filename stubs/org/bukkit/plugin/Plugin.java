// Stand-in for Bukkit's Plugin (not shipped).
package org.bukkit.plugin;

public interface Plugin {
}
