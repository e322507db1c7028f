package com.JalveTix.RapSheets;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Logger;

import lib.PatPeter.SQLibrary.Database;
import lib.PatPeter.SQLibrary.SQLite;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

/**
 * Each query method builds its own SQLite handle on RapSheets.db in the plugin data folder, opens
 * it, and closes it before its normal return. The shared sql field only holds the latest handle.
 */
public class DatabaseHandler {

	RapSheets plugin;

	public Database sql;
	public Logger logRapSheetsLogger;
	public String strPluginFolder;

	public DatabaseHandler(RapSheets main) {
		// This will be called from the initialisation of the RapSheets object
		plugin = main;
		// Resolved once here, and every later handle reuses this absolute path.
		strPluginFolder = main.getDataFolder().getAbsolutePath();
	}

	// Double any apostrophes so the value can be placed inside an SQLite string literal
	private static String escapeSql(String strValue) {
		// For example, O'Neil becomes O''Neil. A null passes through unchanged, and concatenating
		// it puts the text null inside the quotes.
		return strValue == null ? null : strValue.replace("'", "''");
	}

	/**
	 * Returns false only when a CREATE fails. If the new handle already reports open, no tables
	 * are touched and true is returned.
	 */
	boolean initialiseDatabase() {
		// Set up the SQLite database
		boolean fReturnResult = true;

		logRapSheetsLogger = Bukkit.getLogger();
		sql = new SQLite(logRapSheetsLogger, "RapSheets", strPluginFolder,"RapSheets", ".db");

		if(sql.isOpen() == false) {
			sql.open();

			// Create necessary tables if they don't exist already

			try {
				// INTEGER PRIMARY KEY makes playerid the SQLite rowid, assigned on insert and
				// starting at 1, which is why 0 can serve as the not-found value elsewhere.
				sql.query("CREATE TABLE IF NOT EXISTS Players (playerid INTEGER PRIMARY KEY, playername VARCHAR(50),playeruuid VARCHAR(250))");
				// playerid refers to Players.playerid, but the schema does not enforce that link,
				// so deleteRapSheet removes the rows from each table itself.
				sql.query("CREATE TABLE IF NOT EXISTS RapSheets (rapsheetid INTEGER PRIMARY KEY, playerid INT)");
				sql.query("CREATE TABLE IF NOT EXISTS Comments (commentid INTEGER PRIMARY KEY, rapsheetid INT, timestamp VARCHAR(50),commentcreator VARCHAR(50),comment VARCHAR(150))");
			} catch (SQLException e) {
				e.printStackTrace();
				fReturnResult = false;
			}

			sql.close();
		}
		return fReturnResult;
	}

	/**
	 * Returns the playerid of the first matching row, or 0 when nothing matches or the query
	 * fails. Callers treat only values above 0 as found.
	 */
	int retrievePlayerRecordID(String strPlayerUUID,String strPlayerName) {

		int ReturnResult = 0;
		ResultSet rs = null;

		logRapSheetsLogger = Bukkit.getLogger();
		sql = new SQLite(logRapSheetsLogger, "RapSheets", strPluginFolder,"RapSheets", ".db");

		String strSQLQuery = "";

		if (strPlayerUUID == "UNKNOWN") {
			// COLLATE NOCASE makes this a whole-value, ASCII case-insensitive match, so "Steve"
			// finds "steve", and a % or _ in the name is matched as itself.
			strSQLQuery = "SELECT * FROM Players WHERE playername = '" + escapeSql(strPlayerName) + "' COLLATE NOCASE";
		} else {
			strSQLQuery = "SELECT * FROM Players WHERE playeruuid='" + escapeSql(strPlayerUUID) + "'";
		}

		if(sql.isOpen() == false) {
			sql.open();

			// Find if player UUID or name exists within the database
			try {
				 rs = sql.query(strSQLQuery);

				 // Check if record returned
				 if(rs.next() == false) {
					// No record exists for the player
					ReturnResult = 0;
				 } else {
					 // Record exists, retrieve player's db id
					 ReturnResult = rs.getInt("playerid");
				 }
			} catch (SQLException e) {
				e.printStackTrace(); }

			try { if (rs != null) rs.close(); } catch (SQLException e) { e.printStackTrace(); }
			sql.close();
		}

		return ReturnResult;

	}

