// Stand-in for a Minecraft server running the Bukkit API, neither of which a package registry
// serves: it loads plugins/*.jar, enables them, and disables them at "stop" or end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final String version;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    public Server(String version) {
        this.version = version;
        Bukkit.server = this;
    }

    public String getBukkitVersion() {
        return version;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Loads the plugin described by the plugin.yml that the class loader holds, with its data
     * folder under pluginsFolder, and enables it.
     */
    public JavaPlugin enablePlugin(ClassLoader loader, File pluginsFolder) throws Exception {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name));
        plugins.add(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    public void disablePlugins() {
        plugins.forEach(pluginManager::disablePlugin);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(System.getProperty("bukkit.version", "1.21.4-R0.1-SNAPSHOT"));
        File pluginsFolder = new File("plugins");
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URL[] urls = {jar.toURI().toURL()};
            server.enablePlugin(new URLClassLoader(urls, Server.class.getClassLoader()), pluginsFolder);
        }
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // Other console commands are ignored.
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
        }
        server.disablePlugins();
    }
}
