// Stand-in for a Minecraft server: it loads plug-ins through their plugin.yml, holds online players, dispatches and
// completes command lines, passes clicks to listeners and prints what happens on its console. Tests drive it.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    /** Every line printed on the console, in order. */
    public final List<String> output = new CopyOnWriteArrayList<>();
    public final PlaceholderAPIPlugin placeholders = new PlaceholderAPIPlugin();
    public final CommandSender console = new CommandSender() {
        public String getName() {
            return "CONSOLE";
        }

        public void sendMessage(String message) {
            print(ChatColor.stripColor(message));
        }

        public boolean hasPermission(String permission) {
            return true;
        }
    };

    private final File root;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();

    /** A server whose plugins/ folder lies in root. */
    public Server(File root) {
        this.root = root;
        Bukkit.setServer(this);
        pluginManager.addPlugin(placeholders);
    }

    public void print(String line) {
        System.out.println(line);
        output.add(line);
    }

    /** Loads a plug-in from a jar or a classes folder through its plugin.yml. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File jarOrFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jarOrFolder.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yml);
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.getName()), loader);
        description.getCommands().forEach((name, settings) -> {
            Command command = new Command(name, (String) settings.get("usage"));
            commands.put(name.toLowerCase(), command);
            // Aliases must be a YAML list here; Bukkit also accepts a single alias written as a
            // plain string.
            for (Object alias : (List<Object>) settings.getOrDefault("aliases", List.of())) {
                commands.put(alias.toString().toLowerCase(), command);
            }
        });
        description.getPermissions().forEach((name, settings) -> permissionDefaults.put(name, String.valueOf(settings.get("default"))));
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
        return plugin;
    }

    public void enable() {
        for (JavaPlugin plugin : plugins) {
            plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            plugin.onEnable();
        }
    }

    public void disable() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            plugins.get(i).getLogger().info("Disabling " + plugins.get(i).getName());
            plugins.get(i).onDisable();
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld() {
        return world;
    }

    public File getUpdateFolderFile() {
        return new File(root, "plugins/update");
    }

    public Command getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Whether a player without an explicit setting has a permission, from the default that plugin.yml declares. */
    public boolean permissionDefault(String permission, boolean op) {
        switch (permissionDefaults.getOrDefault(permission, "op").toLowerCase()) {
            case "true":
                return true;
            case "false":
                return false;
            // Only this spelling reads as not-op here; Bukkit also accepts forms such as notop and
            // !op.
            case "not op":
                return !op;
            default:
                return op;
        }
    }

    public Player join(String name) {
        Player player = new Player(this, name);
        players.put(name.toLowerCase(), player);
        print(name + " joined the game");
        return player;
    }

    public void quit(String name) {
        players.remove(name.toLowerCase());
        print(name + " left the game");
    }

    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    /** Runs a command line without its slash; the declared usage is sent when the executor returns false. */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = getCommand(words[0]);
        // A command whose executor was never set has no fallback here; Bukkit passes it to the
        // owning plug-in's onCommand.
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))
                && command.getUsage() != null) {
            // Bukkit sends each line of a multi-line usage as its own message; this sends it
            // whole.
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
    }

    /** The completions of the last word of a command line. */
    public List<String> complete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        Command command = getCommand(words[0]);
        // Without a completer this returns nothing; Bukkit tries the owning plug-in, then offers
        // online player names.
        if (command == null || words.length < 2 || command.getTabCompleter() == null) {
            return List.of();
        }
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A click on a slot of the player's open view; a click that no listener cancels takes the item. */
    public void click(Player player, int slot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            print(player.getName() + " has no inventory open");
            return;
        }
        ItemStack item = view.getTopInventory().getItem(slot);
        InventoryClickEvent event = new InventoryClickEvent(view, slot);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && item != null) {
            // The taken item goes straight into the player's inventory here, where a real server
            // puts it on the cursor.
            view.getTopInventory().setItem(slot, null);
            player.getInventory().addItem(item);
            print(player.getName() + " took " + item);
        }
    }
}
