// Stand-in for Bukkit's Material: the item types that DailyRewards999 and its shipped config.yml name.
package org.bukkit;

public enum Material {
    GRAY_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE,
    BARRIER, COMPASS, REDSTONE, ARROW,
    IRON_INGOT, BREAD, GOLD_INGOT, EMERALD, DIAMOND, COOKED_BEEF, EXPERIENCE_BOTTLE, GOLDEN_APPLE;

    /** The constant of exactly this name, or null. */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
