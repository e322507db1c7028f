/*
 * Stand-in for the Bukkit API's JavaPlugin: only the members RapSheets calls, and init, through
 * which the stand-in server hands a loaded plug-in its parts.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

	private Server server;
	private PluginDescriptionFile pdfDescription;
	private File fileDataFolder;
	private FileConfiguration config;

	public final void init(Server server, PluginDescriptionFile pdfDescription, File fileDataFolder) {
		this.server = server;
		this.pdfDescription = pdfDescription;
		this.fileDataFolder = fileDataFolder;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command cmd, String strLabel, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return pdfDescription;
	}

	public File getDataFolder() {
		return fileDataFolder;
	}

	// Copies the jar's config.yml into the data folder when none is there
	public void saveDefaultConfig() {
		File fileConfig = new File(fileDataFolder, "config.yml");
		if (fileConfig.exists()) return;
		fileDataFolder.mkdirs();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			Files.copy(in, fileConfig.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// The data folder's config.yml as it was when first asked for, falling back to the jar's
	public FileConfiguration getConfig() {
		if (config != null) return config;
		File fileConfig = new File(fileDataFolder, "config.yml");
		try (InputStream inDefaults = getClass().getClassLoader().getResourceAsStream("config.yml");
				InputStream in = fileConfig.exists() ? new FileInputStream(fileConfig) : null) {
			config = new FileConfiguration(in, inDefaults);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return config;
	}

}
