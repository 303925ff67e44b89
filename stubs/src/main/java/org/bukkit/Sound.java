// Stand-in for Bukkit's Sound: the sounds that DailyRewards999 and its shipped config.yml name.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP, UI_TOAST_CHALLENGE_COMPLETE, ENTITY_VILLAGER_NO
}
