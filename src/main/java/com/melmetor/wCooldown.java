/*
 * Puts per-command cooldowns on player commands, configured in groups under the "cooldowns" config
 * section, and adds a reload command. Before a command runs, the event handler finds the first
 * configured entry listing that command and picks a duration from the player's group permission.
 * It then blocks the command with a formatted message or records a new end time. The end times are
 * kept only in this instance's memory, so reloading the config leaves active cooldowns running.
 * Durations are read through parseTime.
 */
package com.melmetor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class wCooldown extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    /**
     * Player UUID, then cooldown key, maps to the epoch-millisecond time at which that cooldown
     * ends.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Together with copyDefaults and saveConfig, this writes any missing unit labels into the
        // saved config file.
        getConfig().addDefault("format-seconds", "s");
        getConfig().addDefault("format-minutes", "m");
        getConfig().addDefault("format-hours", "h");
        getConfig().addDefault("format-days", "d");
        getConfig().options().copyDefaults(true);
        saveConfig();

        getServer().getPluginManager().registerEvents(this, this);
        getCommand("wcooldown").setExecutor(this);
        getCommand("cooldown").setExecutor(this);
        getCommand("wcooldown").setTabCompleter(this);
        getCommand("cooldown").setTabCompleter(this);
    }

    /**
     * HIGHEST priority runs after handlers of lower priorities, and ignoreCancelled skips commands
     * they already blocked, so no cooldown starts for them.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        // Drops the leading slash and any "plugin:" prefix, and keeps the first word in lower case,
        // so command names in the config must be lower case to match.
        String cmd = event.getMessage().substring(1).split(" ")[0].replaceFirst(".*:", "").toLowerCase();
        ConfigurationSection section = getConfig().getConfigurationSection("cooldowns");
        if (section == null) return;

        Player player = event.getPlayer();
        if (player.hasPermission("wcooldown.admin")) return;

        // Only the first entry whose command list contains the command is applied, because both
        // branches below end the loop with break.
        for (String key : section.getKeys(false)) {
            if (!section.getStringList(key + ".commands").contains(cmd)) continue;

            if (player.hasPermission("wcooldown.bypass.*") || player.hasPermission("wcooldown.bypass." + key)) {
                return;
            }

            ConfigurationSection groups = section.getConfigurationSection(key + ".groups");
            long cooldownSeconds = 60L;
            boolean found = false;

            if (groups != null) {
                // Groups are checked in config order and the first permitted one wins. "default"
                // is used only when none match, and 60 seconds is used when there is no groups
                // section.
                for (String group : groups.getKeys(false)) {
                    if (group.equalsIgnoreCase("default")) continue;
                    if (player.hasPermission("wcooldown.group." + group)) {
                        cooldownSeconds = parseTime(groups.getString(group, "60s"));
                        found = true;
                        break;
                    }
                }

                if (!found && groups.contains("default")) {
                    cooldownSeconds = parseTime(groups.getString("default", "60s"));
                }
            }

            UUID uuid = player.getUniqueId();
            long now = System.currentTimeMillis();
            cooldowns.putIfAbsent(uuid, new HashMap<>());
            long endTime = cooldowns.get(uuid).getOrDefault(key, 0L);
            // For example, a 30 second cooldown applied at now = 1,000,000 gives 1,030,000.
            long newEndTime = now + (cooldownSeconds * 1000);

            // Still on cooldown, unless the new cooldown would end earlier than the stored one
            if (now < endTime && newEndTime >= endTime) {
                event.setCancelled(true);

                // Integer division drops the partial second, so 3725 seconds splits into 1h 2m 5s,
                // and 500 ms left gives 0.
                long totalRemaining = (endTime - now) / 1000;
                long d = totalRemaining / 86400;
                long h = (totalRemaining % 86400) / 3600;
                long m = (totalRemaining % 3600) / 60;
                long s = totalRemaining % 60;

                StringBuilder sb = new StringBuilder();
                String fs = getConfig().getString("format-seconds", "s");
                String fm = getConfig().getString("format-minutes", "m");
                String fh = getConfig().getString("format-hours", "h");
                String fd = getConfig().getString("format-days", "d");

                if (d > 0) sb.append(d).append(fd).append(" ");
                if (h > 0) sb.append(h).append(fh).append(" ");
                if (m > 0) sb.append(m).append(fm).append(" ");
                // This prints "0s" when every unit is zero, so the message is never empty.
                if (s > 0 || sb.length() == 0) sb.append(s).append(fs);

                String fmt = sb.toString().trim();

                for (String line : section.getStringList(key + ".message")) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            line.replace("%cooldown%", fmt)
                                    .replace("%cooldown_days%", String.valueOf(totalRemaining / 86400))
                                    .replace("%cooldown_hours%", String.valueOf(totalRemaining / 3600))
                                    .replace("%cooldown_minutes%", String.valueOf(totalRemaining / 60))
                                    .replace("%cooldown_seconds%", String.valueOf(totalRemaining))
                                    .replace("%command%", cmd)
                    ));
                }
                break;
            } else {
                // The cooldown starts only when a command is let through. Blocked attempts do not
                // extend it.
                cooldowns.get(uuid).put(key, newEndTime);
                break;
            }
        }
    }

    /**
     * Seconds, or a number and its unit, for example "2h" gives 7200. Empty, null or non-numeric
     * input gives 60.
     */
    private long parseTime(String time) {
        try {
            // "90" has the unit "0", so it reaches the default case and parses as 90 seconds.
            // "1.5h" fails to parse and gives 60.
            String unit = time.substring(time.length() - 1).toLowerCase();
            long value = Long.parseLong(time.substring(0, time.length() - 1));
            switch (unit) {
                case "s": return value;
                case "m": return value * 60;
                case "h": return value * 3600;
                case "d": return value * 86400;
                default: return Long.parseLong(time);
            }
        } catch (Exception e) {
            return 60;
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("wcooldown.admin")) {
                sender.sendMessage(ChatColor.RED + "No permission.");
                return true;
            }
            reloadConfig();
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    "§x§7§4§A§C§F§6● &fConfiguration was reloaded"));
            return true;
        }
        // Returning false makes the server show the command's usage for any argument other than
        // reload.
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // "reload" is offered for the first argument whatever the player has typed so far.
        if (args.length == 1) return Collections.singletonList("reload");
        return Collections.emptyList();
    }
}
