// Stand-in for Bukkit's ServicesManager (not shipped): one provider a service.
package org.bukkit.plugin;

public interface ServicesManager {
	<T> void register(Class<T> service, T provider);

	<T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
