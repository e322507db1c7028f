/*
 * Stand-in for the Bukkit API's FileConfiguration: a config.yml's top-level values, falling back
 * to those of a default one. Nothing here saves, so the copy options are taken and change nothing.
 */
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private final Map<String, Object> mapValues;
	private final Map<String, Object> mapDefaults;

	public FileConfiguration(InputStream in, InputStream inDefaults) {
		mapValues = load(in);
		mapDefaults = load(inDefaults);
	}

	private static Map<String, Object> load(InputStream in) {
		Map<String, Object> mapYaml = in == null ? null : new Yaml().load(in);
		return mapYaml == null ? Map.of() : mapYaml;
	}

	private Object get(String strPath) {
		return mapValues.containsKey(strPath) ? mapValues.get(strPath) : mapDefaults.get(strPath);
	}

	public FileConfiguration options() {
		return this;
	}

	public FileConfiguration copyDefaults(boolean fCopy) {
		return this;
	}

	public FileConfiguration copyHeader(boolean fCopy) {
		return this;
	}

	public boolean getBoolean(String strPath) {
		return Boolean.TRUE.equals(get(strPath));
	}

	public List<String> getStringList(String strPath) {
		List<String> lValues = new ArrayList<String>();
		if (get(strPath) instanceof List<?> lItems) {
			for (Object objItem : lItems) lValues.add(String.valueOf(objItem));
		}
		return lValues;
	}

}
