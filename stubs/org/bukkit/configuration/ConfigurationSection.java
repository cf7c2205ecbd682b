// Stand-in for Bukkit's ConfigurationSection, over the map SnakeYAML loads.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    private Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) value = value instanceof Map<?, ?> section ? section.get(key) : null;
        return value;
    }

    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored: only top-level keys come back, where Bukkit lists nested paths
        // for true.
        return map.keySet();
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path, String def) {
        return contains(path) ? get(path).toString() : def;
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List list ? list : List.of();
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map section ? new ConfigurationSection(section) : null;
    }
}
