package com.JalveTix.RapSheets;

import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Also serves as the event listener, but its events are registered only after initialisePlugin
 * succeeds.
 */
public class RapSheets extends JavaPlugin implements Listener{

	public Logger logRapSheetsLogger;
	public String strPluginTitle = "RapSheets";
	public String strPluginVersion;
	public boolean fAutoCreate;
	public List<String> lAutoCommands;

	public DatabaseHandler RapSheetsDB;
	public CommandHandler RapSheetsCommands;

    @Override
	public void onEnable() {

		// Plugin has been enabled, print to server console
    	logRapSheetsLogger = Bukkit.getLogger();
		logRapSheetsLogger.info("[" + strPluginTitle + "] enabled");

		// Initialise and set up the database
		RapSheetsDB = new DatabaseHandler(this);
		RapSheetsCommands = new CommandHandler(this);

		// Both handlers must exist before this call, because initialisePlugin uses RapSheetsDB and
		// loads the settings the listeners read. On failure the listeners are never registered, so
		// they never see an unset lAutoCommands.
		if (initialisePlugin() == false) {
			logRapSheetsLogger.severe("[" + strPluginTitle + "] failed to initialise. Disabling plugin");
			getServer().getPluginManager().disablePlugin(this);
		} else {
			// Register events
			getServer().getPluginManager().registerEvents(this, this);
		}

	}

    @Override
	public void onDisable() {

		// Uses the logger that onEnable set.
		logRapSheetsLogger.info("[" + strPluginTitle + "] disabled");

	}

    @EventHandler
    public void onLogin(PlayerJoinEvent event) {
		boolean fPlayerHasRapSheet = false;
		Integer intPlayerID = 0;

		// This is called when a player logs in on the system
		// RapSheets will be notified of the event
		// RapSheets will check to see if the player has a record straight away (by name) and next by UUID
		// The player's name and UUID will be updated

    	String strPlayerName = event.getPlayer().getName();
    	String strPlayerUUID = String.valueOf(event.getPlayer().getUniqueId());

		// Name lookup runs first. The UUID lookup below runs only when the name finds nothing,
		// which catches players who changed their name.
		intPlayerID = RapSheetsDB.retrievePlayerRecordID("UNKNOWN", strPlayerName);

		// The update has to happen before the notification, because notifyRapSheetLogin looks the
		// player up again by name and only finds them once the current name is stored.
		if (intPlayerID > 0) {
			// Update the player's details by UUID and name in case there is a change
			RapSheetsDB.updatePlayerRecord(intPlayerID, strPlayerUUID, strPlayerName);
			fPlayerHasRapSheet = true;
		}

		if (fPlayerHasRapSheet) {
			// Player has a rap sheet - message to all online players who also have the necessary permission
			notifyRapSheetLogin(strPlayerName);
		} else {
			// The player may have had their name changed, so look them up by UUID
			intPlayerID = RapSheetsDB.retrievePlayerRecordID(strPlayerUUID, strPlayerName);
			// A UUID match means the stored name is stale, and the update below replaces it with
			// the current one.
			if (intPlayerID > 0) {
				// Update the player's details by UUID and name in case there is a change
				RapSheetsDB.updatePlayerRecord(intPlayerID, strPlayerUUID, strPlayerName);
				fPlayerHasRapSheet = true;
			}

			if (fPlayerHasRapSheet) {
				// Player has a rap sheet - message to all online players who also have the necessary permission
				notifyRapSheetLogin(strPlayerName);
			}
		}

    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
    	// This will fire on a player issuing a command
    	// Check the commands configuration to see if it needs to be created
    	// If it does require a rap sheet to be created, create it

    	// Only act if auto creation is enabled and commands are configured
    	if(fAutoCreate == true && lAutoCommands.size() >0) {

			// Get command issuer details
			String thePlayerName = event.getPlayer().getName();
			Player thePlayer = Bukkit.getPlayer(thePlayerName);
    		// The message keeps its leading slash and its arguments, so configured entries must
    		// include the slash. Matching is by prefix, so "/ban" also matches "/banlist".
    		String strCommandMessage = event.getMessage();

			// To make comparison easier, get the entire message and parts of the message in lower case
			strCommandMessage = strCommandMessage.toLowerCase();

    		for (int i=0; i < lAutoCommands.size();i++) {

    			String strAutoCommand = lAutoCommands.get(i);
    			// Both sides are lowercased, so matching ignores case, and the player name passed
    			// on is lowercase too.
    			strAutoCommand = strAutoCommand.toLowerCase();

    			if (strCommandMessage.startsWith(strAutoCommand)) {
    				// Looks like the command was done to auto create a rap sheet
    				// The player name will always be the first argument (i.e. after the command)
    				// So we need to re-format the string a bit to work with CommandHandler

    				String strMessageParts[] = strCommandMessage.split(" ");

    				// Check for > 1 as the player name may not have been included. We'll check that in the createRapSheetCommand function

    				if (strMessageParts.length > 1) {

    					// Need to add 2 to the length of the passed command array as the plugin name and command will be required
    					String strArgsToPass[] = new String[strMessageParts.length + 2];

    					// Builds [word0, word1, word0, word1, rest...]. For example, "/warn bob
    					// spam" splits into 3 parts and gives ["/warn", "bob", "/warn", "bob",
    					// "spam"].
    					strArgsToPass[0] = strMessageParts[0];
    					strArgsToPass[1] = strMessageParts[1];

    					for (int j=2; j < strArgsToPass.length;j++) {
    						strArgsToPass[j] = strMessageParts[j-2];
    					}

    					RapSheetsCommands.createRapSheetCommand(strPluginTitle, thePlayer, strArgsToPass);
    				}	// End of If block checking Message Parts array length
    			}	// End of if block checking if a command issued requires a rap sheet to be created
			}	// End of For loop checking configuration entries to see what commands are to be looked for
    	}
    }

