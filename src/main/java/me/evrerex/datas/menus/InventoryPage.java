/*
 * Builds a six-row paged menu from a list of items: rows one and five hold glass panes, up to 27
 * items go into slots 9 to 35, and arrow buttons in slots 45 and 53 step back and forward. The
 * current page is stored per player and per title in a static map, so reopening a menu with the
 * same title resumes the last page shown. Each page button changes that stored number and builds a
 * fresh InventoryPage from the same items, copying over the locked items added with addLockedItem.
 */
package me.evrerex.datas.menus;

import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class InventoryPage extends ItemMenu {

    /**
     * Player to (title to page number); static, so it outlives each menu and is shared by every
     * InventoryPage.
     */
    private final static HashMap<Player, HashMap<String, Integer>> playerInventoryPage = new HashMap<>();
    /**
     * Item to slot for items pinned with addLockedItem; the page buttons read it to re-place them
     * on the next page built.
     */
    private final HashMap<MenuItem, Integer> locked = new HashMap<>();

    public InventoryPage(String title, Player player, List<MenuItem> items) {
        super(title, Size.SIX_LINE);

        // Fills slots 0 to 8 and 36 to 44 as a border, leaving 9 to 35 for items and the bottom
        // row for buttons.
        for (int i : getAround()) {
            setItem(i, new MenuItem(" ", new ItemStack(Material.STAINED_GLASS_PANE, 1, (short)10)));
        }

        playerInventoryPage.putIfAbsent(player, new HashMap<>());
        HashMap<String, Integer> playerPage = playerInventoryPage.get(player);
        // First time a player opens this title, the page defaults to 1.
        playerPage.putIfAbsent(title, 1);
        // Page 3 gives a start index of 54, so items.get(54) is the first item shown.
        int page = playerPage.get(title);
        // 27 items per page, placed in slots 9 to 35
        int index = ((page) * 27) - 27;

        // Page 1 has no previous button; every later page gets one in slot 45, even when it has no
        // items of its own.
        if (page != 1) {
            setItem(45, new ActionMenuItem("&aP\u00e1gina anterior (%prev%)"
                              .replace("%prev%", page-1 + ""), new ItemClickHandler() {
                          @Override
                          public void onItemClick(ItemClickEvent itemClickEvent) {
                              // Only the stored page changes here; the new InventoryPage reads it
                              // back through the first constructor.
                              playerPage.put(title, playerPage.get(title) - 1);
                              playerInventoryPage.put(player, playerPage);
                              InventoryPage page = new InventoryPage(title, player, items);
                              // Locked items are copied over so they stay on every page.
                              for(MenuItem item : locked.keySet()) {
                                  page.addLockedItem(item, locked.get(item));
                              }
                              page.open(itemClickEvent.getPlayer());
                          }
                      }, new ItemStack(Material.ARROW)
            ));
        }

        // x is the next free grid slot, running from 9 while items are placed.
        int x = 9;
        for(; index < items.size(); index++) {
            // Once 27 items fill slots 9 to 35, x is 36, and any item left over means a further
            // page exists; with 30 items on page 1, indices 27 to 29 each set the same button in
            // slot 53, while exactly 27 items end the loop before any next button.
            if(x == 36)
                setItem(53, new ActionMenuItem("&aSiguiente p\u00e1gina (%page%)"
                                   .replace("%page%", page + 1 + ""), new ItemClickHandler() {
                               @Override
                               public void onItemClick(ItemClickEvent itemClickEvent) {
                                   playerPage.put(title, playerPage.get(title) + 1);
                                   playerInventoryPage.put(player, playerPage);
                                   InventoryPage page = new InventoryPage(title, player, items);
                                   for(MenuItem item : locked.keySet()) {
                                       page.addLockedItem(item, locked.get(item));
                                   }
                                   page.open(itemClickEvent.getPlayer());
                               }
                           }, new ItemStack(Material.ARROW)));
            else if(x <= 36){
                // Items are placed in list order, one per slot, with x advanced only here.
                setItem(x, items.get(index));
                x++;
            }
        }

    }

    /**
     * Opens at startpage and overwrites the stored page for this title; startpage must be at least
     * 1, since 0 gives a start index of -27 and items.get then throws. Later page buttons go
     * through the first constructor.
     */
    public InventoryPage(String title, Player player, int startpage,  List<MenuItem> items) {
        super(title, Size.SIX_LINE);

        for (int i : getAround()) {
            setItem(i, new MenuItem(" ", new ItemStack(Material.STAINED_GLASS_PANE, 1, (short)10)));
        }

        playerInventoryPage.putIfAbsent(player, new HashMap<>());
        HashMap<String, Integer> playerPage = playerInventoryPage.get(player);
        // put rather than putIfAbsent, so the given start page always wins over a remembered one.
        playerPage.put(title, startpage);
        int page = playerPage.get(title);
        int index = ((page) * 27) - 27;

        if (page != 1) {
            setItem(45, new ActionMenuItem("&aP\u00e1gina anterior (%prev%)"
                                                   .replace("%prev%", page-1 + ""), new ItemClickHandler() {
                                               @Override
                                               public void onItemClick(ItemClickEvent itemClickEvent) {
                                                   playerPage.put(title, playerPage.get(title) - 1);
                                                   playerInventoryPage.put(player, playerPage);
                                                   InventoryPage page = new InventoryPage(title, player, items);
                                                   for(MenuItem item : locked.keySet()) {
                                                       page.addLockedItem(item, locked.get(item));
                                                   }
                                                   page.open(itemClickEvent.getPlayer());
                                               }
                                           }, new ItemStack(Material.ARROW)
            ));
        }

        int x = 9;
        for(; index < items.size(); index++) {
            if(x == 36)
                setItem(53, new ActionMenuItem("&aSiguiente p\u00e1gina (%page%)"
                                   .replace("%page%", page + 1 + ""), new ItemClickHandler() {
                               @Override
                               public void onItemClick(ItemClickEvent itemClickEvent) {
                                   playerPage.put(title, playerPage.get(title) + 1);
                                   playerInventoryPage.put(player, playerPage);
                                   InventoryPage page = new InventoryPage(title, player, items);
                                   for(MenuItem item : locked.keySet()) {
                                       page.addLockedItem(item, locked.get(item));
                                   }
                                   page.open(itemClickEvent.getPlayer());
                               }
                           }, new ItemStack(Material.ARROW)));
            else if(x <= 36){
                setItem(x, items.get(index));
                x++;
            }
        }

    }

    /**
     * Runs after the constructor has filled the grid, so a locked slot replaces whatever was
     * there; locking slot 9 on page 1 hides the first listed item.
     */
    public void addLockedItem(MenuItem item, int slot) {
        locked.put(item, slot);
        setItem(slot, item);
    }

    /**
     * Eighteen slots: the top row 0 to 8 and the fifth row 36 to 44.
     */
    private Integer[] getAround() {
        return new Integer[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 36, 37, 38, 39, 40, 41, 42, 43, 44 };
    }
}
