/*
 * Stand-in for the Bukkit API's PluginDescriptionFile: a plug-in's plugin.yml.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

	private final Map<String, Object> mapYaml;

	public PluginDescriptionFile(InputStream inPluginYml) {
		mapYaml = new Yaml().load(inPluginYml);
	}

	public String getName() {
		return String.valueOf(mapYaml.get("name"));
	}

	public String getMain() {
		return String.valueOf(mapYaml.get("main"));
	}

	public String getVersion() {
		return String.valueOf(mapYaml.get("version"));
	}

	// Each command's name with its entries, such as aliases
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		return (Map<String, Map<String, Object>>) mapYaml.getOrDefault("commands", Map.of());
	}

}
