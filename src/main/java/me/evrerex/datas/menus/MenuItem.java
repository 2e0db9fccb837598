package me.evrerex.datas.menus;

import java.util.Arrays;
import java.util.stream.Collectors;

import me.evrerex.datas.lunar.lunarutils.utils.CC;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An item shown in a menu, with its display name and lore (& codes translated). A click on it
 * does nothing.
 */
public class MenuItem {

    private final ItemStack icon;

    public MenuItem(String displayName, ItemStack icon, String... lore) {
        // Cloned, so later changes to the caller's stack do not alter this icon.
        this.icon = icon.clone();
        // The meta is a copy, so it takes effect only once setItemMeta stores it back.
        ItemMeta meta = this.icon.getItemMeta();
        meta.setDisplayName(CC.translate(displayName));
        meta.setLore(Arrays.stream(lore).map(CC::translate).collect(Collectors.toList()));
        this.icon.setItemMeta(meta);
    }

    public ItemStack getIcon() {
        return icon;
    }

    /**
     * Empty, so a click on a plain item is only cancelled.
     */
    public void onItemClick(ItemClickEvent event) {
    }
}