    /**
     * Console commands arrive without a slash. Prefixing one lets the same configured entries
     * match both console and player commands.
     */
    @EventHandler
    public void onServerCommand(ServerCommandEvent event) {
    	// This will fire on the console/RCON executing a command
    	// Check the commands configuration to see if it needs to be created
    	// If it does require a rap sheet to be created, create it

    	// Only act if auto creation is enabled and commands are configured
    	if(fAutoCreate == true && lAutoCommands.size() >0) {

			// Get command issuer details
			String strCommandMessage = "/" + event.getCommand();
			// To make comparison easier, get the entire message and parts of the message in lower case
			strCommandMessage = strCommandMessage.toLowerCase();

    		for (int i=0; i < lAutoCommands.size();i++) {

    			String strAutoCommand = lAutoCommands.get(i);
    			strAutoCommand = strAutoCommand.toLowerCase();

    			if (strCommandMessage.startsWith(strAutoCommand)) {
    				// Looks like the command was done to auto create a rap sheet
    				// The player name will always be the first argument (i.e. after the command)
    				// So we need to re-format the string a bit to work with CommandHandler


    				String strMessageParts[] = strCommandMessage.split(" ");

    				// Check for > 1 as the player name must be included. We'll check that in the createRapSheetCommand function

    				if (strMessageParts.length > 1) {

    					// Need to add 2 to the length of the passed command array as the plugin name and command will be required
    					String strArgsToPass[] = new String[strMessageParts.length + 2];

    					strArgsToPass[0] = strMessageParts[0];
    					strArgsToPass[1] = strMessageParts[1];

    					for (int j=2; j < strArgsToPass.length;j++) {
    						strArgsToPass[j] = strMessageParts[j-2];
    					}

    					// Logs the sender and the lowercased command line before the sheet is
    					// created.
    					logRapSheetsLogger.info("[" + strPluginTitle + "] Sender:" + event.getSender());
    					logRapSheetsLogger.info("[" + strPluginTitle + "] Command: " + strCommandMessage);
    					RapSheetsCommands.createRapSheetCommand(strPluginTitle, event.getSender(), strArgsToPass);
    				}	// End of If block checking Message Parts array length
    			}	// End of If block checking if a command issued requires a rap sheet to be created
			}	// End of For loop checking configuration entries to see what commands are to be looked for
    	}
    }

    @Override
	public boolean onCommand(CommandSender Sender, Command cmd, String commandLabel, String[] args) {

		boolean fReturnResult = false;

		PluginDescriptionFile pdf = this.getDescription();
		// Rebuilt from the plugin.yml version on every command, so version 1.2 gives "V1.2".
		strPluginVersion = "V" + pdf.getVersion();

		if(cmd.getName().equalsIgnoreCase("rapsheets")) {
			RapSheetsCommands.processCommand(Sender, args, strPluginTitle, strPluginVersion);
			fReturnResult = true;
		}

		return fReturnResult;
	}

	boolean initialisePlugin() {

		boolean fReturnResult = true;

		// Together with saveDefaultConfig, this writes the bundled config.yml only when none
		// exists yet.
		getConfig().options().copyDefaults(true);
		getConfig().options().copyHeader(true);
		saveDefaultConfig();

		// Get some of the configuration entries for use later on
		fAutoCreate = getConfig().getBoolean("AutoCreate");
		// A missing AutoCreate reads as false and a missing Commands as an empty list, and either
		// one turns auto creation off in both listeners.
		lAutoCommands = getConfig().getStringList("Commands");

		// Initialise and set up the database
		if (RapSheetsDB.initialiseDatabase() == false) fReturnResult = false;

		// If the database hasn't been initialised successfully
		return fReturnResult;

	}

    void notifyRapSheetLogin(String strSuspectPlayerName) {

		// Notify plugin users with permission of the player login
		// Re-define the RapSheetsDB handler object for this section
		RapSheetsDB = new DatabaseHandler(this);
		// Relies on the name that onLogin just stored. If the player has no rap sheet row, the
		// message shows ID 0.
		int intPlayerID = RapSheetsDB.retrievePlayerRecordID("UNKNOWN", strSuspectPlayerName);
		int intRapSheetID = RapSheetsDB.retrieveRapSheetID(intPlayerID);

	    for (Player p : Bukkit.getServer().getOnlinePlayers()) {
	        // Only online players with rapsheets.notify receive the notice, and the console gets
	        // nothing.
	        if (p.hasPermission("rapsheets.notify")) {
	        	p.sendMessage(ChatColor.RED + "===========================================");
	        	p.sendMessage(ChatColor.RED + "[" + strPluginTitle + "] Player " + strSuspectPlayerName + " has just joined the server and has a Rap Sheet!");
	        	p.sendMessage(ChatColor.RED + "===========================================");
	        	p.sendMessage(ChatColor.YELLOW + "Type " + ChatColor.GREEN + "/rs view " + intRapSheetID + ChatColor.YELLOW + " to view their Rap Sheet");
	        }
	    }
	}

}
