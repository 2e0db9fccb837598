/*
 * A Bukkit event that carries a player and an ItemMenu stored as parent, with no cancel state.
 */
package me.evrerex.datas.events;

import me.evrerex.datas.menus.ItemMenu;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class TagCommandEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final ItemMenu parent;

    /**
     * Either argument is stored exactly as passed.
     */
    public TagCommandEvent(Player player, ItemMenu parent) {
        this.parent = parent;
        this.player = player;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public ItemMenu getParent() {
        return parent;
    }

    public Player getPlayer(){
        return this.player;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}
