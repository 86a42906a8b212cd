// Stand-in for a Bukkit server (not shipped): enables the stand-in Vault and the plug-in that
// plugin.yml names, reads commands ("alice: vote yes" for the player alice, others for the
// console, "op NAME", "stop") and prints what players are sent, colour codes stripped.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.Vault;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, ServicesManager,
		PluginLoader {
	private final PrintStream out;
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	private final Set<Plugin> enabled = new LinkedHashSet<Plugin>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final Map<String, Object> permissionDefaults = new HashMap<String, Object>();
	/**
	 * One provider per service here: registering again replaces the old one, whereas Bukkit keeps
	 * several providers and ranks them by priority.
	 */
	private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<Class<?>, RegisteredServiceProvider<?>>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Set<String> ops = new HashSet<String>();
	private final CommandSender console = new Console(null);

	public StandInServer(PrintStream out) {
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(System.out);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			server.type(line);
		}
		server.stop();
		System.exit(0);
	}

	public void start() throws Exception {
		enable("Vault", new Vault());
		load();
	}

	public void enable(String name, JavaPlugin plugin) {
		this.plugins.put(name, plugin);
		plugin.init(this, this);
		this.enabled.add(plugin);
		plugin.onEnable();
	}

	public void load() throws Exception {
		Map<String, Object> description = new Yaml().load(getClass()
				.getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName(
				(String) description.get("main")).newInstance();
		for (Object command : ((Map) description.get("commands")).keySet()) {
			this.commands.put((String) command, plugin);
		}
		Map<String, Map> permissions = (Map<String, Map>) description.get("permissions");
		for (String permission : permissions.keySet()) {
			this.permissionDefaults.put(permission, permissions.get(permission).get("default"));
		}
		enable((String) description.get("name"), plugin);
	}

	public void type(String line) {
		CommandSender sender = this.console;
		Matcher typed = Pattern.compile("(\\S+): (.*)").matcher(line);
		if (typed.matches()) {
			if (!this.players.containsKey(typed.group(1))) {
				this.players.put(typed.group(1), new Gamer(typed.group(1)));
			}
			sender = this.players.get(typed.group(1));
			line = typed.group(2);
		}
		String[] words = line.trim().replaceFirst("^/", "").split(" +");
		if (sender == this.console && words[0].equals("op") && words.length == 2) {
			this.ops.add(words[1]);
			return;
		}
		String name = words[0].toLowerCase();
		JavaPlugin plugin = this.commands.get(name);
		if (!this.enabled.contains(plugin)) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			plugin.onCommand(sender, new Command(name) {
			}, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (Exception e) {
			sender.sendMessage(ChatColor.RED
					+ "An internal error occurred while attempting to perform this command");
		}
	}

	public void stop() {
		for (Plugin plugin : new ArrayList<Plugin>(this.enabled)) {
			disablePlugin(plugin);
		}
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public ServicesManager getServicesManager() {
		return this;
	}

	public int broadcastMessage(String message) {
		this.out.println(ChatColor.stripColor(message));
		return this.players.size();
	}

	public Player[] getOnlinePlayers() {
		return this.players.values().toArray(new Player[0]);
	}

	public Plugin getPlugin(String name) {
		return this.plugins.get(name);
	}

	public void disablePlugin(Plugin plugin) {
		if (this.enabled.remove(plugin)) {
			((JavaPlugin) plugin).onDisable();
		}
	}

	public <T> void register(Class<T> service, T provider) {
		this.services.put(service, new RegisteredServiceProvider<T>(provider));
	}

	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) this.services.get(service);
	}

	// The console when name is null, else a player who is an op after "op NAME".
	class Console implements CommandSender {
		final String name;

		Console(String name) {
			this.name = name;
		}

		public void sendMessage(String message) {
			StandInServer.this.out.println(ChatColor.stripColor(this.name == null ? message
					: "[" + this.name + "] " + message));
		}

		public boolean isOp() {
			return this.name == null || StandInServer.this.ops.contains(this.name);
		}

		/**
		 * A permission that plugin.yml does not declare gives false here even for an op, whereas
		 * Bukkit defaults undeclared permissions to op. A "not op" default is never granted here,
		 * whereas Bukkit grants it to players who are not ops.
		 */
		public boolean hasPermission(String permission) {
			Object value = StandInServer.this.permissionDefaults.get(permission);
			return "true".equals(String.valueOf(value)) || isOp() && "op".equals(value);
		}
	}

	class Gamer extends Console implements Player {
		Gamer(String name) {
			super(name);
		}

		public String getDisplayName() {
			return this.name;
		}
	}
}
