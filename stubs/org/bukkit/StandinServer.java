// Stand-in for a Bukkit server: loads the plug-in that plugin.yml names and runs what players type.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandinServer {
    record Person(String name, Set<String> granted) implements Player {
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(name.getBytes());
        }

        public void sendMessage(String message) {
            System.out.println(name + " < " + message);
        }

        public boolean hasPermission(String permission) {
            return granted.contains(name + " " + permission);
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, Object> yml = new Yaml().load(StandinServer.class.getResourceAsStream("/plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
        ((Map<String, Map<String, String>>) yml.get("commands")).forEach((name, command) ->
                plugin.commands.put(name, new PluginCommand(command.get("usage"))));
        List<Listener> listeners = new ArrayList<>();
        // registerEvents ignores the owning plug-in and only collects listeners.
        plugin.server = () -> (listener, owner) -> listeners.add(listener);
        plugin.dataFolder = Path.of(args.length > 0 ? args[0] : "plugins", (String) yml.get("name"));
        plugin.onEnable();

        Set<String> granted = new HashSet<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.split(" ", 2);
            Person player = new Person(words[0], granted);
            if (words[1].startsWith("+")) {
                granted.add(line.replace(" +", " "));
                continue;
            }
            String[] parts = words[1].replace("\t", "").substring(1).split(" ", -1);
            String[] commandArgs = Arrays.copyOfRange(parts, 1, parts.length);
            PluginCommand command = plugin.commands.get(parts[0]);
            if (line.endsWith("\t")) {
                if (command != null) {
                    System.out.println(command.completer.onTabComplete(player, command, parts[0], commandArgs));
                }
                continue;
            }
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, words[1]);
            for (Listener listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    // Unlike Bukkit, each @EventHandler method gets every event, in no priority
                    // order, even when the event is cancelled and ignoreCancelled is set.
                    if (method.isAnnotationPresent(EventHandler.class)) method.invoke(listener, event);
                }
            }
            if (!event.isCancelled() && command != null
                    && !command.executor.onCommand(player, command, parts[0], commandArgs)) {
                player.sendMessage(command.usage.replace("<command>", parts[0]));
            }
        }
    }
}
