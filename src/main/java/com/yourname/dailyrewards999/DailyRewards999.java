/*
 * Runs a daily-reward plugin. On enable it reads config.yml into fields, loads per-player claim
 * data from data.yml, and wires the /daily and /dailyrewards999 commands and inventory clicks to
 * this one class. /daily builds a chest GUI whose first slots hold one pane per configured day,
 * colored from the player's stored lastClaim and streakDay. Clicking the "Click to claim!" pane
 * sends the parsed day number to handleClaim, which re-checks day order and cooldown, gives the
 * item, advances the streak and writes data.yml. Streaks compare calendar dates in the configured
 * timezone, while the cooldown is raw seconds; the GUI, claim handler, /daily next, /daily streak
 * and the placeholder expansion each repeat the missed-day calculation and must stay in agreement.
 */
package com.yourname.dailyrewards999;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin instance is also the event listener, command executor and tab completer, which is why
 * onEnable registers this for all three roles.
 */
public class DailyRewards999 extends JavaPlugin implements Listener, TabExecutor {

    /**
     * Backing file for dataConfig; set once in setupDataFile and reused by every save.
     */
    private File dataFile;
    /**
     * In-memory copy of data.yml, keyed by the player's UUID string with lastClaim and streakDay
     * children; setPlayerData and resetPlayerData write it to disk at once, and onDisable saves it
     * again.
     */
    private YamlConfiguration dataConfig;

    /**
     * Minimum seconds between claims, compared against now minus lastClaim; this is separate from
     * the calendar-date check used for streaks, so with 86400 a claim at 23:00 still blocks a
     * claim at 08:00 the next date.
     */
    private long claimCooldownSeconds;
    private int guiRows;
    private Material fillItemMaterial;
    private List<String> claimedItemLore;
    private List<String> unclaimedItemLore;
    /**
     * Day number to reward, filled in ascending day order; a null value marks a "random" day, and
     * a day number with no entry also reads as null through get(), so both are handled as random
     * in the GUI and in handleClaim.
     */
    private LinkedHashMap<Integer, Reward> rewardsMap;
    /**
     * Pool that handleClaim picks from for null days; stays empty unless random_rewards.enabled is
     * true.
     */
    private List<Reward> randomRewards;
    private boolean randomRewardsEnabled;
    private boolean autoUpdateEnabled;
    private boolean autoDownloadUpdate;

    private String prefix;
    private String claimedRewardMessage;
    private String alreadyClaimedMessage;
    private String noPermissionMessage;
    private String streakResetMessage;

    /**
     * Zone used by every LocalDate conversion, so the missed-day rule follows midnight in this
     * zone rather than the host's clock when they differ.
     */
    private ZoneId serverTimezone;
    /**
     * Upper bound on streakDay; claiming and the GUI wrap back to Day 1 once the next day would
     * pass the smaller of this and the highest configured day.
     */
    private int maxStreakCap;

    private Sound claimSound;
    private float claimSoundVolume;
    private float claimSoundPitch;
    private Sound milestoneSound;
    private float milestoneSoundVolume;
    private float milestoneSoundPitch;
    private Sound streakResetSound;
    private float streakResetSoundVolume;
    private float streakResetSoundPitch;
    private boolean soundsEnabled;

    private static final String PERMISSION_DAILY_USE = "daily.use";
    /**
     * onInventoryClick recognises the rewards GUI only by comparing the view title to this exact
     * colored string, so any inventory with the same title is handled as this GUI.
     */
    private static final String INVENTORY_TITLE = ChatColor.DARK_GREEN + "Daily Rewards";
    private static final Material CLAIMABLE_PANE_MATERIAL = Material.GREEN_STAINED_GLASS_PANE;
    private static final Material UNCLAIMED_PANE_MATERIAL = Material.RED_STAINED_GLASS_PANE;
    private static final String DATA_FILE_NAME = "data.yml";
    /**
     * Matches an uppercase material name, one space, then an amount in parentheses: "DIAMOND (5)"
     * gives groups "DIAMOND" and "5"; lowercase names or extra spaces do not match.
     */
    private static final Pattern REWARD_PATTERN = Pattern.compile("^([A-Z_]+) \\((\\d+)\\)$");

    @Override
    public void onEnable() {
        // Order matters: defaults are written, settings parsed and data.yml opened before
        // listeners and commands are registered, because the handlers read these fields.
        saveDefaultConfig();
        loadConfigValues();
        setupDataFile();
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("daily").setExecutor(this);
        getCommand("daily").setTabCompleter(this);
        getCommand("dailyrewards999").setExecutor(this);
        getCommand("dailyrewards999").setTabCompleter(this);

        // The expansion is only constructed when PlaceholderAPI is loaded, so nothing touches its
        // classes otherwise.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new DailyRewardsPlaceholderExpansion(this).register();
        }

        // The update check runs only when auto_update.enabled is true (default true); the
        // auto_download flag is passed through unchanged.
        if (autoUpdateEnabled) {
            new UpdateChecker(this, "dailyrewards999", getDescription().getVersion(), autoDownloadUpdate).checkForUpdates();
        }

