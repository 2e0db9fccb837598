/*
 * Menu item that forwards each click to the handler it was built with; the handler may set
 * willClose or willGoBack on the event for MenuListener to act on.
 */
package me.evrerex.datas.menus;

import org.bukkit.inventory.ItemStack;

/**
 * A menu item whose click runs its handler.
 */
public class ActionMenuItem extends MenuItem {

    private final ItemClickHandler handler;

    public ActionMenuItem(String displayName, ItemClickHandler handler, ItemStack icon, String... lore) {
        super(displayName, icon, lore);
        this.handler = handler;
    }

    @Override
    public void onItemClick(ItemClickEvent event) {
        handler.onItemClick(event);
    }
}
