/*
 * Callback run with the click event when a menu item is clicked.
 */
package me.evrerex.datas.menus;

public interface ItemClickHandler {
    void onItemClick(ItemClickEvent event);
}
