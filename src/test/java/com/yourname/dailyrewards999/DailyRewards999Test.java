/*
 * Runs the DailyRewards999 plugin end to end on a server and checks what players and the console
 * see, what the GUIs hold and what ends up in config.yml and data.yml. Most tests call start,
 * which writes a config and a data file into a fresh numbered server folder and only then loads
 * and enables the plugin from target/classes, so the plugin reads them on enable. Commands and
 * clicks go through run and click, which clear the server's shared output first and return only
 * the lines printed since. Stored results are read back from data.yml on disk, so the tests see
 * what the plugin saved rather than what it holds in memory.
 */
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
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.ChatColor;
import org.bukkit.Material;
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

    /**
     * Temporary directory for each test; every server that start creates gets its own subfolder
     * inside it.
     */
    @TempDir
    File folder;
    /**
     * The server currently running; start replaces it and stop disables whichever one is last.
     */
    private Server server;
    private Player alex;
    private Player steve;
    /**
     * Counts calls to start so each gets a new folder, server1, server2 and so on; pluginFile uses
     * the same count.
     */
    private int starts;

    @AfterEach
    void stop() {
        // A test that restarts several times leaves only its last server here; start itself
        // disables the earlier ones.
        server.disable();
    }

    /**
     * Starts a server in a new folder with Alex and the operator Steve online. data holds entries
     * "name lastClaim streakDay" separated by commas; settings are path, value pairs set over the
     * shipped config.yml.
     */
    private void start(String data, Object... settings) throws Exception {
        // Disabling first lets the old plugin save and stop before a new server with new files
        // takes over within the same test.
        if (server != null) {
            server.disable();
        }
        // Pre-increment, so the first start in a test uses server1; the update test relies on this
        // when it expects the download under server2 after its second start.
        server = new Server(new File(folder, "server" + ++starts));
        alex = server.join("Alex");
        steve = server.join("Steve");
        steve.setOp(true);
        // Starting from the shipped config.yml keeps unset keys at their shipped values; a setting
        // whose value is null, as with rewards null in the GUI test, removes that key.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("target/classes/config.yml"));
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        // Both files are written before load and enable so the plugin finds them when it starts.
        config.save(pluginFile("config.yml"));
        YamlConfiguration players = new YamlConfiguration();
        // An empty data string gives an empty data.yml rather than one entry with an empty name;
        // entries may have a space after the comma, hence the trim.
        for (String entry : data.isEmpty() ? new String[0] : data.split(",")) {
            String[] fields = entry.trim().split(" ");
            // A name other than Alex or Steve, such as Bob or Carl, is joined here, so every
            // player with data is online.
            Player player = server.getPlayer(fields[0]) != null ? server.getPlayer(fields[0]) : server.join(fields[0]);
            // Entries are keyed by UUID, with lastClaim in epoch seconds and streakDay as the last
            // claimed day.
            players.set(player.getUniqueId() + ".lastClaim", Long.parseLong(fields[1]));
            players.set(player.getUniqueId() + ".streakDay", Integer.parseInt(fields[2]));
        }
        players.save(pluginFile("data.yml"));
        server.load(new File("target/classes"));
        server.enable();
    }

    /**
     * Path inside the latest server folder; it uses the same count as start, so it points at the
     * right files only after start has run.
     */
    private File pluginFile(String name) {
        return new File(folder, "server" + starts + "/plugins/DailyRewards999/" + name);
    }

    private static long now() {
        return Instant.now().getEpochSecond();
    }

    /** What the console printed while the sender ran the command line. */
    private String run(CommandSender sender, String commandLine) {
        // Clearing first makes the returned text only this command's lines, which allows exact
        // equality checks.
        server.output.clear();
        server.dispatch(sender, commandLine);
        return String.join("\n", server.output);
    }

    private String click(Player player, int slot) {
        server.output.clear();
        server.click(player, slot);
        return String.join("\n", server.output);
    }

    /**
     * Slots are numbered from 0, so in the daily GUI slot i shows Day i + 1.
     */
    private ItemStack slot(Player player, int slot) {
        return player.getOpenInventory().getTopInventory().getItem(slot);
    }

    /**
     * Colour codes are stripped so names compare as plain text such as "Day 3 - Next".
     */
    private String name(Player player, int slot) {
        return ChatColor.stripColor(slot(player, slot).getItemMeta().getDisplayName());
    }

    /**
     * Reads data.yml from disk on every call; -1 means the player has no entry, which the
     * setstreak test uses to show that refused input stored nothing.
     */
    private int storedStreak(Player player) {
        return YamlConfiguration.loadConfiguration(pluginFile("data.yml")).getInt(player.getUniqueId() + ".streakDay", -1);
    }

    private String placeholders(Player player, String text) {
        return server.placeholders.setPlaceholders(player, text);
    }

    /** The console's output once a line containing text was printed, waiting up to ten seconds. */
    private String awaitOutput(String text) throws InterruptedException {
        // Polls at most 100 times with 100 ms sleeps, about ten seconds. If the text never appears
        // it still returns the output, and the caller's contains check fails instead. Waiting is
        // needed because the update check runs on its own thread, so its log lines arrive after
        // enable returns.
        for (int i = 0; i < 100 && server.output.stream().noneMatch(line -> line.contains(text)); i++) {
            Thread.sleep(100);
        }
        return String.join("\n", server.output);
    }

    @Test
    void enableWritesConfigAndDataRegistersCommandsAndExpansionAndDisableSavesData() throws Exception {
        // Uses the temp folder itself rather than start, so the plugin has to create config.yml
        // and data.yml on its own.
        server = new Server(folder);
        JavaPlugin plugin = server.load(new File("target/classes"));
        server.enable();
        File dataFolder = new File(folder, "plugins/DailyRewards999");
        // The written config must match the shipped one byte for byte.
        assertEquals(Files.readString(new File("target/classes/config.yml").toPath()), Files.readString(new File(dataFolder, "config.yml").toPath()));
        assertTrue(new File(dataFolder, "data.yml").exists());
        for (String command : new String[] {"daily", "dailyrewards999"}) {
            assertSame(plugin, server.getCommand(command).getExecutor());
            assertSame(plugin, server.getCommand(command).getTabCompleter());
        }
        // Only the plugin's own placeholder is replaced; %other_value% has no registered expansion
        // and stays as written.
        assertEquals("7 %other_value%", placeholders(server.join("Alex"), "%dailyrewards999_max_streak% %other_value%"));
        // Deleting data.yml and seeing it come back after disable shows that disable saves the
        // data.
        assertTrue(new File(dataFolder, "data.yml").delete());
        server.disable();
        assertTrue(new File(dataFolder, "data.yml").exists());
    }

    @Test
    void guiShowsClaimedNextAndFuturePanesOverTheFiller() throws Exception {
        // Alex claimed Day 2 99 seconds ago, so Day 2 shows as claimed, Day 3 is next but still
        // waiting, Days 4 to 7 are future, and slots 7 to 26 hold filler.
        start("Alex " + (now() - 99) + " 2");
        assertTrue(run(alex, "daily").contains("Alex opens Daily Rewards"));
        assertEquals(ChatColor.DARK_GREEN + "Daily Rewards", alex.getOpenInventory().getTitle());
        // Three rows of nine slots.
        assertEquals(27, alex.getOpenInventory().getTopInventory().getSize());
        assertEquals("Day 2 - Claimed", name(alex, 1));
        assertEquals(Material.GREEN_STAINED_GLASS_PANE, slot(alex, 1).getType());
        assertEquals("Day 3 - Next", name(alex, 2));
        assertEquals(Material.YELLOW_STAINED_GLASS_PANE, slot(alex, 2).getType());
        // 23h 58m 21s is 86301 seconds, that is 86400 minus the 99 already passed, so the shipped
        // cooldown is one day; 20s allows for a second ticking during the test.
        assertTrue(slot(alex, 2).getItemMeta().getLore().get(1).matches(ChatColor.GRAY + "Time remaining: 23h 58m 2[01]s"));
        assertEquals("Day 7", name(alex, 6));
        assertEquals(Material.RED_STAINED_GLASS_PANE, slot(alex, 6).getType());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(alex, 7).getType());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(alex, 26).getType());

        // With the rewards section removed, the command only prints a message and opens nothing.
        start("", "rewards", null);
        assertEquals("Alex <- [DailyRewards] No rewards configured.", run(alex, "daily"));
    }

    @Test
    void claimGivesTheRewardSavesTheStreakAndClosesTheGui() throws Exception {
        start("");
        run(alex, "daily");
        assertEquals("Day 1 - Click to claim!", name(alex, 0));
        // A click on a filler slot prints nothing and leaves the pane in place.
        assertTrue(click(alex, 10).isEmpty());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(alex, 10).getType());
        String said = click(alex, 0);
        assertEquals(Material.IRON_INGOT, alex.getInventory().getItem(0).getType());
        assertEquals(5, alex.getInventory().getItem(0).getAmount());
        assertEquals(1, storedStreak(alex));
        // The stored claim time must be within five seconds of now, a margin for a slow run.
        assertTrue(Math.abs(now() - YamlConfiguration.loadConfiguration(pluginFile("data.yml")).getLong(alex.getUniqueId() + ".lastClaim", 0)) < 5);
        assertTrue(said.contains("Alex hears ENTITY_PLAYER_LEVELUP"));
        assertTrue(said.contains("Alex <- [DailyRewards] You claimed Day 1: IRON_INGOT (5)!"));
        // A successful claim closes the GUI.
        assertNull(alex.getOpenInventory());
    }

    @Test
    void claimRulesForRandomDaysCooldownWrongDayMissedDayMilestoneWrapAndFullInventory() throws Exception {
        // More than one day plus 100 seconds ago, so the one-day cooldown has run out.
        long yesterday = now() - 86400 - 100;
        start("Alex " + yesterday + " 3", "rewards.day5", null);
        run(alex, "daily");
        // Slot 3 is Day 4, whose reward can be any one of three items, so the check accepts each
        // of them.
        assertTrue(click(alex, 3).matches("(?s).*You claimed Day 4: (COOKED_BEEF \\(8\\)|EXPERIENCE_BOTTLE \\(5\\)|DIAMOND \\(1\\))!.*"));
        // Day 5 has no entry, so it is drawn from random_rewards too; with those off nothing is given.
        start("Alex " + yesterday + " 4", "rewards.day5", null, "random_rewards.enabled", false);
        run(alex, "daily");
        // Clicking Day 5 gives nothing and leaves the stored streak at 4, as the next check shows.
        assertEquals("Alex <- [DailyRewards] Random rewards are not configured or enabled.", click(alex, 4));
        assertEquals(4, storedStreak(alex));

        // A 60 s cooldown and a claim a day ago make Day 3 claimable. setstreak then moves the
        // stored streak to 4 while the open GUI still shows the old days.
        start("Alex " + yesterday + " 2", "claim_cooldown_seconds", 60);
        run(alex, "daily");
        run(steve, "daily setstreak Alex 4");
        // The click on slot 2, Day 3, is checked against the stored streak, so it is refused and
        // Day 5 is named.
        assertEquals("Alex <- [DailyRewards] You cannot claim this reward right now. Expected Day 5.", click(alex, 2));
        YamlConfiguration config = YamlConfiguration.loadConfiguration(pluginFile("config.yml"));
        // 86400 + 3725 + 100 = 90225 seconds. The claim was 86500 seconds ago, so 3725 seconds
        // remain: 1h 2m 5s, or 4s once another second has passed.
        config.set("claim_cooldown_seconds", 86400 + 3725 + 100);
        config.save(pluginFile("config.yml"));
        // The changed config only takes effect through reload, run here from the console.
        run(server.console, "dailyrewards999 reload");
        run(steve, "daily setstreak Alex 2");
        assertTrue(click(alex, 2).matches("Alex <- \\[DailyRewards\\] You have already claimed your daily reward\\. Come back in 1h 2m [45]s!"));

        // The last claim was three days ago, a missed day, so the GUI offers Day 1 and the claim
        // resets the streak to 1.
        start("Alex " + (now() - 3 * 86400) + " 5");
        run(alex, "daily");
        assertEquals("Day 1 - Click to claim!", name(alex, 0));
        String said = click(alex, 0);
        assertTrue(said.contains("Your daily reward streak has been reset! Claim Day 1 to start a new streak."));
        assertTrue(said.contains("Alex hears ENTITY_VILLAGER_NO"));
        assertEquals(1, storedStreak(alex));

        start("Alex " + yesterday + " 6");
        run(alex, "daily");
        // Slot 6 is Day 7, which the test expects to be a milestone.
        said = click(alex, 6);
        assertTrue(said.contains("Alex <- [DailyRewards] 🎉 Milestone reached! Day 7 streak!"));
        assertTrue(said.contains("Alex hears UI_TOAST_CHALLENGE_COMPLETE"));

        // After Day 7 the streak wraps: the GUI offers Day 1 and the claim starts again at 1.
        start("Alex " + yesterday + " 7");
        run(alex, "daily");
        assertEquals("Day 1 - Click to claim!", name(alex, 0));
        assertEquals("Day 2", name(alex, 1));
        // Fills all 36 slots with 64 ingots each except for 2 spaces, so of the 5 ingots claimed 2
        // fit and 3 are dropped at Alex's position.
        alex.getInventory().addItem(new ItemStack(Material.IRON_INGOT, 36 * 64 - 2));
        said = click(alex, 0);
        assertTrue(said.contains("Congratulations! You've reached the maximum streak of 7 days! Starting a new streak."));
        assertTrue(said.contains("You claimed Day 1: IRON_INGOT (5)!"));
        assertTrue(said.contains("IRON_INGOT x3 dropped at Alex in world"));
        assertEquals(1, storedStreak(alex));
        // GUI and claim wrap at the lower of the last day and max_streak.
        start("Alex " + yesterday + " 7", "max_streak", 100);
        run(alex, "daily");
        // max_streak 100 is above the last configured day, 7, so the streak still wraps after Day
        // 7.
        assertTrue(click(alex, 0).contains("maximum streak of 7 days! Starting a new streak."));
        // max_streak 5 with a stored streak of 5 wraps before the configured Days 6 and 7, so the
        // claim is Day 1.
        start("Alex " + yesterday + " 5", "max_streak", 5);
        run(alex, "daily");
        assertTrue(click(alex, 0).contains("You claimed Day 1: IRON_INGOT (5)!"));
    }

    @Test
    void nextNamesTheClaimableDayOrTheTimeLeft() throws Exception {
        // Only Steve has data, claimed 99 s ago. Alex has none, so Alex's next reward is Day 1,
        // while Steve must wait 86301 seconds.
        start("Steve " + (now() - 99) + " 1");
        assertEquals("Alex <- [DailyRewards] Next claimable reward: Day 1 - IRON_INGOT x5", run(alex, "daily next"));
        assertTrue(run(steve, "daily next").matches("Steve <- \\[DailyRewards\\] Time until next reward: 23h 58m 2[01]s"));
    }

    @Test
    void streakShowsOwnStatisticsAndAnotherPlayersOnlyToAdmins() throws Exception {
        // Three days since the last claim makes the shown current streak 0, although 4 is stored.
        start("Alex " + (now() - 3 * 86400) + " 4");
        String said = run(alex, "daily streak");
        assertTrue(said.contains("Your Streak Statistics:"));
        assertTrue(said.contains("Current Streak: 0 days"));
        assertTrue(said.contains("Streak will reset on next claim (missed a day)"));
        // Viewing another player's statistics needs admin rights, which the operator Steve has.
        assertEquals("Alex <- [DailyRewards] You do not have permission to do that.", run(alex, "daily streak Steve"));
        assertTrue(run(steve, "daily streak Alex").contains("Steve <- [DailyRewards] Alex's Streak Statistics:"));
    }

    @Test
    void checkShowsAPlayersStatusToAdmins() throws Exception {
        // A last claim far in the past, so nothing is left to wait; the date is expected in the
        // system's default zone.
        start("Alex 1700000000 3");
        assertEquals(String.join("\n", "Steve <- [DailyRewards] Daily Reward Status for Alex:", "Steve <- - Current Streak: 3",
            "Steve <- - Last Claim: " + LocalDate.ofInstant(Instant.ofEpochSecond(1700000000), ZoneId.systemDefault()),
            "Steve <- - Time Until Next Claim: 0s"), run(steve, "daily check Alex"));
        assertEquals("Steve <- [DailyRewards] Usage: /daily check <player>", run(steve, "daily check"));
        assertEquals("Steve <- [DailyRewards] Player not found or not online: Nobody", run(steve, "daily check Nobody"));
    }

    @Test
    void resetRemovesThePlayersDataAndTellsBoth() throws Exception {
        start("Alex 1700000000 3");
        // The name is given in lower case, so the player lookup is expected to ignore case; both
        // the admin and Alex get a message.
        assertEquals("Steve <- [DailyRewards] Successfully reset daily rewards for player: Alex\n"
            + "Alex <- [DailyRewards] Your daily reward streak has been reset by an admin.", run(steve, "daily reset alex"));
        // The whole entry under Alex's UUID is gone, not just set to zero.
        assertNull(YamlConfiguration.loadConfiguration(pluginFile("data.yml")).get(alex.getUniqueId().toString()));
        assertEquals("Steve <- [DailyRewards] Usage: /daily reset <player>", run(steve, "daily reset"));
    }

    @Test
    void setstreakStoresTheStreakRefusesBadNumbersAndWarnsAboveTheCap() throws Exception {
        start("");
        // None of the three refused inputs stores anything, as the -1 that follows shows.
        assertEquals("Steve <- [DailyRewards] Invalid number: x", run(steve, "daily setstreak Alex x"));
        assertEquals("Steve <- [DailyRewards] Streak cannot be negative.", run(steve, "daily setstreak Alex -1"));
        assertEquals("Steve <- [DailyRewards] Usage: /daily setstreak <player> <days>", run(steve, "daily setstreak Alex"));
        assertEquals(-1, storedStreak(alex));
        // A value above the cap of 7 gets a warning but is still stored; "from 0" because Alex had
        // no data.
        assertEquals("Steve <- [DailyRewards] Warning: Setting streak above max cap (7).\n"
            + "Steve <- [DailyRewards] Set Alex's streak from 0 to 9 days.\n"
            + "Alex <- [DailyRewards] Your daily reward streak has been set to 9 by an admin.", run(steve, "daily setstreak Alex 9"));
        assertEquals(9, storedStreak(alex));
    }

    @Test
    void adminPanelItemsCloseItAndPrintTheirHint() throws Exception {
        start("");
        run(steve, "daily admin");
        assertEquals(ChatColor.DARK_RED + "Daily Rewards Admin Panel", steve.getOpenInventory().getTitle());
        assertEquals(54, steve.getOpenInventory().getTopInventory().getSize());
        // The items in slots 10 and 12 close the panel and print a hint; slot 49 only closes it.
        assertEquals("Steve closes Daily Rewards Admin Panel\nSteve <- [DailyRewards] Use /daily reset <player> to reset a player's data.", click(steve, 10));
        run(steve, "daily admin");
        assertEquals("Steve closes Daily Rewards Admin Panel\nSteve <- [DailyRewards] Use /daily check <player> to view player status.", click(steve, 12));
        run(steve, "daily admin");
        assertEquals("Steve closes Daily Rewards Admin Panel", click(steve, 49));
        // Clicking moved no panel item into Steve's own inventory.
        assertNull(steve.getInventory().getItem(0));
    }

    @Test
    void reloadAppliesTheChangedConfigAndOtherArgumentsPrintTheUsage() throws Exception {
        start("");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(pluginFile("config.yml"));
        config.set("max_streak", 30);
        config.save(pluginFile("config.yml"));
        // Reload needs permission: Alex lacks it and the console has it.
        assertEquals("Alex <- [DailyRewards] You do not have permission to do that.", run(alex, "dailyrewards999 reload"));
        assertTrue(run(server.console, "dailyrewards999 reload").endsWith("[DailyRewards] DailyRewards999 configuration reloaded."));
        // The placeholder shows the edited max_streak only after the reload.
        assertEquals("30", placeholders(alex, "%dailyrewards999_max_streak%"));
        // An unknown argument prints the usage message and then the command's usage line.
        assertEquals("Alex <- [DailyRewards] Usage: /dailyrewards999 reload\nAlex <- /dailyrewards999 reload", run(alex, "dailyrewards999 foo"));
    }

    @Test
    void tabCompletionOffersSubcommandsByPermissionAndOnlinePlayers() throws Exception {
        start("");
        // Alex sees only the player subcommands. Steve, an operator, also gets the admin ones,
        // listed first in a fixed order.
        assertEquals(List.of("next", "streak"), server.complete(alex, "daily "));
        assertEquals(List.of("reset", "check", "admin", "setstreak", "next", "streak"), server.complete(steve, "daily "));
        // Filtering by prefix keeps that order.
        assertEquals(List.of("setstreak", "streak"), server.complete(steve, "daily s"));
        // Player names are matched ignoring case, so "st" gives Steve; Alex, without admin rights,
        // gets no names after check.
        assertEquals(List.of("Steve"), server.complete(steve, "daily check st"));
        assertEquals(List.of(), server.complete(alex, "daily check "));
        assertEquals(List.of("reload"), server.complete(server.console, "dailyrewards999 r"));
    }

    @Test
    void placeholdersGiveThePlayersValues() throws Exception {
        // The timezone placeholder echoes the configured zone, and next_claim_time is 86400 - 99
        // seconds.
        start("Alex " + (now() - 99) + " 2", "timezone", "Europe/Berlin");
        assertEquals("2 7 Europe/Berlin", placeholders(alex, "%dailyrewards999_current_streak% %dailyrewards999_max_streak% %dailyrewards999_timezone%"));
        assertTrue(placeholders(alex, "%dailyrewards999_next_claim_time%").matches("23h 58m 2[01]s"));
        // Steve has no data, so he can claim now; an unknown parameter for the plugin's
        // placeholder stays as written.
        assertEquals("Ready to claim! %dailyrewards999_unknown%", placeholders(steve, "%dailyrewards999_next_claim_time% %dailyrewards999_unknown%"));
    }

    @Test
    void gatesRefuseTheConsoleAndPlayersWithoutPermission() throws Exception {
        start("");
        // The console is refused because the command needs a player.
        assertEquals("[DailyRewards] Only players can use this command.", run(server.console, "daily"));
        assertEquals("Alex <- [DailyRewards] You do not have permission to do that.", run(alex, "daily reset Steve"));
        assertEquals("Alex <- [DailyRewards] You do not have permission to do that.", run(alex, "daily admin"));
        // Removing daily.use blocks even the plain command, and no GUI opens.
        alex.setPermission("daily.use", false);
        assertEquals("Alex <- [DailyRewards] You do not have permission to do that.", run(alex, "daily"));
        assertNull(alex.getOpenInventory());
    }

    @Test
    void updateCheckDownloadsANewerVersionAndOnlyLogsFailures() throws Exception {
        File versions = new File(folder, "versions");
        versions.mkdirs();
        // With only the 1.0.0 jar in the folder, the plugin is expected to report itself up to
        // date at 1.0.0.
        Files.writeString(new File(versions, "dailyrewards999-1.0.0.jar").toPath(), "old");
        HttpServer api = UpdateApi.start(versions, 0);
        try {
            // The port is read back from the running server rather than fixed.
            String url = "http://127.0.0.1:" + api.getAddress().getPort();
            start("", "auto_update.enabled", true, "auto_update.auto_download", true, "auto_update.api_url", url);
            // The check runs on its own thread, so the log line is awaited rather than read right
            // after start.
            assertTrue(awaitOutput("up to date").contains("DailyRewards999 is up to date (1.0.0)."));

            Files.writeString(new File(versions, "dailyrewards999-1.2.0.jar").toPath(), "new");
            start("", "auto_update.enabled", true, "auto_update.auto_download", true, "auto_update.api_url", url);
            assertTrue(awaitOutput("Downloaded").contains("A new version of DailyRewards999 is available: 1.2.0 (running 1.0.0)."));
            // The plugin loads from the target/classes folder rather than from a jar, so its path
            // does not end in .jar. The download is therefore named after the plugin,
            // DailyRewards999.jar, and lands in the second server's update folder.
            assertEquals("new", Files.readString(new File(folder, "server2/plugins/update/DailyRewards999.jar").toPath()));
        } finally {
            api.stop(0);
        }
        // The test expects this address to give no answer, so the check fails, only a warning is
        // logged and the server still starts.
        start("", "auto_update.enabled", true, "auto_update.api_url", "http://127.0.0.1:1");
        assertTrue(awaitOutput("Could not check for updates").contains("[WARNING] [DailyRewards999] Could not check for updates"));
    }

    // Rules the jobs rest on

    @Test
    void rewardStringsAndDayKeysAreParsedOrRejectedWithAWarning() throws Exception {
        // A LinkedHashMap keeps the keys in this order in the written config.
        Map<String, Object> rewards = new LinkedHashMap<>();
        rewards.put("day2", "BREAD(2)");
        rewards.put("Day1", "DIAMOND (5)");
        rewards.put("day3", "diamond (5)");
        rewards.put("day4", "DIAMOND 5");
        rewards.put("day5", "STONE_X (1)");
        rewards.put("day6", "DIAMOND (0)");
        rewards.put("day7", "DIAMOND (99999999999)");
        rewards.put("dayX", "DIAMOND (1)");
        rewards.put("bonus", "DIAMOND (1)");
        rewards.put("day-2", "DIAMOND (1)");
        // Day1 with a capital D and BREAD(2) without a space are accepted. Lower-case materials, a
        // missing bracket pair, unknown materials and an amount beyond int range (99999999999 >
        // 2147483647) are rejected with warnings, as are keys not of the form day plus a number.
        start("", "rewards", rewards, "random_rewards.rewards", List.of("EMERALD (1)", "emerald"));
        String log = String.join("\n", server.output);
        for (String warning : new String[] {"Invalid reward format for day3: diamond (5)", "Invalid reward format for day4: DIAMOND 5",
                "Invalid material name: STONE_X", "Error parsing reward string (format 1): DIAMOND (99999999999)",
                "Invalid reward day key: dayX", "Invalid reward day key: bonus", "Invalid reward day key: day-2",
                "Invalid random reward format: emerald"}) {
            assertTrue(log.contains("[WARNING] [DailyRewards999] " + warning), warning);
        }
        run(alex, "daily");
        // Slot 0 shows Day1's reward, and slot 1 shows Day 2's BREAD with the space added; Day 3
        // has no valid entry and falls back to a random reward.
        assertTrue(slot(alex, 0).getItemMeta().getLore().contains(ChatColor.GOLD + "Reward: DIAMOND (5)"));
        assertTrue(slot(alex, 1).getItemMeta().getLore().contains(ChatColor.GRAY + "Reward: BREAD (2)"));
        assertTrue(slot(alex, 2).getItemMeta().getLore().contains(ChatColor.GRAY + "Reward: Random Reward"));
        // Day 6's amount of 0 is shown as 1, and the rejected day7 makes Day 6 the last day, so
        // slot 6 holds filler.
        assertTrue(slot(alex, 5).getItemMeta().getLore().contains(ChatColor.GRAY + "Reward: DIAMOND (1)"));
        assertEquals("Day 6", name(alex, 5));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(alex, 6).getType());
    }

    @Test
    void invalidSettingsFallBackWithAWarning() throws Exception {
        // Every setting here is invalid: gui_rows 9 is outside 1 to 6, max_streak 0 is below 1,
        // and the other values are not a known item, zone or sound.
        start("", "gui_rows", 9, "fill_item", "NOT_AN_ITEM", "timezone", "Mars/Base", "max_streak", 0, "sounds.claim.sound", "nope");
        String log = String.join("\n", server.output);
        assertTrue(log.contains("Invalid gui_rows value in config.yml. Must be between 1 and 6. Defaulting to 3."));
        assertTrue(log.contains("Invalid fill_item material in config.yml. Defaulting to GRAY_STAINED_GLASS_PANE."));
        assertTrue(log.contains("Invalid timezone 'Mars/Base' in config.yml. Using server default."));
        assertTrue(log.contains("Invalid max_streak value in config.yml. Must be at least 1. Defaulting to 100."));
        assertTrue(log.contains("Invalid sound 'nope' in config.yml. Using default."));
        // The fallbacks take effect: max_streak 100, the system's zone, 27 slots, grey filler and
        // the level-up sound on a claim.
        assertEquals("100 " + ZoneId.systemDefault().getId(), placeholders(alex, "%dailyrewards999_max_streak% %dailyrewards999_timezone%"));
        run(alex, "daily");
        assertEquals(27, alex.getOpenInventory().getTopInventory().getSize());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(alex, 26).getType());
        assertTrue(click(alex, 0).contains("Alex hears ENTITY_PLAYER_LEVELUP"));
    }

    @Test
    void aMissedDayIsACalendarDayInTheConfiguredZoneAndTheCooldownCountsSeconds() throws Exception {
        String zone = "Pacific/Kiritimati";
        // Start of yesterday in that zone. Alex's claim one second earlier falls on the day before
        // yesterday and counts as missed, while Steve's one second later does not. The 60 s
        // cooldown has passed for both, so only the calendar day decides.
        long startOfYesterday = LocalDate.now(ZoneId.of(zone)).minusDays(1).atStartOfDay(ZoneId.of(zone)).toEpochSecond();
        start("Alex " + (startOfYesterday - 1) + " 3, Steve " + (startOfYesterday + 1) + " 3", "timezone", zone, "claim_cooldown_seconds", 60);
        assertEquals("0", placeholders(alex, "%dailyrewards999_current_streak%"));
        assertEquals("3", placeholders(steve, "%dailyrewards999_current_streak%"));

        // With a 60 s cooldown, Alex claimed 50 s ago and still has to wait, while Steve claimed
        // 61 s ago and can claim Day 2.
        start("Alex " + (now() - 50) + " 1, Steve " + (now() - 61) + " 1", "claim_cooldown_seconds", 60);
        assertTrue(run(alex, "daily next").contains("Time until next reward: "));
        assertEquals("Steve <- [DailyRewards] Next claimable reward: Day 2 - BREAD x16", run(steve, "daily next"));
    }

    @Test
    void formatSecondsWritesHoursMinutesAndSecondsWithoutDays() throws Exception {
        // Each remaining time is one second longer than named, so a second passing keeps the check exact.
        long now = now();
        // With a 90000 s cooldown, Alex's claim one second in the future leaves 90001 s, shown as
        // 25h 1s. Bob claimed 86274 s ago, leaving 3726 s, or 1h 2m 6s. Carl claimed 89939 s ago,
        // leaving 61 s, or 1m 1s. Zero parts are left out, and hours can exceed 24.
        start("Alex " + (now + 1) + " 1, Bob " + (now - 86275 + 1) + " 1, Carl " + (now - 89940 + 1) + " 1", "claim_cooldown_seconds", 90000);
        assertTrue(run(steve, "daily check Alex").matches("(?s).*Time Until Next Claim: 25h [01]s"));
        assertTrue(run(steve, "daily check Bob").matches("(?s).*Time Until Next Claim: 1h 2m [56]s"));
        assertTrue(run(steve, "daily check Carl").matches("(?s).*Time Until Next Claim: 1m [01]s"));
        // Steve has no data, so nothing is left to wait and the text is 0s.
        assertTrue(run(steve, "daily check Steve").endsWith("Time Until Next Claim: 0s"));
    }
}
