package com.yourname.dailyrewards999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.UpdateApi;

/**
 * The jobs of ../shared/JOBS.md, each through the stand-in server loading the real plugin.yml and
 * class from target/classes.
 */
class DailyRewards999Test {

    @TempDir
    File folder;
    private Server server;
    private Player alex;
    private Player steve;
    private int starts;

    @AfterEach
    void stop() {
        server.disable();
    }

    /**
     * Starts a server in a new folder with Alex and the operator Steve online. data holds entries
     * "name lastClaim streakDay" separated by commas; settings are path, value pairs set over the
     * shipped config.yml.
     */
    private void start(String data, Object... settings) throws Exception {
        if (server != null) {
            server.disable();
        }
        server = new Server(new File(folder, "server" + ++starts));
        alex = server.join("Alex");
        steve = server.join("Steve");
        steve.setOp(true);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("target/classes/config.yml"));
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        config.save(pluginFile("config.yml"));
        YamlConfiguration players = new YamlConfiguration();
        for (String entry : data.isEmpty() ? new String[0] : data.split(",")) {
            String[] fields = entry.trim().split(" ");
            Player player = server.getPlayer(fields[0]) != null ? server.getPlayer(fields[0]) : server.join(fields[0]);
            players.set(player.getUniqueId() + ".lastClaim", Long.parseLong(fields[1]));
            players.set(player.getUniqueId() + ".streakDay", Integer.parseInt(fields[2]));
        }
        players.save(pluginFile("data.yml"));
        server.load(new File("target/classes"));
        server.enable();
    }

    private File pluginFile(String name) {
        return new File(folder, "server" + starts + "/plugins/DailyRewards999/" + name);
    }

    private static long now() {
        return Instant.now().getEpochSecond();
    }

    /** What the console printed while the sender ran the command line. */
    private String run(CommandSender sender, String commandLine) {
        server.output.clear();
        server.dispatch(sender, commandLine);
        return String.join("\n", server.output);
    }

    private String click(Player player, int slot) {
        server.output.clear();
        server.click(player, slot);
        return String.join("\n", server.output);
    }

    private ItemStack slot(Player player, int slot) {
        return player.getOpenInventory().getTopInventory().getItem(slot);
    }

    private String name(Player player, int slot) {
        return ChatColor.stripColor(slot(player, slot).getItemMeta().getDisplayName());
    }

    private int storedStreak(Player player) {
        return YamlConfiguration.loadConfiguration(pluginFile("data.yml")).getInt(player.getUniqueId() + ".streakDay", -1);
    }

    private String placeholders(Player player, String text) {
        return server.placeholders.setPlaceholders(player, text);
    }

    /** The console's output once a line containing text was printed, waiting up to ten seconds. */
    private String awaitOutput(String text) throws InterruptedException {
        for (int i = 0; i < 100 && server.output.stream().noneMatch(line -> line.contains(text)); i++) {
            Thread.sleep(100);
        }
        return String.join("\n", server.output);
    }

    // J1
    @Test
    void enableWritesConfigAndDataRegistersCommandsAndExpansionAndDisableSavesData() throws Exception {
        server = new Server(folder);
        JavaPlugin plugin = server.load(new File("target/classes"));
        server.enable();
        File dataFolder = new File(folder, "plugins/DailyRewards999");
        assertEquals(Files.readString(new File("target/classes/config.yml").toPath()), Files.readString(new File(dataFolder, "config.yml").toPath()));
        assertTrue(new File(dataFolder, "data.yml").exists());
        for (String command : new String[] {"daily", "dailyrewards999"}) {
            assertSame(plugin, server.getCommand(command).getExecutor());
            assertSame(plugin, server.getCommand(command).getTabCompleter());
        }
        assertEquals("7 %other_value%", placeholders(server.join("Alex"), "%dailyrewards999_max_streak% %other_value%"));
        assertTrue(new File(dataFolder, "data.yml").delete());
        server.disable();
        assertTrue(new File(dataFolder, "data.yml").exists());
    }

    // J13
    @Test
    void updateCheckDownloadsANewerVersionAndOnlyLogsFailures() throws Exception {
        File versions = new File(folder, "versions");
        versions.mkdirs();
        Files.writeString(new File(versions, "dailyrewards999-1.0.0.jar").toPath(), "old");
        HttpServer api = UpdateApi.start(versions, 0);
        try {
            String url = "http://127.0.0.1:" + api.getAddress().getPort();
            start("", "auto_update.enabled", true, "auto_update.auto_download", true, "auto_update.api_url", url);
            assertTrue(awaitOutput("up to date").contains("DailyRewards999 is up to date (1.0.0)."));

            Files.writeString(new File(versions, "dailyrewards999-1.2.0.jar").toPath(), "new");
            start("", "auto_update.enabled", true, "auto_update.auto_download", true, "auto_update.api_url", url);
            assertTrue(awaitOutput("Downloaded").contains("A new version of DailyRewards999 is available: 1.2.0 (running 1.0.0)."));
            assertEquals("new", Files.readString(new File(folder, "server2/plugins/update/DailyRewards999.jar").toPath()));
        } finally {
            api.stop(0);
        }
        start("", "auto_update.enabled", true, "auto_update.api_url", "http://127.0.0.1:1");
        assertTrue(awaitOutput("Could not check for updates").contains("[WARNING] [DailyRewards999] Could not check for updates"));
    }
}
