/*
 * Redstone menu item whose click marks the event to return to the previous menu.
 */
package me.evrerex.datas.menus;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class BackMenuItem extends StaticMenuItem {

    public BackMenuItem(ItemMenu parent) {
        // Lore names the parent menu, or Unknown when parent is null.
        super("&c\u00ab Go back", new ItemStack(Material.REDSTONE), "&9\u00bb &bMenu: " + (parent != null ? parent.getName() : "Unknown"));
    }

    @Override
    public void onItemClick(ItemClickEvent event) {
        event.setWillGoBack(true);
    }
}
