/*
 * Drives the plugin end to end through StandinServer and checks what players are told. Each test
 * writes an optional config.yml into a fresh plugins folder, feeds scripted lines on standard
 * input and captures standard output, which must match a regex in full. In the script, "name
 * /command" runs a command, "name +permission" grants one, and a trailing tab asks for
 * completions; each reply prints as "name < message".
 */
package com.melmetor;

import static org.junit.Assert.assertTrue;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.StandinServer;
import org.junit.Test;

public class wCooldownTest {
    /**
     * JUnit builds a new instance per test, so the nanoTime suffix gives each test its own data
     * folder.
     */
    final Path config = Path.of("target", "plugins" + System.nanoTime(), "wCooldown", "config.yml");

    InputStream write(String yaml, String typed) throws IOException {
        Files.createDirectories(config.getParent());
        if (yaml != null) Files.writeString(config, yaml);
        return new ByteArrayInputStream(typed.getBytes());
    }

    void run(String printedRegex, InputStream typed) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(typed);
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            // Passes the plugins root; the server appends the plugin.yml name, which must be
            // wCooldown to reach this config.
            StandinServer.main(new String[] {config.getParent().getParent().toString()});
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").matches(printedRegex));
    }

    @Test
    public void enableAddsMissingFormatsAndKeepsTheRest() throws Exception {
        // Either alternative passes, since the clock may cross a second between the two /home
        // runs.
        run("a < (1min|59sec)\n", write("format-seconds: sec\nformat-minutes: min\n"
                + "cooldowns: {home: {commands: [home], message: ['%cooldown%']}}", "a /home\na /home\n"));
        // (?s) lets .* span lines: the given keys stay first and the missing formats are saved
        // after them.
        assertTrue(Files.readString(config).matches("(?s)format-seconds: sec.*cooldowns.*format-days: d\n"));
    }

    @Test
    public void repeatIsHeldForThatPlayerOnly() throws Exception {
        run("a < §cWait (1m|59s) to use /home again.\n", write(null, "a /home\na /x:HOME x\nb /home\n"));
    }

    @Test
    public void firstGroupInConfigOrderBeatsDefault() throws Exception {
        // c holds mvp and vip and gets vip's 10, while a, with no group, gets default's 30.
        run("a < (30|29)\nb < (20|19)\nc < (10|9)\n", write("cooldowns: {home: {commands: [home], groups: "
                + "{vip: 10m, mvp: 20m, default: 30m}, message: ['%cooldown_minutes%']}}", "a /home\na /home\n"
                + "b +wcooldown.group.mvp\nb /home\nb /home\nc +wcooldown.group.mvp\nc +wcooldown.group.vip\n"
                + "c /home\nc /home\n"));
    }

    @Test
    public void bypassAndAdminAreNeverHeld() throws Exception {
        run("", write(null, "a +wcooldown.bypass.home\na /home\na /home\nb +wcooldown.bypass.*\nb /home\nb /home\n"
                + "c +wcooldown.admin\nc /home\nc /home\n"));
    }

    @Test
    public void shorterCooldownPassesAndReplacesTheStoredOne() throws Exception {
        run("a < §cWait (10s|9s) .*\n", write(null, "a /home\na +wcooldown.group.vip\na /home\na /home\n"));
    }

    @Test
    public void reloadNeedsAdminAndTakesEffect() throws Exception {
        // Writing on first read delays the new config until after onEnable, so only the reload can
        // pick it up.
        InputStream typed = new InputStream() {
            InputStream rest;

            public int read() throws IOException {
                if (rest == null) rest = write("cooldowns: {home: {commands: [home], message: [new]}}", "a /home\n"
                        + "a /wcooldown reload\na /cooldown\nb +wcooldown.admin\nb /wcooldown reload\na /home\n");
                return rest.read();
            }
        };
        run("a < §cNo permission.\na < /cooldown reload\n"
                + "b < §x§7§4§A§C§F§6● §fConfiguration was reloaded\na < new\n", typed);
    }

    @Test
    public void tabOffersReload() throws Exception {
        // Completions print as a list, hence the escaped bracket.
        run("\\[reload]\n", write(null, "a /cooldown \t\n"));
    }
}
