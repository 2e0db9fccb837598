/*
 * Menu item that keeps MenuItem's empty click behaviour, so clicking it does nothing.
 */
package me.evrerex.datas.menus;

import org.bukkit.inventory.ItemStack;

public class StaticMenuItem extends MenuItem {

    public StaticMenuItem(String displayName, ItemStack icon, String... lore) {
        super(displayName, icon, lore);
    }
}
