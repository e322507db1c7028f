/*
 * Runs the RapSheets plug-in end to end: before each test a new ConsoleServer on an empty
 * temporary folder loads it from the test class path, and the test feeds it console lines through
 * run. Each test then checks the captured console and player output, and reads the SQLite file
 * through db. "join NAME [UUID] [PERMISSION...]" lines bring players online with exactly the
 * permissions listed, "as NAME /cmd" lines run commands as them, and any other line runs as the
 * console, which holds every permission.
 */
package com.JalveTix.RapSheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ConsoleServer;

/**
 * Each test loads the plug-in into the stand-in server on a fresh folder, as the server loads it
 * from plugins/, and drives it through console lines.
 */
public class RapSheetsTest {

	/**
	 * JUnit gives each test a fresh folder, so every test starts with no config and an empty
	 * database, and sheet IDs start again at 1.
	 */
	@Rule
	public TemporaryFolder tmpFolder = new TemporaryFolder();

	ConsoleServer server;
	/**
	 * Matches the folder loadPlugin hands the plug-in, plugins/ plus the name in plugin.yml, so
	 * that name must be RapSheets for these paths to hold.
	 */
	File fileDataFolder;

	@Before
	public void startServer() throws Exception {
		// The constructor also makes this server the static Bukkit server, replacing the previous
		// test's.
		server = new ConsoleServer(tmpFolder.getRoot());
		fileDataFolder = new File(tmpFolder.getRoot(), "plugins/RapSheets");
		// The test class loader finds plugin.yml and config.yml on the class path, so no jar is
		// needed; enabling the plug-in here has already written config.yml and the database before
		// any test body runs.
		server.loadPlugin(getClass().getClassLoader());
	}

	@After
	public void stopServer() {
		// Disables every enabled plug-in through onDisable; the rule deletes the folder only after
		// this, so the plug-in can still close its database.
		server.command("stop");
	}

	// Runs console lines and returns what was printed to the console and to players
	String run(String... strLines) {
		PrintStream psOut = System.out;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// ConsoleServer prints through System.out.println when each message is sent, so swapping
		// the stream captures console and player lines alike.
		System.setOut(new PrintStream(baos, true, StandardCharsets.UTF_8));
		try {
			for (String strLine : strLines) server.command(strLine);
		} finally {
			// Restored in finally so a command that throws does not leave later output redirected.
			System.setOut(psOut);
		}
		return baos.toString(StandardCharsets.UTF_8);
	}

