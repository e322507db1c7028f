/*
 * Routes subcommands of the plugin's chat command to handler methods, and each handler checks a
 * permission, validates the argument count, calls the shared DatabaseHandler and replies with
 * coloured chat lines. processCommand picks the handler from the first argument. create finds or
 * makes a player record, then a rap sheet, stores a timestamped comment and alerts other online
 * players who hold the notify permission. comment, view and delete act on a numeric rap sheet ID,
 * list and search print lines the database returns, and help and the title screen only print text.
 * Delete needs rapsheets.admin, while every other handler checks rapsheets.use.
 */
package com.JalveTix.RapSheets;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandHandler {
	
	RapSheets plugin; // class of the main Plugin
	
	public String strPluginFolder; // data folder of the main Plugin
	
	public DatabaseHandler RapSheetsDB; // class to handle database transactions
	
	/**
	 * Sent by each handler when the sender lacks the permission that handler checks.
	 */
	public String strNoPermsMessage = ChatColor.RED + "Sorry, you don't have permission for that command";
	
	/**
	 * Resolves the data folder path once and builds the single DatabaseHandler that every handler
	 * in this class uses, so the handlers depend on construction having finished.
	 */
	public CommandHandler(RapSheets main) {
		plugin = main;
		this.strPluginFolder = main.getDataFolder().getAbsolutePath();
		RapSheetsDB = new DatabaseHandler(main);

	}
	

	/**
	 * args holds the words after the command label, so args[0] is the subcommand. The checks are
	 * separate ifs rather than else-ifs, but the names differ, so at most one matches. Matching
	 * ignores case: "/rs VIEW 3" reaches viewRapSheetCommand with args {"VIEW", "3"}. The title
	 * and version are passed through to the handlers that print them.
	 */
	void processCommand(CommandSender Sender, String[] args, String strPluginTitle,
			String strPluginVersion) {
		
		/*
		 * Process user's command
		 */
		
		boolean fIsValidCommand = false;
		
		if(args.length == 0) {
			baseCommand(Sender, strPluginTitle, strPluginVersion);
		}
		
		if(args.length >= 1) {
			if(args[0].equalsIgnoreCase("create")) {
				createRapSheetCommand(strPluginTitle, Sender, args);
				fIsValidCommand = true;
			}
			if(args[0].equalsIgnoreCase("comment")) {
				commentRapSheetCommand(Sender, args);
				fIsValidCommand = true;
			}
			if(args[0].equalsIgnoreCase("list")) {
				searchRapSheetsCommand(Sender, args, true);
				fIsValidCommand = true;
			}
			if(args[0].equalsIgnoreCase("search")) {
				searchRapSheetsCommand(Sender, args, false);
				fIsValidCommand = true;
			}
			if(args[0].equalsIgnoreCase("view")) {
				viewRapSheetCommand(Sender,args);
				fIsValidCommand = true;
			}
			if(args[0].equalsIgnoreCase("delete")) {
				deleteRapSheetCommand(Sender,args);
				fIsValidCommand = true;
			}
			if(args[0].equalsIgnoreCase("help")) {
				helpCommand(Sender, strPluginTitle);
				fIsValidCommand = true;
			}
			
			// An unknown subcommand falls back to the title screen. A call with no arguments
			// reaches it through the args.length == 0 check instead.
			if(!(fIsValidCommand))	{// command not recognised, show base command
				baseCommand(Sender, strPluginTitle, strPluginVersion);
			}			
		}
		
	}
	
	
	
	void baseCommand(CommandSender Sender, String strPluginTitle, String strPluginVersion) {
		
		/*
		 * Display this Plugin's title/Version info
		 */
		
		if(Sender.hasPermission("rapsheets.use")) {
			Sender.sendMessage(ChatColor.YELLOW + "==============================");
			Sender.sendMessage(ChatColor.YELLOW + strPluginTitle + " " + strPluginVersion + " by Example Dev");
			Sender.sendMessage(ChatColor.YELLOW + "==============================");
			Sender.sendMessage(ChatColor.YELLOW + "To get help type " + ChatColor.GREEN + "/rapsheets help");
			Sender.sendMessage(ChatColor.YELLOW + "You can also use " + ChatColor.GREEN + "/rs " + ChatColor.YELLOW + "instead of " + ChatColor.GREEN + "/rapsheets");			
		} else {
			Sender.sendMessage(strNoPermsMessage);
		}
		
	}
	
	
	
	/**
	 * Needs at least three words: "create", a player name and one or more comment words. It
	 * resolves the player record, then the rap sheet, then stores the comment, and each lookup
	 * that returns 0 is followed by a create and a second lookup to get the new ID.
	 */
	void createRapSheetCommand(String strPluginTitle, CommandSender Sender, String[] args) {
		
		/*
		 * Create a new Rap Sheet + Comment, or add a Comment to an existing Rap Sheet
		 */
		
		String strSuspectPlayerName;
		String strSuspectPlayerUUID = "";
		String strComment;
		int intSuspectPlayerRecordID;
		int intRapSheetRecordID;
		String strTimeStamp;
		String strCommentCreator;
		Date dNow = new Date();
		SimpleDateFormat dtFormat = new SimpleDateFormat("E dd MMM yyyy 'at' HH:mm:ss");
		boolean fSuspectHasPrevious = false;
		
		if(Sender.hasPermission("rapsheets.use")) {
			
			if(args.length > 2) 
			{
				strSuspectPlayerName = args[1];
				strComment = "";
				// Each word gets a trailing space, so the stored comment always ends in a space:
				// "create Bob broke the door" gives "broke the door ".
				for(int i = 2; i < args.length; i++) {
					strComment += args[i] + " ";
				}
				
				// Keeps the first 149 characters, and the trailing space counts toward that limit.
				if(strComment.length() > 149) { // cut down the comment if it's too long for the database field
					strComment = strComment.substring(0, 149);
				}

				// Bukkit.getPlayer matches online players by name, and the result's own name
				// replaces the typed one, so the stored name is the player's full name.
				Player plSuspectPlayer = Bukkit.getPlayer(strSuspectPlayerName);
				
				if(plSuspectPlayer != null && plSuspectPlayer.isOnline()) { // player online, get full name + UUID
					strSuspectPlayerName = plSuspectPlayer.getName();
					strSuspectPlayerUUID =  String.valueOf(plSuspectPlayer.getUniqueId());
				} else {	
					// Offline or unmatched players all get the same UUID value, and their name is
					// passed on exactly as typed.
					strSuspectPlayerUUID = "UNKNOWN"; // player is offline or unknown
				}

				// A result of 0 is treated as "no record". After createPlayerRecord the same
				// lookup runs again to read the new ID, because the create call returns nothing
				// used here.
				intSuspectPlayerRecordID = RapSheetsDB.retrievePlayerRecordID(strSuspectPlayerUUID, strSuspectPlayerName);
				
				if(intSuspectPlayerRecordID == 0) { // haven't transacted with this player before
					RapSheetsDB.createPlayerRecord(strSuspectPlayerUUID, strSuspectPlayerName);
					intSuspectPlayerRecordID = RapSheetsDB.retrievePlayerRecordID(strSuspectPlayerUUID, strSuspectPlayerName);
				} else {
					// Only an existing player record sets this flag. It later picks the "already
					// has a Rap Sheet" message and the notice wording, whatever the Rap Sheet
					// lookup below finds.
					fSuspectHasPrevious = true; // player is in database
				}
				
				

				// Same find-or-create pattern as the player record, keyed on the player record ID.
				// A player has at most the one rap sheet this lookup returns.
				intRapSheetRecordID = RapSheetsDB.retrieveRapSheetID(intSuspectPlayerRecordID);

				if(intRapSheetRecordID == 0) { // doesn't have a Rap Sheet yet
					RapSheetsDB.createRapSheetRecord(intSuspectPlayerRecordID);
					intRapSheetRecordID = RapSheetsDB.retrieveRapSheetID(intSuspectPlayerRecordID);
				}
				
				// The date is stored as formatted text: day name, day, month name, year, the word
				// "at", then a 24-hour time, in the JVM's default locale and time zone.
				strTimeStamp = dtFormat.format(dNow);
				strCommentCreator = Sender.getName();
				
				RapSheetsDB.createCommentRecord(intRapSheetRecordID, strTimeStamp, strCommentCreator, strComment);
				
			
				// The branch follows fSuspectHasPrevious, so a known player whose rap sheet was
				// only created just now still gets the "already has a Rap Sheet" message.
				if(!fSuspectHasPrevious) {
					Sender.sendMessage(ChatColor.GREEN + "====================================================");
					Sender.sendMessage(ChatColor.GREEN + "Rap Sheet created for: " + strSuspectPlayerName);
					Sender.sendMessage(ChatColor.GREEN + "Your comment: " + strComment);
					Sender.sendMessage(ChatColor.GREEN + "====================================================");
				} else {
					Sender.sendMessage(ChatColor.RED + "====================================================");
					Sender.sendMessage(ChatColor.RED + "Player " + strSuspectPlayerName + " already has a Rap Sheet!");
					Sender.sendMessage(ChatColor.RED + "====================================================");
					Sender.sendMessage(ChatColor.GREEN + "Your comment: '" + strComment + "' was added");
					Sender.sendMessage(ChatColor.YELLOW + "====================================================");
					Sender.sendMessage(ChatColor.YELLOW + "You may wish to review " + strSuspectPlayerName + "'s Rap Sheet");
					Sender.sendMessage(ChatColor.YELLOW + "to decide if any further action should be taken");
					Sender.sendMessage(ChatColor.YELLOW + "Type " + ChatColor.GREEN + "/rs view " + intRapSheetRecordID + ChatColor.YELLOW + " to view it");
					Sender.sendMessage(ChatColor.YELLOW + "====================================================");
				}
				
				// The notice uses the new-sheet wording only when the player record was created in
				// this call.
				notifyRapSheetCreation(strPluginTitle, strSuspectPlayerName, strCommentCreator, !fSuspectHasPrevious);
				
			} else {
				Sender.sendMessage(ChatColor.YELLOW + "Usage: /rs create <player> <comment>");
			}

		} else {
			Sender.sendMessage(strNoPermsMessage);
		}
		
	}
	
	
	
	/**
	 * Adds a comment to a sheet chosen by numeric ID. A non-numeric ID becomes 0, and
	 * checkRapSheetExists decides whether that is accepted. "/rs comment abc note", for example,
	 * ends in the "[0] doesn't exist" reply if 0 is not a sheet.
	 */
	void commentRapSheetCommand(CommandSender Sender, String[] args) {
		
		/*
		 * Add a new Comment to an existing Rap Sheet
		 */
		
		int intRapSheetRecordID = 0;
		String strTimeStamp = "";
		String strCommentCreator = "";
		String strComment = "";
		Date dNow = new Date();
		SimpleDateFormat dtFormat = new SimpleDateFormat("E dd MMM yyyy 'at' HH:mm:ss");
		
		if(Sender.hasPermission("rapsheets.use")) {
			
			// Needs "comment", an ID and at least one comment word.
			if(args.length > 2) 
			{
				try
				{
					intRapSheetRecordID = Integer.parseInt(args[1]);
				}
				catch(NumberFormatException e) 
				{
					intRapSheetRecordID = 0;
				}
				
				// The timestamp and comment are built before the existence check and are simply
				// dropped if the sheet is missing.
				strTimeStamp = dtFormat.format(dNow);
				strCommentCreator = Sender.getName();
				strComment = "";
				for(int i = 2; i < args.length; i++) {
					strComment += args[i] + " ";
				}
				
				// Same 149-character cap as in create, trailing space included.
				if(strComment.length() > 149) { // cut down the comment if it's too long for the database field
					strComment = strComment.substring(0, 149);
				}

				if(RapSheetsDB.checkRapSheetExists(intRapSheetRecordID)) {
					RapSheetsDB.createCommentRecord(intRapSheetRecordID, strTimeStamp, strCommentCreator, strComment);
					Sender.sendMessage(ChatColor.GREEN + "Your comment was added to the Rap Sheet");
				} else {
					Sender.sendMessage(ChatColor.YELLOW + "Rap Sheet with ID: [" + intRapSheetRecordID + "] doesn't exist");
				}

			} else {
				Sender.sendMessage(ChatColor.YELLOW + "Usage: /rs comment <rapsheetid> <comment>");
			}

		} else {
			Sender.sendMessage(strNoPermsMessage);
		}
		
	}
	
	/**
	 * fShowAll comes from processCommand: true for "list", which ignores any extra words, and
	 * false for "search", which needs a pattern. Each returned string is sent unchanged as one
	 * chat line.
	 */
	void searchRapSheetsCommand(CommandSender Sender, String[] args, boolean fShowAll) {
		
		/*
		 * Show list of all Rap Sheets or those matching a search string
		 */
		
		String strSearch = ""; // optional search pattern
		
		if(Sender.hasPermission("rapsheets.use")) {
			
			if(!fShowAll) {
				
				// Without a pattern, search only prints its usage line and never queries the
				// database.
				if(args.length > 1) // user passed a search pattern too
				{
					strSearch = "";
					// All words after "search" are joined, each followed by a space, so "search
					// Bo" sends the pattern "Bo ".
					for(int i = 1; i < args.length; i++) {
						strSearch += args[i] + " ";
					}
					
					// Caps the pattern at 49 characters, trailing space included.
					if(strSearch.length() > 49) { // cut down the search pattern if it's too long for the database field
						strSearch = strSearch.substring(0, 49);
					}
					
					// The false flag asks for a pattern match rather than the full list.
					ArrayList<String> alRapSheets = RapSheetsDB.searchPlayerRapSheets(strSearch, false); // search for player partial match
                    
	                if(alRapSheets.size() > 0) {
    					// Lines are printed in the order the database method returned them, after
    					// a four-line header that echoes the pattern.
    					String[] strRapSheets = new String[alRapSheets.size()];
    					alRapSheets.toArray(strRapSheets);
    					Sender.sendMessage(ChatColor.YELLOW + "==============================");
    					Sender.sendMessage(ChatColor.GREEN + "Rap Sheets matching: " + strSearch);
    					Sender.sendMessage(ChatColor.YELLOW + "Type " + ChatColor.GREEN + "/rs view <id> " + ChatColor.YELLOW + "to view details");
    					Sender.sendMessage(ChatColor.YELLOW + "==============================");
    					for(int i = 0; i < alRapSheets.size(); i++) {
    						Sender.sendMessage(strRapSheets[i]);
    					}
                    } else {
	                    Sender.sendMessage(ChatColor.YELLOW + "No results found for: " + strSearch);
                    }		

				} else {
					Sender.sendMessage(ChatColor.YELLOW + "Usage: /rs search <player>");
				}				
				
			} else {  // user wants to list all Rap Sheets
				// strSearch is still empty here, and the true flag asks for every rap sheet.
				ArrayList<String> alRapSheets = RapSheetsDB.searchPlayerRapSheets(strSearch, true);
                
                if(alRapSheets.size() > 0) {
					String[] strRapSheets = new String[alRapSheets.size()];
					alRapSheets.toArray(strRapSheets);
					Sender.sendMessage(ChatColor.YELLOW + "==============================");
					Sender.sendMessage(ChatColor.GREEN + "Listing Rap Sheets");
					Sender.sendMessage(ChatColor.YELLOW + "Type " + ChatColor.GREEN + "/rs view <id> " + ChatColor.YELLOW + "to view details");
					Sender.sendMessage(ChatColor.YELLOW + "==============================");
					for(int i = 0; i < alRapSheets.size(); i++) {
						Sender.sendMessage(strRapSheets[i]);
					}
                } else {
                    Sender.sendMessage(ChatColor.YELLOW + "There are no Rap Sheets to display");
                }		
			}			
			
		} else {
			Sender.sendMessage(strNoPermsMessage);
		}
		
	}	
	
	/**
	 * Requires exactly one argument after "view", so extra words get the usage line. A non-numeric
	 * ID becomes 0. An empty list from retrieveRapSheet is read as "no such sheet", and any other
	 * list is printed line by line with no header added here.
	 */
	void viewRapSheetCommand(CommandSender Sender, String[] args) {
		
		/*
		 * Show details/Comments for an existing Rap Sheet
		 */
		
		int intRapSheetRecordID = 0;
		if(Sender.hasPermission("rapsheets.use")) {
			
			if(args.length == 2) {
				try
				{
					intRapSheetRecordID = Integer.parseInt(args[1]);
				}
				catch(NumberFormatException e) 
				{
					intRapSheetRecordID = 0;
				}
				
				ArrayList<String> alRapSheets = RapSheetsDB.retrieveRapSheet(intRapSheetRecordID);
                
                if(alRapSheets.size() > 0) {
					String[] strRapSheets = new String[alRapSheets.size()];
					alRapSheets.toArray(strRapSheets);
					for(int i = 0; i < alRapSheets.size(); i++) {
						Sender.sendMessage(strRapSheets[i]);
					}
                } else {
                	Sender.sendMessage(ChatColor.YELLOW + "Rap Sheet with ID: [" + intRapSheetRecordID + "] doesn't exist");
                }		

			} else {
				Sender.sendMessage(ChatColor.YELLOW + "Usage: /rs view <rapsheetid>");
			}						
			
		} else {
			Sender.sendMessage(strNoPermsMessage);
		}
		
	}		
	
	/**
	 * The only handler that checks rapsheets.admin. Like view, it takes exactly one ID, and a
	 * non-numeric ID becomes 0.
	 */
	void deleteRapSheetCommand(CommandSender Sender, String[] args) {
		
		/*
		 * Delete an existing Rap Sheet, Comments and Player records
		 */
		
		int intRapSheetRecordID = 0;
		if(Sender.hasPermission("rapsheets.admin")) {
			
			if(args.length == 2) {
				try
				{
					intRapSheetRecordID = Integer.parseInt(args[1]);
				}
				catch(NumberFormatException e) 
				{
					intRapSheetRecordID = 0;
				}
				
				// The boolean from deleteRapSheet alone picks the reply, so a missing sheet and a
				// failed delete give the same message.
				if(RapSheetsDB.deleteRapSheet(intRapSheetRecordID)) {
					Sender.sendMessage(ChatColor.GREEN + "Rap Sheet ID: [" + intRapSheetRecordID + "] was deleted");
				} else {
					Sender.sendMessage(ChatColor.YELLOW + "Rap Sheet ID: [" + intRapSheetRecordID + "] either doesn't exist or couldn't be deleted");
				}

			} else {
				Sender.sendMessage(ChatColor.YELLOW + "Usage: /rs delete <rapsheetid>");
			}						
			
		} else {
			Sender.sendMessage(strNoPermsMessage);
		}
		
	}			
	
	
	/**
	 * Prints a fixed help text, and the delete lines are coloured red.
	 */
	void helpCommand(CommandSender Sender, String strPluginTitle) {
		
		/*
		 * Show help info
		 */
		
		if(Sender.hasPermission("rapsheets.use")) {
			Sender.sendMessage(ChatColor.YELLOW + "===========================================");
			Sender.sendMessage(ChatColor.YELLOW + strPluginTitle + " Help");
			Sender.sendMessage(ChatColor.YELLOW + "===========================================");
			Sender.sendMessage(ChatColor.GREEN + "/rs create <player> <comment>" + ChatColor.YELLOW + " create a new Rap Sheet about a player, with your comment");
			Sender.sendMessage(ChatColor.YELLOW + "If there is already a Rap Sheet for the player, then the comment will be added to it instead of creating a new one");
			Sender.sendMessage(ChatColor.GREEN + "/rs comment <rapsheetid> <comment>" + ChatColor.YELLOW + " add a comment to a Rap Sheet");
			Sender.sendMessage(ChatColor.GREEN + "/rs list" + ChatColor.YELLOW + " list all Rap Sheets");
			Sender.sendMessage(ChatColor.GREEN + "/rs search <player>" + ChatColor.YELLOW + " search Rap Sheets for a player name");
			Sender.sendMessage(ChatColor.YELLOW + "You can do a partial search, all Rap Sheets containing the search will be displayed");
			Sender.sendMessage(ChatColor.GREEN + "/rs view <rapsheetid>" + ChatColor.YELLOW + " view Rap Sheet details");
			Sender.sendMessage(ChatColor.RED + "/rs delete <rapsheetid>" + ChatColor.YELLOW + " delete Rap Sheet, Comments and Player records");
			Sender.sendMessage(ChatColor.RED + "WARNING! This deletes data immediately and cannot be undone");
		} else {
			Sender.sendMessage(strNoPermsMessage);
		}
	}	

	
 
	 /**
	  * Loops over the players online at call time and messages those with rapsheets.notify. The
	  * sender is skipped by a case-sensitive name comparison, so a sender whose name matches no
	  * online player, such as a console, leaves every notify holder alerted. fNewRapSheet picks
	  * between the "created" and "added a comment" wording.
	  */
	 void notifyRapSheetCreation(String strPluginTitle, String strSuspectPlayerName, String strCommentCreator, boolean fNewRapSheet)
	 {
		 /*
		  * Tell online users with the 'notify' permission that a Rap Sheet was created or commented on
		  */
		 
		 for(Player p : Bukkit.getServer().getOnlinePlayers()) {
			 if(p.hasPermission("rapsheets.notify") && !p.getName().equals(strCommentCreator)) {
				 if(fNewRapSheet) {
					 p.sendMessage(ChatColor.YELLOW + "[" + strPluginTitle + "] " + strCommentCreator + " just created a new Rap Sheet on Player " + strSuspectPlayerName);
				 } else {
					 p.sendMessage(ChatColor.YELLOW + "[" + strPluginTitle + "] " + strCommentCreator + " just added a new comment to " + strSuspectPlayerName + "'s Rap Sheet");
				 }
			 }
		 }
		 
	 }	

}
