/*
 * Stand-in for the Bukkit API's PluginManager: the enabled plug-ins and the listeners their events
 * go to.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final List<JavaPlugin> lPlugins = new ArrayList<JavaPlugin>();
	private final List<Listener> lListeners = new ArrayList<Listener>();

	public List<JavaPlugin> getPlugins() {
		return lPlugins;
	}

	public void enablePlugin(JavaPlugin plugin) {
		lPlugins.add(plugin);
		plugin.onEnable();
	}

	public void disablePlugin(JavaPlugin plugin) {
		if (lPlugins.remove(plugin)) plugin.onDisable();
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		lListeners.add(listener);
	}

	// Runs every registered @EventHandler method that takes this kind of event
	public void callEvent(Object event) {
		for (Listener listener : lListeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (InvocationTargetException e) {
						e.getCause().printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