	// The rows of a query on RapSheets.db, one line each, columns split by |
	String db(String strQuery) throws Exception {
		StringBuilder sbRows = new StringBuilder();
		// A separate connection to the file the plug-in writes, closed by try-with-resources after
		// each query.
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + new File(fileDataFolder, "RapSheets.db"))) {
			ResultSet rs = conn.createStatement().executeQuery(strQuery);
			while (rs.next()) {
				// A row of "Steve" and a UUID becomes "Steve|<uuid>"; a NULL column appends
				// "null".
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sbRows.append(i > 1 ? "|" : "").append(rs.getString(i));
				sbRows.append("\n");
			}
		}
		return sbRows.toString();
	}

	@Test
	public void enableWritesConfigAndDatabase() throws Exception {
		assertTrue(new File(fileDataFolder, "config.yml").exists());
		// Ordering by name makes the table list a fixed string.
		assertEquals("Comments\nPlayers\nRapSheets\n", db("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name"));
	}

	@Test
	public void baseCommandShowsTitleOrRefuses() {
		assertTrue(run("rs").contains("RapSheets V1.0 by Example Dev"));
		// An unknown subcommand falls back to the title.
		assertTrue(run("rs nonsense").contains("RapSheets V1.0"));
		// Guest joins with no permissions, so hasPermission refuses the command.
		assertTrue(run("join Guest", "as Guest /rs").contains("[Guest] \u00A7cSorry, you don't have permission for that command"));
	}

	@Test
	public void helpListsCommands() {
		String strOut = run("rs help");
		assertTrue(strOut.contains("RapSheets Help"));
		assertTrue(strOut.contains("/rs delete <rapsheetid>"));
	}

	@Test
	public void createMakesSheetThenAddsToIt() throws Exception {
		String strUUID = "8667ba71-b85a-4004-af54-457a9734eed7";
		// Mod holds both permissions and Admin only notify; Steve's fixed UUID lets the stored
		// value be checked.
		String strOut = run("join Steve " + strUUID, "join Mod rapsheets.use rapsheets.notify", "join Admin rapsheets.notify", "as Mod /rs create ste griefing spawn");
		assertTrue(strOut.contains("[Mod] \u00A7aRap Sheet created for: Steve"));
		assertTrue(strOut.contains("[Admin] \u00A7e[RapSheets] Mod just created a new Rap Sheet on Player Steve"));
		// The creator is not notified of their own action.
		assertFalse(strOut.contains("[Mod] \u00A7e[RapSheets]"));
		assertEquals("Steve|" + strUUID + "\n", db("SELECT playername, playeruuid FROM Players"));

		// Creating on a player who already has a sheet adds a comment instead, and Mod now gets
		// the notice because the console made it.
		strOut = run("rs create Steve again");
		assertTrue(strOut.contains("Player Steve already has a Rap Sheet!"));
		assertTrue(strOut.contains("[Mod] \u00A7e[RapSheets] CONSOLE just added a new comment to Steve's Rap Sheet"));
		// Comments are stored with a trailing space after the last word.
		assertEquals("1|griefing spawn \n1|again \n", db("SELECT rapsheetid, comment FROM Comments"));
	}

	@Test
	public void commentAddsToExistingSheetOnly() throws Exception {
		run("rs create Steve griefing");
		assertTrue(run("rs comment 1 still at it").contains("Your comment was added to the Rap Sheet"));
		assertEquals("2\n", db("SELECT COUNT(*) FROM Comments WHERE rapsheetid=1"));
		assertTrue(run("rs comment 7 hello").contains("Rap Sheet with ID: [7] doesn't exist"));
		// A non-numeric ID is reported as [0].
		assertTrue(run("rs comment seven hello").contains("Rap Sheet with ID: [0] doesn't exist"));
		// Neither failed comment added a row.
		assertEquals("2\n", db("SELECT COUNT(*) FROM Comments"));
	}

	@Test
	public void listShowsEverySheet() {
		assertTrue(run("rs list").contains("There are no Rap Sheets to display"));
		// IDs follow creation order in the fresh database.
		String strOut = run("rs create Steve griefing", "rs create Alex stealing", "rs list");
		assertTrue(strOut.contains("RapSheet ID: [1] \u00A7aPlayer: Steve"));
		assertTrue(strOut.contains("RapSheet ID: [2] \u00A7aPlayer: Alex"));
	}

	@Test
	public void searchMatchesPartOfName() {
		// "TEV" matches inside "Steve" regardless of case.
		String strOut = run("rs create Steve griefing", "rs create Alex stealing", "rs search TEV");
		assertTrue(strOut.contains("Player: Steve"));
		assertFalse(strOut.contains("Player: Alex"));
		assertTrue(run("rs search zz").contains("No results found for: zz"));
	}

	@Test
	public void viewShowsComments() {
		String strOut = run("rs create Steve griefing", "rs view 1");
		assertTrue(strOut.contains("For Player: \u00A7aSteve"));
		// (?s) lets .* cross newlines; the line must hold a word, two-digit day, word, four-digit
		// year and a colon-separated time.
		assertTrue(strOut.matches("(?s).*Comment added on: \u00A7a\\w+ \\d\\d \\w+ \\d{4} at \\d\\d:\\d\\d:\\d\\d\n.*"));
		assertTrue(strOut.contains("Comment by: \u00A7aCONSOLE"));
		assertTrue(strOut.contains("Comment: \u00A7fgriefing"));
		assertTrue(run("rs view 5").contains("Rap Sheet with ID: [5] doesn't exist"));
	}

	@Test
	public void deleteNeedsAdminAndRemovesSheet() throws Exception {
		run("rs create Steve griefing", "join Mod rapsheets.use");
		// rapsheets.use alone does not allow delete.
		assertTrue(run("as Mod /rs delete 1").contains("[Mod] \u00A7cSorry, you don't have permission"));
		assertTrue(run("rs delete 1").contains("Rap Sheet ID: [1] was deleted"));
		assertTrue(run("rs view 1").contains("Rap Sheet with ID: [1] doesn't exist"));
		// Deleting the only sheet empties all three tables.
		assertEquals("0|0|0\n", db("SELECT (SELECT COUNT(*) FROM Players), (SELECT COUNT(*) FROM RapSheets), (SELECT COUNT(*) FROM Comments)"));
		assertTrue(run("rs delete 4").contains("Rap Sheet ID: [4] either doesn't exist or couldn't be deleted"));
	}

	@Test
	public void joinOfPlayerWithSheetNotifies() {
		// Bystander lacks rapsheets.notify, so nothing is printed to them.
		String strOut = run("rs create Steve griefing", "join Mod rapsheets.notify", "join Bystander", "join Steve");
		assertTrue(strOut.contains("[Mod] \u00A7c[RapSheets] Player Steve has just joined the server and has a Rap Sheet!"));
		assertTrue(strOut.contains("[Mod] \u00A7eType \u00A7a/rs view 1"));
		assertFalse(strOut.contains("[Bystander]"));
	}

	@Test
	public void joinUnderNewNameUpdatesStoredName() throws Exception {
		String strUUID = "069a79f4-44e9-4726-a5be-fca90e38aaf5";
		// Quitting takes Alex offline; rejoining with the same UUID under a new name updates the
		// stored name.
		run("join Alex " + strUUID, "rs create Alex griefing", "quit Alex");
		assertTrue(run("join Mod rapsheets.notify", "join Alexander " + strUUID).contains("Player Alexander has just joined"));
		assertEquals("Alexander|" + strUUID + "\n", db("SELECT playername, playeruuid FROM Players"));
	}

	@Test
	public void listedPlayerCommandAutoCreates() throws Exception {
		// Steve never joined, yet /ban creates a sheet with the name in lower case and the whole
		// command as its comment; /tp adds nothing, as the single expected row shows.
		run("join Mod rapsheets.use", "as Mod /ban Steve spamming chat", "as Mod /tp Alex");
		assertEquals("steve|/ban steve spamming chat |Mod\n", db("SELECT playername, comment, commentcreator FROM Players, RapSheets USING (playerid), Comments USING (rapsheetid)"));
	}

	@Test
	public void listedConsoleCommandAutoCreates() throws Exception {
		// A console line without a slash is stored with one, and CONSOLE as creator.
		run("kick Bob being rude");
		assertEquals("bob|/kick bob being rude |CONSOLE\n", db("SELECT playername, comment, commentcreator FROM Players, RapSheets USING (playerid), Comments USING (rapsheetid)"));
	}

	@Test
	public void tooFewArgumentsShowUsage() {
		// Each subcommand given too few words, or delete given too many, prints its usage.
		String strOut = run("rs create Steve", "rs comment 1", "rs search", "rs view", "rs delete 1 2");
		assertTrue(strOut.contains("Usage: /rs create <player> <comment>"));
		assertTrue(strOut.contains("Usage: /rs comment <rapsheetid> <comment>"));
		assertTrue(strOut.contains("Usage: /rs search <player>"));
		assertTrue(strOut.contains("Usage: /rs view <rapsheetid>"));
		assertTrue(strOut.contains("Usage: /rs delete <rapsheetid>"));
	}

	@Test
	public void commentKeepsApostropheAndIsCutTo149() throws Exception {
		assertTrue(run("rs create Steve it's O'Neil's alt", "rs view 1").contains("Comment: \u00A7fit's O'Neil's alt"));
		run("rs comment 1 " + "x".repeat(200));
		// Apostrophes come back unchanged, and a 200-character comment is stored as 149
		// characters; one row holds comment 1 and the length of comment 2.
		assertEquals("it's O'Neil's alt |149\n", db("SELECT comment, LENGTH((SELECT comment FROM Comments WHERE commentid=2)) FROM Comments WHERE commentid=1"));
	}

}
