// Stand-in for Bukkit's Location: the stand-in world has no coordinates, so a location only names who stands there.
package org.bukkit;

public class Location {
    private final World world;
    private final String description;

    public Location(World world, String description) {
        this.world = world;
        this.description = description;
    }

    @Override
    public String toString() {
        return description + " in " + world.getName();
    }
}
