/*
 * Runs one yes/no poll at a time through the vote and mcvote commands. onCommand dispatches on the
 * first argument: cast opens a poll and clears the tallies and voter list, yes and no add one vote
 * per name, time schedules a CloseVote task on a java.util.Timer, and close runs that task at
 * once. CloseVote clears the active flag, stops the timer and broadcasts the result from the yes
 * and no counts. All of this state lives in the plugin's fields, which the timer thread also
 * writes when a timed close fires.
 */
package me.obrefen.MCVote;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class MCVote extends JavaPlugin {
	Logger log = Logger.getLogger("Minecraft");
	/**
	 * True from a successful cast until CloseVote runs; every yes, no, close and time branch
	 * checks it first.
	 */
	boolean voteActive = false;
	/**
	 * Set only once a CloseVote is scheduled; close and onDisable use it to decide whether the
	 * timer needs cancelling.
	 */
	boolean timerStarted = false;
	Timer timer;
	boolean hasVoted;
	String voteStatus = "";
	/**
	 * Names from toName of everyone who voted in the current poll, so a second yes or no from the
	 * same name is refused; cleared on each cast.
	 */
	ArrayList<String> voters = new ArrayList<String>();
	int yes = 0;
	int no = 0;
	String fraction;
	String vote = "";
	String voteText;
	int online;
	int amount_vote;
	int waittime;
	private Vault vault = null;
	/**
	 * Filled by setupPermissions when a permission service is registered; hasPermission falls back
	 * to the sender's own check while it is null.
	 */
	public static Permission permission = null;

	public void onEnable() {
		Plugin plugin = getServer().getPluginManager().getPlugin("Vault");
		// Vault must be present before anything else; if it is missing the plugin disables itself
		// and no permission lookup happens.
		if (plugin != null & plugin instanceof Vault) {
			this.vault = ((Vault) plugin);
			this.log.info("MCVote by PluginAuthor started (And Vault Found!)");
			setupPermissions();
		} else {
			this.log.warning("MCVote -- Needed Vault plugin NOT found. Please download this plugin. Link on BukkitDev page for MCVote. MCVote will now be disabled.");
			getPluginLoader().disablePlugin(this);
		}
	}

	public void onDisable() {
		if (this.timerStarted) {
			this.timer.cancel();
			this.timerStarted = false;
		}
		this.log.info("MCVote disabled!");
	}

	/**
	 * Voters are keyed by this name: a player's display name with colour codes removed, or
	 * "*Console*" for any non-player sender, so every console sender shares one vote.
	 */
	public String toName(CommandSender sender) {
		if ((sender instanceof Player)) {
			String name = ((Player) sender).getDisplayName();
			return ChatColor.stripColor(name);
		}
		return "*Console*";
	}

	/**
	 * Stores the registered Permission provider in the static field and reports whether one was
	 * found.
	 */
	private Boolean setupPermissions() {
		RegisteredServiceProvider<Permission> permissionProvider = getServer()
				.getServicesManager().getRegistration(Permission.class);
		if (permissionProvider != null) {
			permission = permissionProvider.getProvider();
		}
		if (permission != null) {
			return true;
		}
		return false;
	}

	// Without a registered permission service, the server's own permission check answers.
	private boolean hasPermission(CommandSender sender, String node) {
		if (permission == null) {
			return sender.hasPermission(node);
		}
		return permission.has(sender, node);
	}

	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		// Both command names share the handler; any other command name falls through to return
		// false, which makes Bukkit show the command's usage.
		if ((cmd.getName().equalsIgnoreCase("vote"))
				|| (cmd.getName().equalsIgnoreCase("mcvote"))) {
			if (args.length == 0) {
				infoOnVote(sender);
				return true;
			}
			if (args.length > 0) {
				if ((args[0].equalsIgnoreCase("cast"))
						|| (args[0].equalsIgnoreCase("call"))
						|| (args[0].equalsIgnoreCase("create"))) {
					// Operators pass every permission check in this method without a node lookup.
					if ((sender.isOp())
							|| (hasPermission(sender, "mcvote.cast"))) {
						if (this.voteActive) {
							sender.sendMessage(ChatColor.RED
									+ "There is already an active vote.");
							return true;
						}
						if (args.length == 1) {
							sender.sendMessage(ChatColor.RED
									+ "You did not supply a vote.");
							return true;
						}
						this.voteText = "";
						// Joins every word after the subcommand with a trailing space, so "/vote
						// cast restart now" gives "restart now ".
						for (int i = 1; i < args.length; i++) {
							this.voteText = (this.voteText + args[i] + " ");
						}
						this.vote = this.voteText;
						this.voteActive = true;
						this.yes = 0;
						this.no = 0;
						this.voters.clear();
						// A timed close leaves timerStarted true because CloseVote does not reset
						// it, so clearing it here lets time be used again for the new poll.
						this.timerStarted = false;
						getServer().broadcastMessage(
								ChatColor.AQUA + "Vote: " + ChatColor.WHITE
										+ this.vote);
						getServer().broadcastMessage(
								ChatColor.AQUA + "Vote Options: yes, no");
					} else {
						sender.sendMessage(ChatColor.RED
								+ "You don't have permission.");
						return true;
					}
				} else if (args[0].equalsIgnoreCase("close")) {
					if ((sender.isOp())
							|| (hasPermission(sender, "mcvote.cast"))) {
						if (this.voteActive) {
							if (this.timerStarted) {
								this.timer.cancel();
								this.timerStarted = false;
							}
							// Runs the close on the command thread instead of the timer, so the
							// result is broadcast immediately.
							new CloseVote().run();
						} else {
							sender.sendMessage(ChatColor.RED
									+ "No active vote!");
							return true;
						}
					} else {
						sender.sendMessage(ChatColor.RED
								+ "You don't have permission.");
						return true;
					}
				} else if (args[0].equalsIgnoreCase("time")) {
					if ((sender.isOp())
							|| (hasPermission(sender, "mcvote.cast"))) {
						if (this.voteActive) {
							if (!this.timerStarted) {
								if (args.length < 2) {
									sender.sendMessage(ChatColor.RED
											+ "Supply a time in minutes");
									return true;
								}
								// A fresh Timer each time, because a cancelled Timer cannot
								// schedule again and CloseVote cancels the one it ran on.
								this.timer = new Timer();
								try {
									this.waittime = Integer.parseInt(args[1]);
									// Minutes become milliseconds: 5 gives 5 * 1000 * 60 = 300000
									// ms before CloseVote fires.
									this.timer.schedule(new CloseVote(),
											this.waittime * 1000L * 60);
								} catch (IllegalArgumentException e) {
									// Not a number, or a negative one: the unused timer is stopped.
									this.timer.cancel();
									sender.sendMessage(ChatColor.RED
											+ "Supply a time in minutes");
									return true;
								}
								this.timerStarted = true;
								sender.sendMessage(ChatColor.AQUA
										+ "Vote end scheduled for: "
										+ this.waittime + "m");
							} else {
								sender.sendMessage(ChatColor.RED
										+ "Timed vote already active!");
								return true;
							}
						} else {
							sender.sendMessage(ChatColor.RED
									+ "No active vote!");
							return true;
						}
					} else {
						sender.sendMessage(ChatColor.RED
								+ "You don't have permission.");
						return true;
					}
				} else if (args[0].equalsIgnoreCase("yes")) {
					if ((sender.isOp())
							|| (hasPermission(sender, "mcvote.vote"))) {
						if (this.voteActive) {
							// Recomputed for each command, since the field is shared across all
							// senders.
							this.hasVoted = false;
							if (this.voters.contains(toName(sender)))
								this.hasVoted = true;
							if (!this.hasVoted) {
								this.yes += 1;
								this.voters.add(toName(sender));
								getServer().broadcastMessage(
										ChatColor.AQUA + toName(sender)
												+ " has voted yes.");
							} else {
								sender.sendMessage(ChatColor.RED
										+ "You have already voted!");
								return true;
							}
						} else {
							sender.sendMessage(ChatColor.RED
									+ "There's no active vote!");
							return true;
						}
					} else {
						sender.sendMessage(ChatColor.RED
								+ "You don't have permission.");
						return true;
					}
				} else if (args[0].equalsIgnoreCase("no")) {
					if ((sender.isOp())
							|| (hasPermission(sender, "mcvote.vote"))) {
						if (this.voteActive) {
							this.hasVoted = false;
							// Same one-vote-per-name check as the yes branch, so a name that voted
							// yes cannot also vote no.
							if (this.voters.contains(toName(sender)))
								this.hasVoted = true;
							if (!this.hasVoted) {
								this.no += 1;
								this.voters.add(toName(sender));
								getServer().broadcastMessage(
										ChatColor.AQUA + toName(sender)
												+ " has voted no.");
							} else {
								sender.sendMessage(ChatColor.RED
										+ "You have already voted!");
								return true;
							}
						} else {
							sender.sendMessage(ChatColor.RED
									+ "There's no active vote!");
							return true;
						}
					} else {
						sender.sendMessage(ChatColor.RED
								+ "You don't have permission.");
						return true;
					}
				} else if (args[0].equalsIgnoreCase("info")) {
					infoOnVote(sender);
				} else if (args[0].equalsIgnoreCase("help")) {
					voteHelp(sender);
				} else {
					sender.sendMessage(ChatColor.RED + "Unkown vote command.");
					return true;
				}

				// Every recognised subcommand that did not return earlier ends here; nothing
				// inside the vote branch returns false.
				return true;
			}
		}
		return false;
	}

	/**
	 * Used both for a bare /vote and for /vote info; shows the stored text of the poll, including
	 * its trailing space.
	 */
	public void infoOnVote(CommandSender sender) {
		if (this.voteActive) {
			sender.sendMessage(ChatColor.BLUE + "Current Vote: "
					+ ChatColor.WHITE + this.vote);
		} else {
			sender.sendMessage(ChatColor.BLUE
					+ "No active vote. Say /vote help for more info.");
		}
	}

	public void voteHelp(CommandSender sender) {
		sender.sendMessage(ChatColor.AQUA + "Vote Help:");
		sender.sendMessage("/vote info - Shows the current vote.");
		sender.sendMessage("/vote <yes|no> - Cast your vote, only when a vote is active.");
		sender.sendMessage(ChatColor.AQUA + "Vote admin help:");
		sender.sendMessage("/vote cast <vote> - Cast a vote. Aliases: call, create");
		sender.sendMessage("/vote close - Close the vote. Will stop the timer if started.");
		sender.sendMessage("/vote time <number> - Set the vote time to a number (In minutes)");
	}

	// Ends the current vote and broadcasts the result.
	class CloseVote extends TimerTask {
		/**
		 * Called either by the Timer on its own thread or directly from close; it does not reset
		 * yes, no or voters, which cast clears for the next poll.
		 */
		public void run() {
			MCVote.this.voteActive = false;
			MCVote.this.vote = "";
			// Ends the timer's thread once the vote is closed.
			if (MCVote.this.timer != null) {
				MCVote.this.timer.cancel();
			}

			// Exactly one branch applies. For 3 yes and 1 no, amount_vote is 4 and the message
			// reads "Vote passed - 3/4 players voted for this".
			if (MCVote.this.yes > MCVote.this.no) {
				MCVote.this.amount_vote = (MCVote.this.yes + MCVote.this.no);
				MCVote.this.fraction = MCVote.this.yes + "/"
						+ MCVote.this.amount_vote;
				MCVote.this.voteStatus = ("Vote passed - " + MCVote.this.fraction + " players voted for this");
			} else if (MCVote.this.yes == MCVote.this.no) {
				MCVote.this.amount_vote = (MCVote.this.yes + MCVote.this.no);
				// With no votes at all, 0 equals 0, so an empty poll reports "Vote Tied! - 0
				// players voted."
				MCVote.this.voteStatus = ("Vote Tied! - " + MCVote.this.amount_vote + " players voted.");
			} else if (MCVote.this.yes < MCVote.this.no) {
				MCVote.this.amount_vote = (MCVote.this.yes + MCVote.this.no);
				// As above, the fraction shows the yes count. For example, 1 yes and 3 no gives "1/4".
				MCVote.this.fraction = MCVote.this.yes + "/"
						+ MCVote.this.amount_vote;
				MCVote.this.voteStatus = ("Vote not passed - " + MCVote.this.fraction + " players voted for this");
			}

			MCVote.this.online = MCVote.this.getServer().getOnlinePlayers().length;
			// Broadcast to all players; voteStatus holds the text from this run, since one of the
			// three branches always sets it.
			MCVote.this.getServer().broadcastMessage(
					ChatColor.AQUA + "Vote: " + ChatColor.WHITE
							+ MCVote.this.voteStatus);
		}
	}
}
