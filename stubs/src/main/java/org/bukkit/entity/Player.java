// Stand-in for Bukkit's Player: an online player of the stand-in server, with an offline-mode UUID made from the
// name. What the plug-in does to the player is printed on the console with the player's name.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements HumanEntity {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Inventory inventory = new Inventory(36, null);
    private boolean op;
    private InventoryView view;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public void sendMessage(String message) {
        server.print(name + " <- " + ChatColor.stripColor(message));
    }

    /** An explicit setting first, else the default that plugin.yml declares. */
    public boolean hasPermission(String permission) {
        Boolean value = permissions.get(permission);
        return value != null ? value : server.permissionDefault(permission, op);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Sets a permission as a permissions plug-in would. */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print(name + " hears " + sound + " (volume " + volume + ", pitch " + pitch + ")");
    }

    public World getWorld() {
        return server.getWorld();
    }

    public Location getLocation() {
        return new Location(getWorld(), name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** The view the player has open, or null. */
    public InventoryView getOpenInventory() {
        return view;
    }

    public InventoryView openInventory(Inventory inventory) {
        view = new InventoryView(this, inventory);
        server.print(name + " opens " + ChatColor.stripColor(view.getTitle()) + inventory);
        return view;
    }

    public void closeInventory() {
        if (view != null) {
            server.print(name + " closes " + ChatColor.stripColor(view.getTitle()));
            view = null;
        }
    }
}
