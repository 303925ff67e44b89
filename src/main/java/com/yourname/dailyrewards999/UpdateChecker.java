package com.yourname.dailyrewards999;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks the update API (auto_update.api_url, Modrinth's version list) for the newest version of the
 * plugin off the server thread. A newer version is logged and, with autoDownload, its primary file
 * is saved to the server's update folder, which the server applies on its next start. Failures are
 * logged, never thrown.
 */
public class UpdateChecker {

    private final JavaPlugin plugin;
    private final String projectSlug;
    private final String currentVersion;
    private final boolean autoDownload;
    private final HttpClient client = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(10))
        .followRedirects(HttpClient.Redirect.NORMAL)
        .build();

    public UpdateChecker(JavaPlugin plugin, String projectSlug, String currentVersion, boolean autoDownload) {
        this.plugin = plugin;
        this.projectSlug = projectSlug;
        this.currentVersion = currentVersion;
        this.autoDownload = autoDownload;
    }

    public void checkForUpdates() {
        new Thread(this::check, plugin.getName() + " update check").start();
    }

    private void check() {
        try {
            String api = plugin.getConfig().getString("auto_update.api_url", "https://api.modrinth.com/v2");
            // The list is newest first. Each entry has version_number and files of url, filename and primary.
            JsonArray versions = JsonParser.parseString(get(api + "/project/" + projectSlug + "/version", HttpResponse.BodyHandlers.ofString())).getAsJsonArray();
            JsonObject latest = versions.get(0).getAsJsonObject();
            String latestVersion = latest.get("version_number").getAsString();
            if (latestVersion.equals(currentVersion)) {
                plugin.getLogger().info("DailyRewards999 is up to date (" + currentVersion + ").");
                return;
            }
            plugin.getLogger().info("A new version of DailyRewards999 is available: " + latestVersion + " (running " + currentVersion + ").");
            if (!autoDownload) {
                return;
            }

            JsonObject file = latest.getAsJsonArray("files").get(0).getAsJsonObject();
            for (JsonElement candidate : latest.getAsJsonArray("files")) {
                if (candidate.getAsJsonObject().get("primary").getAsBoolean()) {
                    file = candidate.getAsJsonObject();
                    break;
                }
            }
            // The server replaces a jar with the update folder's file of the same name.
            String jarName = new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().getPath()).getName();
            if (!jarName.endsWith(".jar")) {
                jarName = plugin.getName() + ".jar";
            }
            File updateFolder = Bukkit.getUpdateFolderFile();
            updateFolder.mkdirs();
            File target = new File(updateFolder, jarName);
            get(file.get("url").getAsString(), HttpResponse.BodyHandlers.ofFile(target.toPath()));
            plugin.getLogger().info("Downloaded DailyRewards999 " + latestVersion + " to " + target.getPath() + "; it applies on the next restart.");
        } catch (Exception e) {
            plugin.getLogger().warning("Could not check for updates: " + e);
        }
    }

    private <T> T get(String url, HttpResponse.BodyHandler<T> bodyHandler) throws IOException, InterruptedException {
        HttpResponse<T> response = client.send(HttpRequest.newBuilder(URI.create(url))
            .header("User-Agent", plugin.getName() + "/" + currentVersion)
            .timeout(Duration.ofSeconds(30))
            .build(), bodyHandler);
        if (response.statusCode() != 200) {
            throw new IOException("HTTP " + response.statusCode() + " from " + url);
        }
        return response.body();
    }
}
