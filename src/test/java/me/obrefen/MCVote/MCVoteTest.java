package me.obrefen.MCVote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.milkbowl.vault.Vault;

import org.junit.Test;

import standin.StandInServer;

// Loads MCVote as the stand-in server's start does, types commands and reads what it prints.
public class MCVoteTest {
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final StandInServer server = new StandInServer(new PrintStream(output, true));

	/**
	 * Resetting first makes the result hold only these lines' output; changing line separators to
	 * \n keeps the expected strings the same on any OS.
	 */
	private String type(String... lines) {
		this.output.reset();
		for (String line : lines) {
			this.server.type(line);
		}
		return this.output.toString().replace(System.lineSeparator(), "\n");
	}

	@Test
	public void disablesItselfWithoutVault() throws Exception {
		// Without Vault the plug-in leaves the enabled set during its own onEnable, since enable()
		// adds it before calling onEnable; so type() answers with the server's own unknown-command
		// text.
		this.server.load();
		assertEquals("Unknown command. Type \"/help\" for help.\n", type("vote info"));
	}

	@Test
	public void infoAndHelp() throws Exception {
		this.server.start();
		String none = "No active vote. Say /vote help for more info.\n";
		// Bare "vote", "vote info" and the "mcvote" name all give the same reply; alice's copy is
		// prefixed "[alice] " by the player's sendMessage.
		assertEquals(none + none + "[alice] " + none, type("vote", "vote info", "alice: mcvote info"));
		type("vote cast Rain?");
		assertEquals("Current Vote: Rain? \n[alice] Current Vote: Rain? \n", type("vote", "alice: mcvote info"));
		assertTrue(type("vote help").startsWith("Vote Help:\n/vote info - Shows the current vote.\n"));
		assertEquals("Unkown vote command.\n", type("vote maybe"));
	}

	@Test
	public void castNeedsPermissionTextAndNoActiveVote() throws Exception {
		// Vault without a permission service: the server's own permission check answers.
		MCVote.permission = null;
		// This Vault registers no Permission, so getRegistration(Permission.class) gives null.
		this.server.enable("Vault", new Vault() {
			public void onEnable() {
			}
		});
		this.server.load();
		assertEquals("[alice] You don't have permission.\n[admin] You did not supply a vote.\n"
				+ "Vote: Build a new spawn? \nVote Options: yes, no\n[admin] There is already an active vote.\n",
				type("alice: vote cast Rain?", "op admin", "admin: vote cast",
						"admin: vote call Build a new spawn?", "admin: vote create Rain?"));
	}

	@Test
	public void oneBallotPerStrippedName() throws Exception {
		this.server.start();
		type("vote cast Rain?");
		assertEquals("alice has voted yes.\n[alice] You have already voted!\n*Console* has voted no.\n"
				+ "Vote: Vote Tied! - 2 players voted.\n"
				+ "[bob] There's no active vote!\n",
				type("alice: vote yes", "\u00a7calice: vote no", "vote no", "vote close",
						"bob: vote no"));
	}

	@Test
	public void closeShowsYesOverAllVotes() throws Exception {
		this.server.start();
		assertEquals("No active vote!\n", type("vote close"));
		// 2 yes of 3 passes, 1 of 4 fails, and 0 ballots counts as a tie.
		type("vote cast A", "alice: vote yes", "bob: vote yes", "carol: vote no");
		assertEquals("Vote: Vote passed - 2/3 players voted for this\n", type("vote close"));
		type("vote cast B", "alice: vote yes", "bob: vote no", "carol: vote no", "dave: vote no");
		assertEquals("Vote: Vote not passed - 1/4 players voted for this\n", type("vote close"));
		type("vote cast C");
		assertEquals("Vote: Vote Tied! - 0 players voted.\n", type("vote close"));
	}

	@Test
	public void timeClosesTheVoteThroughTheTimer() throws Exception {
		this.server.start();
		assertEquals("No active vote!\n", type("vote time 1"));
		type("vote cast A");
		assertEquals("Supply a time in minutes\nSupply a time in minutes\nVote end scheduled for: 5m\n"
				+ "Timed vote already active!\n", type("vote time", "vote time five", "vote time 5", "vote time 1"));
		// "vote time 0" ends the vote from a timer thread, so the buffer is polled every 100 ms,
		// at most 50 times (about 5 s), rather than read at once.
		type("vote close", "vote cast B", "alice: vote yes", "vote time 0");
		for (int i = 0; i < 50 && !this.output.toString().contains("passed"); i++) {
			Thread.sleep(100);
		}
		assertTrue(this.output.toString().contains("Vote: Vote passed - 1/1 players voted for this"));
	}
}