	/**
	 * There is no duplicate check here, so callers look the player up first or a second row with
	 * the same name or UUID is added.
	 */
	void createPlayerRecord(String strPlayerUUID,String strPlayerName) {

		// Add player info to database
		logRapSheetsLogger = Bukkit.getLogger();
		sql = new SQLite(logRapSheetsLogger, "RapSheets", strPluginFolder, "RapSheets", ".db");

		if(sql.isOpen() == false) {
			sql.open();

			// Create a record for the player in the Players table of the database

	    	try {
				sql.query("INSERT INTO Players(playername, playeruuid) VALUES('" + escapeSql(strPlayerName) + "', '" + escapeSql(strPlayerUUID) + "')");
			} catch (SQLException e) {
				e.printStackTrace();
			}

			sql.close();
		}
	}

	void updatePlayerRecord(int intPlayerID,String strPlayerUUID,String strPlayerName) {
		// Update player info within database
		logRapSheetsLogger = Bukkit.getLogger();
		sql = new SQLite(logRapSheetsLogger, "RapSheets", strPluginFolder, "RapSheets", ".db");

		if(sql.isOpen() == false) {
			sql.open();

			// Update the player's record in the Players table of the database
	    	try {
				// Overwrites both columns, so a player found by UUID gets the current name stored,
				// and one found by name gets the current UUID.
				sql.query("UPDATE Players SET playeruuid='" + escapeSql(strPlayerUUID) + "', playername='" + escapeSql(strPlayerName) + "' WHERE playerid=" + intPlayerID);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			sql.close();
		}

	}

	/**
	 * 0 doubles as "no rap sheet" because rapsheetid is a rowid starting at 1. If a player has
	 * several sheets, only the first row is returned.
	 */
	int retrieveRapSheetID(int intPlayerID) {

		int ReturnResult = 0;
		ResultSet rs = null;

		// This function will be called once a player record has been found
		logRapSheetsLogger = Bukkit.getLogger();
		sql = new SQLite(logRapSheetsLogger, "RapSheets", strPluginFolder,"RapSheets", ".db");
		String strSQLQuery = "SELECT * FROM RapSheets WHERE playerid=" + intPlayerID;


		if(sql.isOpen() == false) {
			sql.open();

			// Find player's rap sheet ID
			try {
				 rs = sql.query(strSQLQuery);

				 // Check if record returned
				 if(rs.next() == false) {
					 // Shouldn't get here as the player's rap sheet ID should exist
					ReturnResult = 0;
				 } else {
					 // Record exists, retrieve rap sheet ID number
					 ReturnResult = rs.getInt("rapsheetid");
				 }
			} catch (SQLException e) { e.printStackTrace(); }

			try { rs.close(); } catch (SQLException e) { e.printStackTrace(); }
			sql.close();
		}

		return ReturnResult;

	}

	void createRapSheetRecord(int intPlayerID) {

		// Add new rap sheet to the database
		// Rather simple method, just a single insert statement
		logRapSheetsLogger = Bukkit.getLogger();
		sql = new SQLite(logRapSheetsLogger, "RapSheets", strPluginFolder, "RapSheets", ".db");
		if (sql.isOpen() == false) {
			sql.open();

	    	// Create a record for the player in the RapSheets table of the database
	    	try {
				sql.query("INSERT INTO RapSheets(playerid) VALUES(" + intPlayerID + ")");
			} catch (SQLException e) {
				e.printStackTrace();
			}

			sql.close();
		}

	}

	void createCommentRecord(int intRapSheetID,String strTimeStamp,String strCommentCreator,String strComment) {
	   	// Add the comment the database
		// Replace any apostrophes (') with two apostrophes (''), as required by SQLite

		strComment = strComment.replaceAll("'", "''");

	   	logRapSheetsLogger = Bukkit.getLogger();
		sql = new SQLite(logRapSheetsLogger, "RapSheets", strPluginFolder,"RapSheets", ".db");
		if (sql.isOpen() == false) {
			sql.open();

    	// Create a record for the comment in the Comments table of the database
    	try {
			// strComment already had its apostrophes doubled at the top of the method, so it must
			// not also go through escapeSql or each apostrophe becomes four.
			sql.query("INSERT INTO Comments(rapsheetid, timestamp, commentcreator, comment) VALUES(" + intRapSheetID + ", '" + escapeSql(strTimeStamp) + "', '" + escapeSql(strCommentCreator) + "', '" + strComment + "')");
		} catch (SQLException e) {
			e.printStackTrace();
		}

			sql.close();
		}

	}

	boolean checkRapSheetExists(int intRapSheetID) {

		boolean ReturnResult = false;
		ResultSet rs = null;

		// This function will be called to see if a rap sheet exists
		logRapSheetsLogger = Bukkit.getLogger();
		sql = new SQLite(logRapSheetsLogger, "RapSheets", strPluginFolder,"RapSheets", ".db");
		String strSQLQuery = "SELECT * FROM RapSheets WHERE rapsheetid=" + intRapSheetID;

		if(sql.isOpen() == false) {
			sql.open();

		 // Look up the rap sheet by its ID
		 try {
				 rs = sql.query(strSQLQuery);

				 // Check if record returned
				 if(rs.next() == false) {
					 // No rap sheet with this ID
					 ReturnResult = false;
				 } else {
					 // Record exists
					 ReturnResult = true;
				 }
		 } catch (SQLException e) { e.printStackTrace(); }

		 try { rs.close(); } catch (SQLException e) { e.printStackTrace(); }

			sql.close();
		}

		return ReturnResult;

	}

	/**
	 * Returns one coloured line per rap sheet of each matching player. The list is empty when
	 * nothing matches or the handle was already open.
	 */
	ArrayList<String> searchPlayerRapSheets(String strPlayerName, boolean fShowAll) {
		ResultSet rs = null;
		ArrayList<String> alPlayerIDs = new ArrayList<String>();
		ArrayList<String> alPlayerNames = new ArrayList<String>();
		ArrayList<String> alRapSheetLines = new ArrayList<String>();
		// Trimmed so stray spaces don't become part of the pattern. An empty search gives '%%',
		// which matches every name.
		strPlayerName = strPlayerName.trim();

		// This function will retrieve the ID of any players with names like the search string
		logRapSheetsLogger = Bukkit.getLogger();
		sql = new SQLite(logRapSheetsLogger, "RapSheets", strPluginFolder,"RapSheets", ".db");
		String strSQLQuery = "SELECT * FROM Players WHERE playername LIKE '%" + escapeSql(strPlayerName) + "%'";

		// Show-all replaces the name filter entirely.
		if (fShowAll) { strSQLQuery = "SELECT * FROM Players"; }

		if(sql.isOpen() == false) {
			sql.open();

			// Find the players whose names match

			try {
				 rs = sql.query(strSQLQuery);

				 while (rs.next()) {
					 // Players found - store their IDs and names in array lists
					 int intPlayerID = rs.getInt("playerid");
					 alPlayerIDs.add(String.valueOf(intPlayerID));
					 String strPlayerNameInDB = rs.getString("playername");
					 alPlayerNames.add(strPlayerNameInDB);
				 }

			} catch (SQLException e) { e.printStackTrace(); }

			strSQLQuery = "";

			if (alPlayerIDs.size() > 0) {

				// IDs and names are added together in one loop, so index i refers to the same
				// player in both lists.
				for (int i=0; i < alPlayerIDs.size();i++) {

					// Convert the array lists to arrays
					String strPlayerIDs[] = new String[alPlayerIDs.size()];
					String strPlayerNames[] = new String[alPlayerNames.size()];

					alPlayerIDs.toArray(strPlayerIDs);
					alPlayerNames.toArray(strPlayerNames);

					// See if there are any rap sheets with players IDs that match
					try {
						strSQLQuery = "SELECT * FROM RapSheets WHERE playerid= " + strPlayerIDs[i];
						 rs.close();
						 rs = sql.query(strSQLQuery);

						 // While there are more rap sheets to retrieve
						 while (rs.next()) {
							 String strArrayLine = "";

							 strArrayLine = "&cRapSheet ID: [" + rs.getString("rapsheetid") + "] &aPlayer: " + strPlayerNames[i];
							 strArrayLine = ChatColor.translateAlternateColorCodes('&', strArrayLine);
							 alRapSheetLines.add(strArrayLine);
						 }

					} catch (SQLException e) { e.printStackTrace(); }

				}
			}

			 try { rs.close(); } catch (SQLException e) { e.printStackTrace(); }
			sql.close();
		}

		return alRapSheetLines;

	}

	/**
	 * The five header lines are added even when the sheet has no comments. An unknown ID returns
	 * an empty list.
	 */
	ArrayList<String> retrieveRapSheet(int intRapSheetID) {

		// This function with return an array list of the comments and creator times and dates
		ResultSet rs = null;
		int intPlayerID = 0;
		String strPlayerName = null;
		ArrayList<String> alRapSheetLines= new ArrayList<String>();

		logRapSheetsLogger = Bukkit.getLogger();
		sql = new SQLite(logRapSheetsLogger, "RapSheets", strPluginFolder,"RapSheets", ".db");
		if(sql.isOpen() == false) {
			sql.open();

			// Find the player's ID from the rapsheet
			try {
				 rs = sql.query("SELECT playerid FROM RapSheets WHERE rapsheetid=" + intRapSheetID);

				 // Check if record returned
				 if(rs.next() == false) {
					rs.close();
					sql.close();
					return alRapSheetLines;
				 } else {
					 // Record exists, retrieve player ID
					 intPlayerID = rs.getInt("playerid");
				 }
			} catch (SQLException e) { e.printStackTrace(); }


			// Get player's name using the player ID
			try {
				rs = sql.query("SELECT playername FROM Players WHERE playerid=" + intPlayerID);
				rs.next();
				strPlayerName = rs.getString("playername");
			} catch (SQLException e) { e.printStackTrace(); }

			// Create lines of the comments to be displayed
			String strArrayLine = "&e===========================================";
			strArrayLine = ChatColor.translateAlternateColorCodes('&', strArrayLine);
			alRapSheetLines.add(strArrayLine);
			strArrayLine = "&eDisplaying Rap Sheet Details";
			strArrayLine = ChatColor.translateAlternateColorCodes('&', strArrayLine);
			alRapSheetLines.add(strArrayLine);
			strArrayLine = "&eFor Player: &a" + strPlayerName;
			strArrayLine = ChatColor.translateAlternateColorCodes('&', strArrayLine);
			alRapSheetLines.add(strArrayLine);
			strArrayLine = "&eTo add a comment type: &a/rs create " + strPlayerName + " <comment> &eor &a/rs comment "+ intRapSheetID + " <comment>";
			strArrayLine = ChatColor.translateAlternateColorCodes('&', strArrayLine);
			alRapSheetLines.add(strArrayLine);
			strArrayLine = "&e===========================================";
			strArrayLine = ChatColor.translateAlternateColorCodes('&', strArrayLine);
			alRapSheetLines.add(strArrayLine);

			// Retrieve all the comments for the rap sheet
			try {
				 rs = sql.query("SELECT * FROM Comments WHERE rapsheetid=" + intRapSheetID);

				 // There may be more than one comment to retrieve

				 while (rs.next()) {
						String strTimeStamp = rs.getString("timestamp");
						strArrayLine = "";
						strArrayLine = "&cComment added on: &a" + strTimeStamp;
						strArrayLine = ChatColor.translateAlternateColorCodes('&', strArrayLine);
						alRapSheetLines.add(strArrayLine);

						String strCommentCreator = rs.getString("commentcreator");
						strArrayLine = "";
						strArrayLine = "&cComment by: &a" + strCommentCreator;
						strArrayLine = ChatColor.translateAlternateColorCodes('&', strArrayLine);
						alRapSheetLines.add(strArrayLine);

						String strComment = rs.getString("comment");
						strArrayLine = "";
						strArrayLine = "&cComment: &f" + strComment;
						strArrayLine = ChatColor.translateAlternateColorCodes('&', strArrayLine);
						alRapSheetLines.add(strArrayLine);

						strArrayLine = "&a-----------------------------------------------------";
						strArrayLine = ChatColor.translateAlternateColorCodes('&', strArrayLine);
						alRapSheetLines.add(strArrayLine);


				 }
			} catch (SQLException e) { e.printStackTrace(); }

			 try { rs.close(); } catch (SQLException e) { e.printStackTrace(); }
			sql.close();

		} else {
			return alRapSheetLines;
		}

		return alRapSheetLines;

	}

	/**
	 * Returns false only when no rap sheet has this ID. SQL errors after that point still return
	 * true.
	 */
	boolean deleteRapSheet(int intRapSheetID) {

		// Delete the rap sheet from the database
		boolean fReturnValue = true;
		ResultSet rs = null;

		logRapSheetsLogger = Bukkit.getLogger();
	    sql = new SQLite(logRapSheetsLogger, "RapSheets", strPluginFolder,"RapSheets", ".db");
		if(sql.isOpen() == false) {
			sql.open();

			try {
				 // The player ID has to be read before the RapSheets row goes, since it is the
				 // only link to the Players row. Comments are deleted first, then the player's
				 // Players row as well, and the sheet itself last.
				 rs = sql.query("SELECT playerid FROM RapSheets WHERE rapsheetid=" + intRapSheetID);

				 // Check if record returned
				 if(rs.next() == false) {
					rs.close();
					sql.close();
					return false;
				 } else {
					 // Record exists, retrieve player ID
					 int intPlayerID = rs.getInt("playerid");

					// Delete the rap sheet from the database
					// Remove any comments saved for the rap sheet
					rs = sql.query("DELETE FROM Comments WHERE rapsheetid=" + intRapSheetID);

					// Now remove the player's name from the database
					rs = sql.query("DELETE FROM Players WHERE playerid=" + intPlayerID);

					// Finally remove the rap sheet itself
					rs = sql.query("DELETE FROM RapSheets WHERE rapsheetid=" + intRapSheetID);

				 }

			} catch (SQLException e) { e.printStackTrace(); }


			 try { rs.close(); } catch (SQLException e) { e.printStackTrace(); }
			sql.close();
		}

		return fReturnValue;

	}

}
