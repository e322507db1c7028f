/*
 * Stand-in for a Minecraft server: a console program, not a game. Started on a folder, it loads
 * each jar in its plugins/ as a Bukkit server does, and turns console lines into players joining,
 * leaving and typing commands, and into console commands:
 *   join NAME [UUID] [PERMISSION...]   quit NAME   as NAME /COMMAND ARGS...   stop
 * Any other line is a console command. The console holds every permission.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer implements Server {

	private final File fileFolder;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> mapOnlinePlayers = new LinkedHashMap<String, Player>();

	private final CommandSender console = new CommandSender() {
		public void sendMessage(String strMessage) { System.out.println(strMessage); }
		public boolean hasPermission(String strPermission) { return true; }
		public String getName() { return "CONSOLE"; }
	};

	public ConsoleServer(File fileFolder) {
		this.fileFolder = fileFolder;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		ConsoleServer server = new ConsoleServer(new File(args.length > 0 ? args[0] : "."));
		File[] fileJars = new File(server.fileFolder, "plugins").listFiles((fileDir, strName) -> strName.endsWith(".jar"));
		for (File fileJar : fileJars == null ? new File[0] : fileJars) {
			server.loadPlugin(new URLClassLoader(new URL[] { fileJar.toURI().toURL() }, ConsoleServer.class.getClassLoader()));
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String strLine;
		do {
			strLine = reader.readLine();
		} while (server.command(strLine == null ? "stop" : strLine.trim()));
	}

	// Reads the plug-in's plugin.yml, creates its main class, hands it its parts and enables it
	public void loadPlugin(ClassLoader loader) throws ReflectiveOperationException {
		PluginDescriptionFile pdf = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName(pdf.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(this, pdf, new File(new File(fileFolder, "plugins"), pdf.getName()));
		pluginManager.enablePlugin(plugin);
	}

	// Runs one console line; false once it stopped the server
	public boolean command(String strLine) {
		if (strLine.isEmpty()) return true;
		String[] strWords = strLine.split(" ");
		switch (strWords[0]) {
		case "stop":
			for (JavaPlugin plugin : new ArrayList<JavaPlugin>(pluginManager.getPlugins())) pluginManager.disablePlugin(plugin);
			return false;
		case "join":
		case "quit":
			if (strWords.length < 2) System.out.println("Usage: join NAME [UUID] [PERMISSION...], or quit NAME");
			else if (strWords[0].equals("join")) join(strWords);
			else mapOnlinePlayers.remove(strWords[1]);
			break;
		case "as":
			Player player = strWords.length > 2 ? mapOnlinePlayers.get(strWords[1]) : null;
			if (player == null) {
				System.out.println("Usage: as NAME /COMMAND ARGS..., for an online NAME");
				break;
			}
			String strMessage = strLine.split(" ", 3)[2];
			pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, strMessage));
			runPluginCommand(player, strMessage.substring(1));
			break;
		default:
			pluginManager.callEvent(new ServerCommandEvent(console, strLine));
			runPluginCommand(console, strLine);
		}
		return true;
	}

	// join NAME [UUID] [PERMISSION...]: the UUID is derived from the name unless one is given
	private void join(String[] strWords) {
		String strName = strWords[1];
		UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + strName).getBytes(StandardCharsets.UTF_8));
		int intFirstPermission = 2;
		if (strWords.length > 2 && strWords[2].matches("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}")) {
			uuid = UUID.fromString(strWords[2]);
			intFirstPermission = 3;
		}
		Set<String> setPermissions = new HashSet<String>(Arrays.asList(strWords).subList(Math.min(intFirstPermission, strWords.length), strWords.length));
		Player player = new OnlinePlayer(strName, uuid, setPermissions);
		mapOnlinePlayers.put(strName, player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	// Runs the plug-in command that the line's first word names, or is an alias of
	private void runPluginCommand(CommandSender sender, String strCommandLine) {
		String[] strWords = strCommandLine.split(" ");
		String strLabel = strWords[0].toLowerCase();
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
				Object objAliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
				if (entry.getKey().equalsIgnoreCase(strLabel) || (objAliases instanceof List<?> lAliases && lAliases.contains(strLabel))) {
					plugin.onCommand(sender, new Command(entry.getKey()), strLabel, Arrays.copyOfRange(strWords, 1, strWords.length));
					return;
				}
			}
		}
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return mapOnlinePlayers.values();
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	// A player's messages print as [NAME] message
	private class OnlinePlayer implements Player {

		private final String strName;
		private final UUID uuid;
		private final Set<String> setPermissions;

		OnlinePlayer(String strName, UUID uuid, Set<String> setPermissions) {
			this.strName = strName;
			this.uuid = uuid;
			this.setPermissions = setPermissions;
		}

		public void sendMessage(String strMessage) { System.out.println("[" + strName + "] " + strMessage); }
		public boolean hasPermission(String strPermission) { return setPermissions.contains(strPermission); }
		public String getName() { return strName; }
		public UUID getUniqueId() { return uuid; }
		public boolean isOnline() { return mapOnlinePlayers.containsValue(this); }

	}

}
