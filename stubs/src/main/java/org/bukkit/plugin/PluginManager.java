// Stand-in for the Bukkit API, which no package registry serves: only what HTMLPlugin calls.
package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
    }
}