        getLogger().info("DailyRewards999 enabled.");
    }

    @Override
    public void onDisable() {
        // Flushes dataConfig on shutdown; claims and admin edits have already been saved
        // individually through setPlayerData.
        saveDataFile();
        getLogger().info("DailyRewards999 disabled.");
    }

    /**
     * Reads each setting from config.yml into fields, replacing invalid values with defaults and
     * logging a warning; called from onEnable and again by the reload subcommand, and each call
     * builds a fresh rewardsMap and randomRewards list.
     */
    private void loadConfigValues() {
        FileConfiguration config = getConfig();

        // Default cooldown is one day expressed in seconds.
        claimCooldownSeconds = config.getLong("claim_cooldown_seconds", 86400L);
        guiRows = config.getInt("gui_rows", 3);

        // A chest inventory holds rows times 9 slots, at most 54, so only 1 to 6 rows are
        // accepted.
        if (guiRows < 1 || guiRows > 6) {
            getLogger().warning("Invalid gui_rows value in config.yml. Must be between 1 and 6. Defaulting to 3.");
            guiRows = 3;
        }

        String fillItemName = config.getString("fill_item", "GRAY_STAINED_GLASS_PANE");
        // getMaterial needs the exact enum name; an unknown name returns null and the gray pane is
        // used instead.
        fillItemMaterial = Material.getMaterial(fillItemName);
        if (fillItemMaterial == null) {
            getLogger().warning("Invalid fill_item material in config.yml. Defaulting to GRAY_STAINED_GLASS_PANE.");
            fillItemMaterial = Material.GRAY_STAINED_GLASS_PANE;
        }

        claimedItemLore = config.getStringList("claimed_item_lore");
        unclaimedItemLore = config.getStringList("unclaimed_item_lore");

        // Reward days map - use LinkedHashMap to preserve config order
        rewardsMap = new LinkedHashMap<>();
        // Each key under rewards is a day key such as day1, whose value is a reward string or the
        // word random.
        ConfigurationSection rewardsSection = config.getConfigurationSection("rewards");
        if (rewardsSection == null) {
            getLogger().warning("No rewards section found in config.yml!");
            // The other settings still load; an empty section leaves no days configured.
            rewardsSection = new YamlConfiguration();
        }

        // Parse random rewards
        randomRewardsEnabled = config.getBoolean("random_rewards.enabled", false);
        // Random rewards are parsed before the day keys and only when enabled, so a disabled pool
        // stays empty even if entries are listed.
        randomRewards = new ArrayList<>();
        if (randomRewardsEnabled) {
            List<String> randomRewardStrings = config.getStringList("random_rewards.rewards");
            for (String rewardString : randomRewardStrings) {
                Reward reward = parseReward(rewardString);
                if (reward != null) {
                    randomRewards.add(reward);
                } else {
                    getLogger().warning("Invalid random reward format: " + rewardString);
                }
            }
        }

        // Get all keys and sort them properly by day number
        List<String> keys = new ArrayList<>(rewardsSection.getKeys(false));

        // Sort keys by extracting day number for proper ordering
        keys.sort(Comparator.comparingInt(this::extractDayNumber));

        // Keys are sorted by extracted day so insertion into the LinkedHashMap is ascending; for
        // keys day10, day2 and bonus the order is bonus (-1), day2, day10, and bonus is then
        // skipped.
        for (String key : keys) {
            String rewardString = rewardsSection.getString(key);
            int day = extractDayNumber(key);

            // Rejects non-day keys and keys such as day0 or day-3, which parse to numbers below 1.
            if (day < 1) {
                getLogger().warning("Invalid reward day key: " + key);
                continue;
            }

            // The value random, in any letter case, stores a null reward so handleClaim draws from
            // the random pool for that day.
            if (rewardString.equalsIgnoreCase("random")) {
                // Mark this day as random reward
                rewardsMap.put(day, null); // null indicates random reward
                continue;
            }

            Reward reward = parseReward(rewardString);
            if (reward == null) {
                getLogger().warning("Invalid reward format for " + key + ": " + rewardString);
                continue;
            }

            // Keys that resolve to the same number, such as day1 and day01, share one map entry
            // and the later put replaces the earlier.
            rewardsMap.put(day, reward);
        }

        // Parse messages with support for & color codes
        prefix = ChatColor.translateAlternateColorCodes('&', config.getString("messages.prefix", "&6[&bDailyRewards&6] "));
        claimedRewardMessage = ChatColor.translateAlternateColorCodes('&', config.getString("messages.claimed_reward", "&aYou have claimed your daily reward!"));
        alreadyClaimedMessage = ChatColor.translateAlternateColorCodes('&', config.getString("messages.already_claimed", "&cYou have already claimed your daily reward. Come back in %time%!"));
        noPermissionMessage = ChatColor.translateAlternateColorCodes('&', config.getString("messages.no_permission", "&cYou do not have permission to claim this reward."));
        streakResetMessage = ChatColor.translateAlternateColorCodes('&', config.getString("messages.streak_reset", "&cYour daily reward streak has been reset! Claim Day 1 to start a new streak."));

        // Load timezone configuration
        String timezoneString = config.getString("timezone", "server");
        // The value server means the JVM default zone; anything else must be a zone ID such as UTC
        // or America/New_York, and a rejected ID falls back to the default.
        if (timezoneString.equalsIgnoreCase("server")) {
            serverTimezone = ZoneId.systemDefault();
        } else {
            try {
                serverTimezone = ZoneId.of(timezoneString);
            } catch (Exception e) {
                getLogger().warning("Invalid timezone '" + timezoneString + "' in config.yml. Using server default.");
                serverTimezone = ZoneId.systemDefault();
            }
        }
        getLogger().info("Using timezone: " + serverTimezone.getId());

        // Load max streak cap
        maxStreakCap = config.getInt("max_streak", 100);
        // A cap below 1 would leave no valid streak day, so it is reset to 100.
        if (maxStreakCap < 1) {
            getLogger().warning("Invalid max_streak value in config.yml. Must be at least 1. Defaulting to 100.");
            maxStreakCap = 100;
        }

        // Load sound configuration
        soundsEnabled = config.getBoolean("sounds.enabled", true);
        // Each sound name goes through parseSound, so a bad name yields the level-up sound rather
        // than null.
        claimSound = parseSound(config.getString("sounds.claim.sound", "ENTITY_PLAYER_LEVELUP"));
        claimSoundVolume = (float) config.getDouble("sounds.claim.volume", 1.0);
        claimSoundPitch = (float) config.getDouble("sounds.claim.pitch", 1.0);
        milestoneSound = parseSound(config.getString("sounds.milestone.sound", "UI_TOAST_CHALLENGE_COMPLETE"));
        milestoneSoundVolume = (float) config.getDouble("sounds.milestone.volume", 1.0);
        milestoneSoundPitch = (float) config.getDouble("sounds.milestone.pitch", 1.0);
        streakResetSound = parseSound(config.getString("sounds.streak_reset.sound", "ENTITY_VILLAGER_NO"));
        streakResetSoundVolume = (float) config.getDouble("sounds.streak_reset.volume", 1.0);
        streakResetSoundPitch = (float) config.getDouble("sounds.streak_reset.pitch", 1.0);

        // Load auto-update configuration
        autoUpdateEnabled = config.getBoolean("auto_update.enabled", true);
        // Only read here; passed to the update checker from onEnable.
        autoDownloadUpdate = config.getBoolean("auto_update.auto_download", true);
    }

    /**
     * Upper-cases the name and resolves it as a Sound constant; a null or unknown name falls back
     * to ENTITY_PLAYER_LEVELUP, so a misconfigured milestone or reset sound plays the level-up
     * sound.
     */
    private Sound parseSound(String soundName) {
        if (soundName == null) {
            return Sound.ENTITY_PLAYER_LEVELUP;
        }
        try {
            return Sound.valueOf(soundName.toUpperCase());
        } catch (IllegalArgumentException e) {
            getLogger().warning("Invalid sound '" + soundName + "' in config.yml. Using default.");
            return Sound.ENTITY_PLAYER_LEVELUP;
        }
    }

    /**
     * Plays only for that player at their own location; does nothing when sounds.enabled is false.
     */
    private void playSound(Player player, Sound sound, float volume, float pitch) {
        if (!soundsEnabled || sound == null) return;
        player.playSound(player.getLocation(), sound, volume, pitch);
    }

    /**
     * Fixed milestone list checked against the streak after it advances; with the streak capped at
     * 30 days, only 7, 14, 21 and 30 can ever match.
     */
    private boolean isMilestoneDay(int day) {
        return day == 7 || day == 14 || day == 21 || day == 30 || day == 60 || day == 90 || day == 100;
    }

    /**
     * Today's date in the configured zone, compared with getDateFromEpochSeconds results to detect
     * missed days.
     */
    private LocalDate getTodayInTimezone() {
        return LocalDate.now(serverTimezone);
    }

    /**
     * Converts a stored epoch-second claim time to its calendar date in the configured zone, so a
     * claim at 23:30 and a check at 00:10 fall on dates one apart.
     */
    private LocalDate getDateFromEpochSeconds(long epochSeconds) {
        return Instant.ofEpochSecond(epochSeconds).atZone(serverTimezone).toLocalDate();
    }

    /**
     * Extracts the day number from a config key like "day1", "day2", etc.
     * Returns -1 if the key is invalid.
     */
    private int extractDayNumber(String key) {
        if (key == null) {
            return -1;
        }

        if (!key.toLowerCase().startsWith("day")) {
            return -1;
        }

        try {
            return Integer.parseInt(key.substring(3));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Turns a config string into a Reward, accepting "NAME (n)" or "NAME(n)" after trimming; it
     * logs and returns null on a format mismatch, an unknown material, or an amount too large for
     * an int such as 99999999999.
     */
    private Reward parseReward(String rewardString) {
        if (rewardString == null) {
            return null;
        }

        // Remove surrounding whitespace
        String trimmed = rewardString.trim();

        // First try with space: MATERIAL_NAME (amount)
        String materialName = null;
        int amount = 0;

        Matcher matcher = REWARD_PATTERN.matcher(trimmed);
        if (matcher.matches()) {
            try {
                materialName = matcher.group(1);
                amount = Integer.parseInt(matcher.group(2));
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                getLogger().warning("Error parsing reward string (format 1): " + rewardString + " - " + e.getMessage());
                return null;
            }
        } else {
            // Try without space: MATERIAL_NAME(amount)
            Pattern altPattern = Pattern.compile("^([A-Z_]+)\\((\\d+)\\)$");
            Matcher altMatcher = altPattern.matcher(trimmed);
            if (altMatcher.matches()) {
                try {
                    materialName = altMatcher.group(1);
                    amount = Integer.parseInt(altMatcher.group(2));
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                    getLogger().warning("Error parsing reward string (format 2): " + rewardString + " - " + e.getMessage());
                    return null;
                }
            } else {
                getLogger().warning("Invalid reward format: " + rewardString + ". Expected: MATERIAL_NAME (amount) or MATERIAL_NAME(amount)");
                return null;
            }
        }

        // Material names are taken as written, so a name that passes the regex but is not a
        // Material constant is rejected here.
        Material material = Material.getMaterial(materialName);
        if (material == null) {
            getLogger().warning("Invalid material name: " + materialName);
            return null;
        }

        // An amount of 0 is raised to 1, so "DIAMOND (0)" still gives one diamond.
        if (amount < 1) {
            amount = 1; // Minimum amount
        }

        return new Reward(material, amount);
    }

    // Data file setup
    private void setupDataFile() {
        // Creates the plugin folder and an empty data.yml on first run; a failure is only logged
        // and loading continues.
        dataFile = new File(getDataFolder(), DATA_FILE_NAME);
        if (!dataFile.exists()) {
            try {
                getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe("Could not create data file: " + e.getMessage());
            }
        }
        // Loads whatever the file holds into dataConfig; all later reads and writes go through
        // this object.
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    /**
     * Writes the whole dataConfig to disk; an IOException is logged and the in-memory data is
     * kept.
     */
    private void saveDataFile() {
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            getLogger().severe("Could not save data file: " + e.getMessage());
        }
    }

    // Player data storage with streak
    private PlayerData getPlayerData(UUID uuid) {
        String uuidString = uuid.toString();
        long lastClaim = dataConfig.getLong(uuidString + ".lastClaim", 0L);
        int streakDay = dataConfig.getInt(uuidString + ".streakDay", 0);
        return new PlayerData(lastClaim, streakDay);
    }

    /**
     * Writes both fields and saves the file immediately, so every claim or setstreak costs one
     * full write of data.yml.
     */
    private void setPlayerData(UUID uuid, PlayerData data) {
        String uuidString = uuid.toString();
        dataConfig.set(uuidString + ".lastClaim", data.lastClaim);
        dataConfig.set(uuidString + ".streakDay", data.streakDay);
        saveDataFile();
    }

    /**
     * Completely resets a player's daily reward data
     * @param uuid The player's UUID
     */
    private void resetPlayerData(UUID uuid) {
        String uuidString = uuid.toString();
        dataConfig.set(uuidString, null);
        saveDataFile();
    }

    /**
     * daily.use gates the GUI and every /daily subcommand, including the admin ones, which check
     * daily.admin on top.
     */
    private boolean hasPermission(Player player) {
        return player.hasPermission(PERMISSION_DAILY_USE);
    }

    /**
     * Gets the maximum day configured in rewards map.
     */
    private int getMaxDay() {
        if (rewardsMap == null || rewardsMap.isEmpty()) {
            return 0;
        }
        try {
            return Collections.max(rewardsMap.keySet());
        } catch (Exception e) {
            getLogger().warning("Error getting max day: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Creates the daily rewards inventory for a player
     */
    private Inventory createDailyInventory(Player player) {
        // Returning null when no days are configured lets onCommand show "No rewards configured."
        // instead of an empty GUI.
        int maxDay = getMaxDay();
        if (maxDay == 0) {
            return null;
        }

        int size = guiRows * 9;
        // The inventory has no holder; only its title marks it as the rewards GUI for
        // onInventoryClick.
        Inventory inv = Bukkit.createInventory(null, size, INVENTORY_TITLE);

        // Fill inventory with empty fill items
        for (int i = 0; i < size; i++) {
            // Every slot gets the filler first so panes overwrite only slots 0 to maxDay - 1 and
            // the rest stay filled.
            inv.setItem(i, new ItemStack(fillItemMaterial));
        }

        PlayerData pdata = getPlayerData(player.getUniqueId());
        long now = Instant.now().getEpochSecond();
        LocalDate today = getTodayInTimezone();

        // Calculate streak logic using timezone-aware dates
        LocalDate lastClaimDate = null;
        // A lastClaim of 0 means never claimed, so no date is derived and missedDay stays false.
        if (pdata.lastClaim > 0L) {
            try {
                lastClaimDate = getDateFromEpochSeconds(pdata.lastClaim);
            } catch (Exception e) {
                lastClaimDate = null;
                getLogger().warning("Invalid last claim date for player, resetting: " + e.getMessage());
            }
        }

        boolean missedDay = false;
        if (lastClaimDate != null) {
            // Counts calendar dates between last claim and today: a claim on date D seen on D+1
            // gives 1 and keeps the streak, while D+2 gives 2 and marks a missed day.
            long daysBetween = ChronoUnit.DAYS.between(lastClaimDate, today);
            if (daysBetween > 1) {
                missedDay = true;
            }
        }

        int currentStreakDisplay = pdata.streakDay;
        // A missed day or no claim at all restarts the displayed streak, matching how handleClaim
        // picks Day 1.
        if (missedDay || pdata.lastClaim == 0L) {
            currentStreakDisplay = 0;
        }

        // The GUI wraps after the last configured day or max_streak, whichever comes first, as
        // claiming does.
        int nextDayToClaim = currentStreakDisplay + 1;
        // Wrap rule shared with handleClaim: with 7 days configured and streakDay 7, the next day
        // becomes 1; a cap smaller than maxDay wraps earlier.
        if (nextDayToClaim > maxDay || nextDayToClaim > maxStreakCap) {
            nextDayToClaim = 1;
        }

        // Cooldown in raw seconds; with lastClaim 0 the difference is the current epoch time,
        // which exceeds any normal cooldown, so a new player can claim.
        boolean canClaimNext = (now - pdata.lastClaim) >= claimCooldownSeconds;

        // Each day falls into one of four states: claimed (below the next day), claimable, waiting
        // on cooldown, or future.
        for (int day = 1; day <= maxDay; day++) {
            List<String> lore = new ArrayList<>();
            Reward reward = rewardsMap.get(day);
            String rewardString = reward != null ? reward.toString() : "Random Reward";

            ItemStack pane;
            String displayName;
    
            // Panes below the next day to claim are claimed. After a missed day, or once the streak
            // wraps to Day 1, none is.
            if (day < nextDayToClaim) {
                // Already claimed in current streak - Show with green background
                pane = new ItemStack(CLAIMABLE_PANE_MATERIAL);
                // Days below nextDayToClaim count as claimed in this streak; after a missed day or
                // a wrap, nextDayToClaim is 1 and no pane lands here.
                displayName = ChatColor.GREEN + "Day " + day + " - Claimed";
        
                // Show reward even when claimed
                for (String line : claimedItemLore) {
                    lore.add(ChatColor.translateAlternateColorCodes('&', line.replace("%reward_item%", rewardString)));
                }
        
            } else if (day == nextDayToClaim && canClaimNext) {
                // Next claimable day - Show with green background
                pane = new ItemStack(CLAIMABLE_PANE_MATERIAL);
                // onInventoryClick claims only when the name contains "Click to claim", and
                // extractDayFromDisplayName reads the number after "Day ", so this wording and
                // format are what make the pane clickable.
                displayName = ChatColor.GREEN + "Day " + day + " - Click to claim!";
                
                // Add hover information
                lore.add(ChatColor.YELLOW + "Click to claim your reward.");
                lore.add(ChatColor.GOLD + "Reward: " + rewardString);
        
                for (String line : unclaimedItemLore) {
                    lore.add(ChatColor.translateAlternateColorCodes('&', line.replace("%reward_item%", rewardString)));
                }
        
            } else if (day == nextDayToClaim && !canClaimNext) {
                // Next reward but not ready yet - Show with yellow background
                pane = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
                // This name lacks "Click to claim", so clicks on the waiting pane are ignored.
                displayName = ChatColor.YELLOW + "Day " + day + " - Next";
                lore.add(ChatColor.GRAY + "Next reward: " + rewardString);
                // Time left is clamped at 0 so a finished cooldown never shows a negative value.
                long timeUntilNextClaim = Math.max(0, (pdata.lastClaim + claimCooldownSeconds) - now);
                lore.add(ChatColor.GRAY + "Time remaining: " + formatSeconds(timeUntilNextClaim));
        
            } else {
                // Future or missed days - Show with red background
                pane = new ItemStack(UNCLAIMED_PANE_MATERIAL);
                // Future days, and every day after the next one, show red with their reward.
                displayName = ChatColor.RED + "Day " + day;

                // Show reward for all future days
                lore.add(ChatColor.GRAY + "Reward: " + rewardString);

                if (day == 1 && missedDay) {
                    lore.add(ChatColor.stripColor(streakResetMessage)); // Strip colors for lore
                    lore.add(ChatColor.GRAY + "Claim Day 1 to start again.");
                } else {
                    for (String line : unclaimedItemLore) {
                        lore.add(ChatColor.translateAlternateColorCodes('&', line.replace("%reward_item%", rewardString)));
                    }
                }
            }

            ItemMeta meta = pane.getItemMeta();
            meta.setDisplayName(displayName);
            meta.setLore(lore);
            pane.setItemMeta(meta);
    
            // Place pane in correct inventory slot
            if (day - 1 < size) {
                inv.setItem(day - 1, pane);
            } else {
                getLogger().warning("Reward day " + day + " cannot be placed: not enough GUI rows. Increase gui_rows in config.yml or reduce number of reward days.");
            }
        }

        return inv;
    }

    /**
     * addItem returns the stacks that did not fit; these are dropped at the player's feet so a
     * full inventory does not lose the reward.
     */
    private void giveReward(Player player, Reward reward) {
        ItemStack item = new ItemStack(reward.material, reward.amount);
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(item);
        if (!leftover.isEmpty()) {
            leftover.values().forEach(i -> player.getWorld().dropItemNaturally(player.getLocation(), i));
        }
    }

    /**
     * Handles reward claiming logic with random reward selection and streak handling
     */
    private void handleClaim(Player player, int day) {
        // The expected day is recomputed from stored data rather than trusted from the click, so a
        // stale or forged pane name for another day is refused before anything is given.
        UUID uuid = player.getUniqueId();
        PlayerData pdata = getPlayerData(uuid);
        long now = Instant.now().getEpochSecond();
        LocalDate today = getTodayInTimezone();

        // Calculate streak logic using timezone-aware dates
        LocalDate lastClaimDate = null;
        if (pdata.lastClaim > 0L) {
            try {
                lastClaimDate = getDateFromEpochSeconds(pdata.lastClaim);
            } catch (Exception e) {
                lastClaimDate = null;
                getLogger().warning("Invalid last claim date for player, resetting: " + e.getMessage());
            }
        }

        boolean missedDay = false;
        if (lastClaimDate != null) {
            long daysBetween = ChronoUnit.DAYS.between(lastClaimDate, today);
            if (daysBetween > 1) {
                missedDay = true;
            }
        }

        int targetDay;
        // The expected day wraps to 1 once streakDay + 1 would pass max_streak or the last
        // configured day, as the GUI does. Never claimed, or a missed calendar day, also restarts
        // at 1.
        int lastStreakDay = Math.min(maxStreakCap, getMaxDay());
        // Never claimed, or a gap of two or more dates, restarts at Day 1 regardless of the stored
        // streakDay.
        if (missedDay || pdata.lastClaim == 0L) {
            targetDay = 1;
        } else {
            targetDay = pdata.streakDay + 1;
            if (targetDay > lastStreakDay) {
                targetDay = 1;
            }
        }

        // Mismatch is reported with the day that would be accepted, and nothing is saved.
        if (day != targetDay) {
            player.sendMessage(prefix + ChatColor.RED + "You cannot claim this reward right now. Expected Day " + targetDay + ".");
            return;
        }

        // Cooldown applies only after a first claim: with 86400 and a claim 1000 seconds ago, wait
        // is 85400 and shows as "23h 43m 20s".
        if (pdata.lastClaim > 0L && (now - pdata.lastClaim) < claimCooldownSeconds) {
            long wait = claimCooldownSeconds - (now - pdata.lastClaim);
            player.sendMessage(prefix + alreadyClaimedMessage.replace("%time%", formatSeconds(wait)));
            return;
        }

        // A null entry means a random day; if the pool is off or empty the claim stops here before
        // any reward or save.
        Reward reward = rewardsMap.get(day);
        if (reward == null) {
            // Pick a random reward from the configured list
            if (!randomRewardsEnabled || randomRewards.isEmpty()) {
                player.sendMessage(prefix + ChatColor.RED + "Random rewards are not configured or enabled.");
                return;
            }
            // Each entry in the pool has an equal chance, regardless of material or amount.
            Random rand = new Random();
            reward = randomRewards.get(rand.nextInt(randomRewards.size()));
        }

        // The item is given before the streak is updated and saved.
        giveReward(player, reward);

        // The new claim time starts the next cooldown and becomes the date used for the next
        // missed-day check.
        pdata.lastClaim = now;

        // After a missed day the streak restarts at 1 with the reset message and sound; a stored
        // streak of 0 starts at 1 with the normal sound.
        if (missedDay) {
            pdata.streakDay = 1;
            player.sendMessage(prefix + streakResetMessage);
            playSound(player, streakResetSound, streakResetSoundVolume, streakResetSoundPitch);
        } else if (pdata.streakDay == 0) {
            pdata.streakDay = 1;
            playSound(player, claimSound, claimSoundVolume, claimSoundPitch);
        } else {
            // Otherwise the streak advances by one; with lastStreakDay 30, 29 becomes 30, and 30
            // (claiming wrapped Day 1) becomes 31, which the next check folds back to 1.
            pdata.streakDay++;

            if (pdata.streakDay > lastStreakDay) {
                pdata.streakDay = 1;
                player.sendMessage(prefix + ChatColor.GOLD + "Congratulations! You've reached the maximum streak of " + lastStreakDay + " days! Starting a new streak.");
            }

            // The milestone check uses the streak after wrapping, so a wrap to 1 plays the normal
            // claim sound.
            if (isMilestoneDay(pdata.streakDay)) {
                playSound(player, milestoneSound, milestoneSoundVolume, milestoneSoundPitch);
                player.sendMessage(prefix + ChatColor.GOLD + "🎉 Milestone reached! Day " + pdata.streakDay + " streak!");
            } else {
                playSound(player, claimSound, claimSoundVolume, claimSoundPitch);
            }
        }

        // Save player data
        setPlayerData(uuid, pdata);

        // Send message with reward and close inventory
        player.sendMessage(prefix + claimedRewardMessage.replace("%day%", String.valueOf(day)).replace("%reward_item%", reward.toString()));
        // Closing the GUI means the next /daily builds fresh panes that reflect the new streak and
        // cooldown.
        player.closeInventory();
    }

    // Utility: format seconds to h m s
    private String formatSeconds(long seconds) {
        // Splits seconds into hours, minutes and seconds: 3725 gives "1h 2m 5s", 3605 gives "1h
        // 5s" because zero parts are dropped, and 0 gives "0s" because seconds are always shown.
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) sb.append(h).append("h ");
        if (m > 0) sb.append(m).append("m ");
        sb.append(s).append("s");
        return sb.toString();
    }

    // Command handler with admin commands
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // reload is handled first so the console can use it; every other path below requires a
        // Player with daily.use.
        if (command.getName().equalsIgnoreCase("dailyrewards999")) {
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                if (!sender.hasPermission("daily.admin")) {
                    sender.sendMessage(prefix + noPermissionMessage);
                    return true;
                }
                // Re-reads config.yml from disk before rebuilding fields; data.yml is untouched
                // and GUIs already open keep their old panes.
                reloadConfig();
                loadConfigValues();
                sender.sendMessage(prefix + ChatColor.GREEN + "DailyRewards999 configuration reloaded.");
                return true;
            }
        }

        // Non-player senders stop here for every command other than reload.
        if (!(sender instanceof Player)) {
            sender.sendMessage(prefix + ChatColor.RED + "Only players can use this command.");
            return true;
        }

        Player player = (Player) sender;

        // daily.use is checked before any subcommand, so an admin without it cannot use the admin
        // subcommands either.
        if (!hasPermission(player)) {
            player.sendMessage(prefix + noPermissionMessage);
            return true;
        }

        if (command.getName().equalsIgnoreCase("daily")) {
            // Admin and info subcommands
            if (args.length >= 1) {
                // reset, check and setstreak act only on players found online by Bukkit.getPlayer.
                if (args[0].equalsIgnoreCase("reset")) {
                    if (!sender.hasPermission("daily.admin")) {
                        sender.sendMessage(prefix + noPermissionMessage);
                        return true;
                    }
                    if (args.length == 2) {
                        Player targetPlayer = Bukkit.getPlayer(args[1]);
                        if (targetPlayer == null) {
                            sender.sendMessage(prefix + ChatColor.RED + "Player not found or not online: " + args[1]);
                            return true;
                        }
                        resetPlayerData(targetPlayer.getUniqueId());
                        sender.sendMessage(prefix + ChatColor.GREEN + "Successfully reset daily rewards for player: " + targetPlayer.getName());
                        targetPlayer.sendMessage(prefix + ChatColor.YELLOW + "Your daily reward streak has been reset by an admin.");
                        return true;
                    } else {
                        sender.sendMessage(prefix + ChatColor.RED + "Usage: /daily reset <player>");
                        return true;
                    }
                } else if (args[0].equalsIgnoreCase("check")) {
                    if (!sender.hasPermission("daily.admin")) {
                        sender.sendMessage(prefix + noPermissionMessage);
                        return true;
                    }
                    if (args.length == 2) {
                        Player targetPlayer = Bukkit.getPlayer(args[1]);
                        if (targetPlayer == null) {
                            sender.sendMessage(prefix + ChatColor.RED + "Player not found or not online: " + args[1]);
                            return true;
                        }
                        // Shows the stored streakDay as is, without the missed-day adjustment that
                        // /daily streak applies.
                        PlayerData targetData = getPlayerData(targetPlayer.getUniqueId());
                        long now = Instant.now().getEpochSecond();
                        long timeUntilNextClaim = Math.max(0, (targetData.lastClaim + claimCooldownSeconds) - now);
                        sender.sendMessage(prefix + ChatColor.GOLD + "Daily Reward Status for " + targetPlayer.getName() + ":");
                        sender.sendMessage(ChatColor.AQUA + "- Current Streak: " + targetData.streakDay);
                        sender.sendMessage(ChatColor.AQUA + "- Last Claim: " + (targetData.lastClaim > 0 ? getDateFromEpochSeconds(targetData.lastClaim).toString() : "Never"));
                        sender.sendMessage(ChatColor.AQUA + "- Time Until Next Claim: " + formatSeconds(timeUntilNextClaim));
                        return true;
                    } else {
                        sender.sendMessage(prefix + ChatColor.RED + "Usage: /daily check <player>");
                        return true;
                    }
                } else if (args[0].equalsIgnoreCase("next")) {
                    // Uses the seconds cooldown only; when it has passed, getNextClaimableDay
                    // supplies the wrapped day to report.
                    PlayerData pdata = getPlayerData(player.getUniqueId());
                    long now = Instant.now().getEpochSecond();
                    long timeUntilNextClaim = Math.max(0, (pdata.lastClaim + claimCooldownSeconds) - now);
                    if (timeUntilNextClaim <= 0) {
                        // Player can claim now
                        int nextDayToClaim = getNextClaimableDay(player);
                        if (nextDayToClaim > 0) {
                            Reward nextReward = rewardsMap.get(nextDayToClaim);
                            if (nextReward == null && randomRewardsEnabled && !randomRewards.isEmpty()) {
                                // For a random day the first pool entry is shown as a preview; the
                                // claim itself still draws at random.
                                nextReward = randomRewards.get(0); // Show first random reward as preview
                            }

                            if (nextReward != null) {
                                player.sendMessage(prefix + ChatColor.GREEN + "Next claimable reward: Day " + nextDayToClaim + " - " + nextReward.material.name() + " x" + nextReward.amount);
                            } else {
                                player.sendMessage(prefix + ChatColor.GREEN + "Next claimable reward: Day " + nextDayToClaim + " - Random reward");
                            }
                        } else {
                            player.sendMessage(prefix + ChatColor.YELLOW + "No pending reward to claim");
                        }
                    } else {
                        // Show time until next reward
                        player.sendMessage(prefix + ChatColor.YELLOW + "Time until next reward: " + formatSeconds(timeUntilNextClaim));
                    }
                    return true;
                } else if (args[0].equalsIgnoreCase("streak")) {
                    // Show streak statistics
                    Player targetPlayer = player;
                    // Viewing another player's streak needs daily.admin; with no name the sender's
                    // own stats are shown.
                    if (args.length >= 2) {
                        if (!sender.hasPermission("daily.admin")) {
                            sender.sendMessage(prefix + noPermissionMessage);
                            return true;
                        }
                        targetPlayer = Bukkit.getPlayer(args[1]);
                        if (targetPlayer == null) {
                            sender.sendMessage(prefix + ChatColor.RED + "Player not found or not online: " + args[1]);
                            return true;
                        }
                    }
                    PlayerData targetData = getPlayerData(targetPlayer.getUniqueId());
                    long now = Instant.now().getEpochSecond();
                    long timeUntilNextClaim = Math.max(0, (targetData.lastClaim + claimCooldownSeconds) - now);
                    LocalDate today = getTodayInTimezone();
                    LocalDate lastClaimDate = targetData.lastClaim > 0 ? getDateFromEpochSeconds(targetData.lastClaim) : null;

                    boolean missedDay = false;
                    if (lastClaimDate != null) {
                        long daysBetween = ChronoUnit.DAYS.between(lastClaimDate, today);
                        if (daysBetween > 1) {
                            missedDay = true;
                        }
                    }

                    // The displayed streak is 0 after a missed day, matching what the next claim
                    // will reset it to.
                    int displayStreak = missedDay ? 0 : targetData.streakDay;
                    String targetName = targetPlayer.equals(player) ? "Your" : targetPlayer.getName() + "'s";

                    sender.sendMessage(prefix + ChatColor.GOLD + targetName + " Streak Statistics:");
                    sender.sendMessage(ChatColor.AQUA + "  Current Streak: " + ChatColor.WHITE + displayStreak + " days");
                    sender.sendMessage(ChatColor.AQUA + "  Last Claim: " + ChatColor.WHITE +
                        (targetData.lastClaim > 0 ? getDateFromEpochSeconds(targetData.lastClaim).toString() : "Never"));
                    sender.sendMessage(ChatColor.AQUA + "  Next Claim: " + ChatColor.WHITE +
                        (timeUntilNextClaim <= 0 ? "Ready now!" : formatSeconds(timeUntilNextClaim)));
                    sender.sendMessage(ChatColor.AQUA + "  Max Streak Cap: " + ChatColor.WHITE + maxStreakCap + " days");
                    if (missedDay) {
                        sender.sendMessage(ChatColor.RED + "  ⚠ Streak will reset on next claim (missed a day)");
                    }
                    return true;
                } else if (args[0].equalsIgnoreCase("setstreak")) {
                    if (!sender.hasPermission("daily.admin")) {
                        sender.sendMessage(prefix + noPermissionMessage);
                        return true;
                    }
                    // Only streakDay is written and lastClaim is kept, so setting 5 makes Day 6
                    // the expected claim under the usual cooldown and missed-day rules; a value
                    // above the cap is stored after the warning, and the expected day then wraps
                    // to 1.
                    if (args.length == 3) {
                        Player targetPlayer = Bukkit.getPlayer(args[1]);
                        if (targetPlayer == null) {
                            sender.sendMessage(prefix + ChatColor.RED + "Player not found or not online: " + args[1]);
                            return true;
                        }
                        int newStreak;
                        try {
                            newStreak = Integer.parseInt(args[2]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage(prefix + ChatColor.RED + "Invalid number: " + args[2]);
                            return true;
                        }
                        if (newStreak < 0) {
                            sender.sendMessage(prefix + ChatColor.RED + "Streak cannot be negative.");
                            return true;
                        }
                        if (newStreak > maxStreakCap) {
                            sender.sendMessage(prefix + ChatColor.YELLOW + "Warning: Setting streak above max cap (" + maxStreakCap + ").");
                        }
                        PlayerData targetData = getPlayerData(targetPlayer.getUniqueId());
                        int oldStreak = targetData.streakDay;
                        targetData.streakDay = newStreak;
                        setPlayerData(targetPlayer.getUniqueId(), targetData);
                        sender.sendMessage(prefix + ChatColor.GREEN + "Set " + targetPlayer.getName() + "'s streak from " + oldStreak + " to " + newStreak + " days.");
                        targetPlayer.sendMessage(prefix + ChatColor.YELLOW + "Your daily reward streak has been set to " + newStreak + " by an admin.");
                        return true;
                    } else {
                        sender.sendMessage(prefix + ChatColor.RED + "Usage: /daily setstreak <player> <days>");
                        return true;
                    }
                } else if (args[0].equalsIgnoreCase("admin")) {
                    if (!sender.hasPermission("daily.admin")) {
                        sender.sendMessage(prefix + noPermissionMessage);
                        return true;
                    }
                    // Opens the admin panel, whose clicks are handled by title in
                    // onInventoryClick.
                    openAdminGUI(player);
                    return true;
                }
            }

            // Open inventory GUI for player
            Inventory inv = createDailyInventory(player);
            // null means no day keys were loaded from the rewards section.
            if (inv == null) {
                player.sendMessage(prefix + ChatColor.RED + "No rewards configured.");
                return true;
            }
            player.openInventory(inv);
            return true;
        }

        // Reached only for /dailyrewards999 with arguments other than reload from a player with
        // daily.use.
        if (command.getName().equalsIgnoreCase("dailyrewards999")) {
            sender.sendMessage(prefix + ChatColor.RED + "Usage: /" + label + " reload");
        }

        return false;
    }

    // Tab completion for admin commands
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (command.getName().equalsIgnoreCase("dailyrewards999")) {
            if (args.length == 1) {
                List<String> completions = new ArrayList<>();
                if ("reload".startsWith(args[0].toLowerCase())) {
                    completions.add("reload");
                }
                return completions;
            }
        } else if (command.getName().equalsIgnoreCase("daily")) {
            if (args.length == 1) {
                List<String> completions = new ArrayList<>();
                if (sender.hasPermission("daily.admin")) {
                    if ("reset".startsWith(args[0].toLowerCase())) {
                        completions.add("reset");
                    }
                    if ("check".startsWith(args[0].toLowerCase())) {
                        completions.add("check");
                    }
                    if ("admin".startsWith(args[0].toLowerCase())) {
                        completions.add("admin");
                    }
                    if ("setstreak".startsWith(args[0].toLowerCase())) {
                        completions.add("setstreak");
                    }
                }
                if ("next".startsWith(args[0].toLowerCase())) {
                    completions.add("next");
                }
                if ("streak".startsWith(args[0].toLowerCase())) {
                    completions.add("streak");
                }
                return completions;
            } else if (args.length == 2 && args[0].equalsIgnoreCase("reset") && sender.hasPermission("daily.admin")) {
                List<String> completions = new ArrayList<>();
                String partialPlayer = args[1].toLowerCase();
                for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                    if (onlinePlayer.getName().toLowerCase().startsWith(partialPlayer)) {
                        completions.add(onlinePlayer.getName());
                    }
                }
                return completions;
            } else if (args.length == 2 && args[0].equalsIgnoreCase("check") && sender.hasPermission("daily.admin")) {
                List<String> completions = new ArrayList<>();
                String partialPlayer = args[1].toLowerCase();
                for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                    if (onlinePlayer.getName().toLowerCase().startsWith(partialPlayer)) {
                        completions.add(onlinePlayer.getName());
                    }
                }
                return completions;
            } else if (args.length == 2 && args[0].equalsIgnoreCase("setstreak") && sender.hasPermission("daily.admin")) {
                List<String> completions = new ArrayList<>();
                String partialPlayer = args[1].toLowerCase();
                for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                    if (onlinePlayer.getName().toLowerCase().startsWith(partialPlayer)) {
                        completions.add(onlinePlayer.getName());
                    }
                }
                return completions;
            } else if (args.length == 2 && args[0].equalsIgnoreCase("streak") && sender.hasPermission("daily.admin")) {
                List<String> completions = new ArrayList<>();
                String partialPlayer = args[1].toLowerCase();
                for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                    if (onlinePlayer.getName().toLowerCase().startsWith(partialPlayer)) {
                        completions.add(onlinePlayer.getName());
                    }
                }
                return completions;
            }
        }
        return Collections.emptyList();
    }

    // Inventory click handler
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only player clicks are handled; other entities cannot open these GUIs.
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        String title = event.getView().getTitle();
        // Clicks in the rewards GUI are cancelled before any checks, so no pane or filler item can
        // be taken whichever slot is clicked.
        if (title.equals(INVENTORY_TITLE)) {
            event.setCancelled(true); // Prevent taking items

            ItemStack clicked = event.getCurrentItem();
            if (clicked == null) return;
            if (!clicked.hasItemMeta()) return;

            ItemMeta meta = clicked.getItemMeta();
            if (meta == null) return;

            String displayName = meta.getDisplayName();
            if (displayName == null) return;

            // Only allow claim on green claimable panes with "Click to claim!"
            if (!displayName.contains("Click to claim")) return;

            // Extract day number from display name, e.g. "Day 5 - Click to claim!"
            int day = extractDayFromDisplayName(displayName);
            // Names without a parseable day return -1 and are ignored; handleClaim then re-checks
            // the day against stored data.
            if (day < 1) return;

            // Process claim
            handleClaim(player, day);
        } else if (title.equals(ChatColor.DARK_RED + "Daily Rewards Admin Panel")) {
            // Handle admin GUI clicks
            event.setCancelled(true); // Prevent taking items

            if (event.getCurrentItem() == null) return;
            ItemStack clicked = event.getCurrentItem();
            if (!clicked.hasItemMeta()) return;

            ItemMeta meta = clicked.getItemMeta();
            if (meta == null) return;

            String displayName = meta.getDisplayName();
            if (displayName == null) return;

            // Handle admin GUI actions
            if (displayName.equals(ChatColor.WHITE + "Back to Main Menu")) {
                // Each admin button is matched by its exact colored name as set in openAdminGUI;
                // all of them close the panel, and the last three print a command hint.
                player.closeInventory();
            } else if (displayName.equals(ChatColor.RED + "Reset Player Data")) {
                player.closeInventory();
                player.sendMessage(prefix + ChatColor.YELLOW + "Use /daily reset <player> to reset a player's data.");
            } else if (displayName.equals(ChatColor.BLUE + "View Player Status")) {
                player.closeInventory();
                player.sendMessage(prefix + ChatColor.YELLOW + "Use /daily check <player> to view player status.");
            } else if (displayName.equals(ChatColor.YELLOW + "Configuration Editor")) {
                player.closeInventory();
                player.sendMessage(prefix + ChatColor.YELLOW + "Configuration can be edited in config.yml file.");
            }
        }
    }

    /**
     * Extract day number from display name formatted as "Day X - ..."
     */
    private int extractDayFromDisplayName(String displayName) {
        // Strips colors and reads the second space-separated word: a green "Day 12 - Click to
        // claim!" becomes "Day 12 - Click to claim!" in plain text and yields 12; anything that
        // fails returns -1.
        String plain = ChatColor.stripColor(displayName);
        if (!plain.toLowerCase().startsWith("day ")) return -1;
        try {
            String[] parts = plain.split(" ");
            return Integer.parseInt(parts[1]);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Defines a reward with material and amount
     */
    private static class Reward {
        final Material material;
        final int amount;

        Reward(Material material, int amount) {
            this.material = material;
            this.amount = amount;
        }

        @Override
        public String toString() {
            return material.name() + " (" + amount + ")";
        }
    }

    /**
     * Data class for player reward data, includes streak day counter
     */
    private static class PlayerData {
        long lastClaim; // epoch seconds
        int streakDay; // current streak day count (0 if none)

        PlayerData(long lastClaim, int streakDay) {
            this.lastClaim = lastClaim;
            this.streakDay = streakDay;
        }
    }

    /**
     * PlaceholderAPI Expansion with additional placeholders
     */
    private class DailyRewardsPlaceholderExpansion extends PlaceholderExpansion {

        private final DailyRewards999 plugin;

        public DailyRewardsPlaceholderExpansion(DailyRewards999 plugin) {
            this.plugin = plugin;
        }

        @Override
        public String getIdentifier() {
            return "dailyrewards999";
        }

        @Override
        public String getAuthor() {
            return plugin.getDescription().getAuthors().toString();
        }

        @Override
        public String getVersion() {
            return plugin.getDescription().getVersion();
        }

        @Override
        public boolean persist() {
            return true;
        }

        @Override
        public String onPlaceholderRequest(Player player, String identifier) {
            // Without a player there is no data to read, so an empty string is returned.
            if (player == null) return "";

            PlayerData pdata = plugin.getPlayerData(player.getUniqueId());
            long now = Instant.now().getEpochSecond();

            // For a never-claimed player lastClaim is 0, the remainder is negative, and "Ready to
            // claim!" is returned.
            if (identifier.equals("next_claim_time")) {
                long timeRemaining = (pdata.lastClaim + plugin.claimCooldownSeconds) - now;
                if (timeRemaining <= 0) {
                    return "Ready to claim!";
                } else {
                    return formatSeconds(timeRemaining);
                }
            }

            // Applies the same missed-day rule as /daily streak, returning 0 once two or more
            // dates have passed since the last claim.
            if (identifier.equals("current_streak")) {
                // Return the current streak, but also check for missed days
                LocalDate today = plugin.getTodayInTimezone();
                LocalDate lastClaimDate = null;
                if (pdata.lastClaim > 0) {
                    try {
                        lastClaimDate = plugin.getDateFromEpochSeconds(pdata.lastClaim);
                    } catch (Exception e) {
                        lastClaimDate = null;
                        plugin.getLogger().warning("Invalid last claim date in placeholder, resetting: " + e.getMessage());
                    }
                }

                boolean missedDay = false;
                if (lastClaimDate != null) {
                    long daysBetween = ChronoUnit.DAYS.between(lastClaimDate, today);
                    if (daysBetween > 1) {
                        missedDay = true;
                    }
                }

                return String.valueOf(missedDay ? 0 : pdata.streakDay);
            }

            if (identifier.equals("max_streak")) {
                return String.valueOf(plugin.maxStreakCap);
            }

            if (identifier.equals("timezone")) {
                return plugin.serverTimezone.getId();
            }

            // null tells PlaceholderAPI the identifier is not one this expansion handles.
            return null;
        }
    }

    /**
     * Get the next day a player can claim (if any)
     */
    private int getNextClaimableDay(Player player) {
        PlayerData pdata = getPlayerData(player.getUniqueId());
        int maxDay = getMaxDay();

        if (maxDay == 0) {
            return 0; // No rewards configured
        }

        long now = Instant.now().getEpochSecond();
        boolean canClaimNext = (now - pdata.lastClaim) >= claimCooldownSeconds;

        LocalDate today = getTodayInTimezone();
        LocalDate lastClaimDate = pdata.lastClaim > 0 ?
            getDateFromEpochSeconds(pdata.lastClaim) : null;

        boolean missedDay = false;
        if (lastClaimDate != null) {
            long daysBetween = ChronoUnit.DAYS.between(lastClaimDate, today);
            if (daysBetween > 1) {
                missedDay = true;
            }
        }

        int currentStreakDisplay = pdata.streakDay;
        if (missedDay || pdata.lastClaim == 0L) {
            currentStreakDisplay = 0;
        }

        int nextDayToClaim = currentStreakDisplay + 1;
        if (nextDayToClaim > maxDay || nextDayToClaim > maxStreakCap) {
            nextDayToClaim = 1;
        }

        // The wrapped day is returned even for a random day; the caller resolves what to show.
        return canClaimNext ? nextDayToClaim : 0;
    }

    /**
     * Opens the admin GUI for server management
     */
    private void openAdminGUI(Player player) {
        // Six rows of 9 slots; the three buttons sit in the second row at slots 10, 12 and 14 and
        // the close arrow at bottom-center slot 49, and their display names must match the checks
        // in onInventoryClick.
        Inventory adminInv = Bukkit.createInventory(null, 54, ChatColor.DARK_RED + "Daily Rewards Admin Panel");

        // Add admin features
        ItemStack resetItem = new ItemStack(Material.BARRIER);
        ItemMeta resetMeta = resetItem.getItemMeta();
        resetMeta.setDisplayName(ChatColor.RED + "Reset Player Data");
        List<String> resetLore = Arrays.asList(
            ChatColor.GRAY + "Click to reset a player's daily reward data",
            ChatColor.YELLOW + "Permission: daily.admin"
        );
        resetMeta.setLore(resetLore);
        resetItem.setItemMeta(resetMeta);

        ItemStack viewItem = new ItemStack(Material.COMPASS);
        ItemMeta viewMeta = viewItem.getItemMeta();
        viewMeta.setDisplayName(ChatColor.BLUE + "View Player Status");
        List<String> viewLore = Arrays.asList(
            ChatColor.GRAY + "Click to view a player's daily reward status",
            ChatColor.YELLOW + "Permission: daily.admin"
        );
        viewMeta.setLore(viewLore);
        viewItem.setItemMeta(viewMeta);

        ItemStack configItem = new ItemStack(Material.REDSTONE);
        ItemMeta configMeta = configItem.getItemMeta();
        configMeta.setDisplayName(ChatColor.YELLOW + "Configuration Editor");
        List<String> configLore = Arrays.asList(
            ChatColor.GRAY + "Click to edit plugin configuration",
            ChatColor.YELLOW + "Permission: daily.admin"
        );
        configMeta.setLore(configLore);
        configItem.setItemMeta(configMeta);

        // Set items in inventory
        adminInv.setItem(10, resetItem);
        adminInv.setItem(12, viewItem);
        adminInv.setItem(14, configItem);

        // Add close button
        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(ChatColor.WHITE + "Back to Main Menu");
        backItem.setItemMeta(backMeta);
        adminInv.setItem(49, backItem);

        player.openInventory(adminInv);
    }
}
