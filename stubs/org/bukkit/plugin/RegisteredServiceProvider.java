// Stand-in for Bukkit's RegisteredServiceProvider (not shipped).
package org.bukkit.plugin;

public class RegisteredServiceProvider {
	private final Object provider;

	public RegisteredServiceProvider(Object provider) {
		this.provider = provider;
	}

	public Object getProvider() {
		return this.provider;
	}
}
