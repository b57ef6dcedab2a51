// Stand-in for the Bukkit API, which no package registry serves: only what HTMLPlugin calls.
package org.bukkit.configuration.file;

import java.util.Map;

/**
 * Top-level keys of a YAML file. A getter answers its default when the key is missing or holds
 * another type.
 */
public class FileConfiguration {

    private final Map<?, ?> values;

    public FileConfiguration(Map<?, ?> values) {
        // An empty file loads as null.
        this.values = values == null ? Map.of() : values;
    }

    public int getInt(String path, int def) {
        return values.get(path) instanceof Integer value ? value : def;
    }

    public String getString(String path, String def) {
        return values.get(path) instanceof String value ? value : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }
}
