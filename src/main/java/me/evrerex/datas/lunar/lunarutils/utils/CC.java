/*
 * Helper that turns & colour codes into the section-sign codes that Bukkit shows.
 */
package me.evrerex.datas.lunar.lunarutils.utils;

import org.bukkit.ChatColor;

public class CC {

    /**
     * Turns & colour codes into § codes.
     */
    public static String translate(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
