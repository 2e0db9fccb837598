package me.evrerex.datas.menus;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Handles clicks in an open ItemMenu: nothing is taken out, the clicked item gets the click, then
 * the menu closes or goes back to its parent as the click asks.
 */
public class MenuListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Matching by holder picks out every inventory that an ItemMenu opened, and only those.
        if (!(e.getInventory().getHolder() instanceof ItemMenu)) {
            return;
        }
        // Cancelled before the item lookup, so nothing moves even on empty slots or in the
        // player's own inventory.
        e.setCancelled(true);
        ItemMenu menu = (ItemMenu) e.getInventory().getHolder();
        // Raw slots past the chest fall in the player's inventory and give null here.
        MenuItem item = menu.getItem(e.getRawSlot());
        if (item == null) {
            return;
        }

        Player player = (Player) e.getWhoClicked();
        ItemClickEvent click = new ItemClickEvent(player);
        item.onItemClick(click);
        if (click.willClose()) {
            player.closeInventory();
        } else if (click.willGoBack() && menu.getParent() != null) {
            menu.getParent().open(player);
        }
    }
}
