// Stand-in for Bukkit's World: dropping an item is printed on the stand-in server's console.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        Bukkit.getServer().print(item + " dropped at " + location);
    }
}
