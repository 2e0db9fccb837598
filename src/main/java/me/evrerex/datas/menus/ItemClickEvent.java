package me.evrerex.datas.menus;

import org.bukkit.entity.Player;

/**
 * A click on a menu item. The item may ask the menu to close, or to go back to its parent.
 */
public class ItemClickEvent {

    private final Player player;
    /**
     * Both flags start false. If both are set, the menu closes, because MenuListener checks
     * willClose first.
     */
    private boolean willClose;
    private boolean willGoBack;

    public ItemClickEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean willClose() {
        return willClose;
    }

    public void setWillClose(boolean willClose) {
        this.willClose = willClose;
    }

    public boolean willGoBack() {
        return willGoBack;
    }

    public void setWillGoBack(boolean willGoBack) {
        this.willGoBack = willGoBack;
    }
}
