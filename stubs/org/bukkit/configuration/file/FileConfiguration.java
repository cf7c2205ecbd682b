// Stand-in for Bukkit's FileConfiguration.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    private final Map<String, Object> defaults = new LinkedHashMap<>();

    public FileConfiguration(Map<String, Object> map) {
        super(map);
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public FileConfiguration options() {
        return this;
    }

    public void copyDefaults(boolean value) {
        // Dotted paths become literal top-level keys here, where Bukkit would nest them.
        if (value) defaults.forEach(map::putIfAbsent);
    }

    public String saveToString() {
        return new Yaml().dump(map);
    }
}
