// Stand-in for Bukkit's ServicesManager (not shipped): one provider a service.
package org.bukkit.plugin;

public interface ServicesManager {
	void register(Class service, Object provider);

	RegisteredServiceProvider getRegistration(Class service);
}
