package me.evrerex.datas.menus;

import me.evrerex.datas.lunar.lunarutils.utils.CC;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * A chest menu whose slots hold menu items. It is the holder of the inventory it opens, which is
 * how MenuListener finds it on a click.
 */
public class ItemMenu implements InventoryHolder {

    private final String name;
    private final MenuItem[] items;
    private ItemMenu parent;
    private Inventory inventory;

    public ItemMenu(String name, Size size) {
        this.name = name;
        this.items = new MenuItem[size.getSize()];
    }

    public String getName() {
        return name;
    }

    public MenuItem getItem(int slot) {
        // Slots outside the chest give null, such as raw slots 54 and up in the player's own
        // inventory.
        return slot >= 0 && slot < items.length ? items[slot] : null;
    }

    public void setItem(int slot, MenuItem item) {
        // Not bounds-checked: for SIX_LINE, a slot outside 0 to 53 throws
        // ArrayIndexOutOfBoundsException.
        items[slot] = item;
    }

    /**
     * The menu that a click flagged with setWillGoBack opens; null stays on this menu.
     */
    public ItemMenu getParent() {
        return parent;
    }

    public void setParent(ItemMenu parent) {
        this.parent = parent;
    }

    public void open(Player player) {
        // Creates a new inventory on every open, so items set after opening show only on the next
        // open. getInventory returns the latest one.
        inventory = Bukkit.createInventory(this, items.length, CC.translate(name));
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                inventory.setItem(slot, items[slot].getIcon());
            }
        }
        player.openInventory(inventory);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public enum Size {
        /**
         * Chest sizes must be multiples of nine. 54 is six rows.
         */
        SIX_LINE(54);

        private final int size;

        Size(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }
    }
}
