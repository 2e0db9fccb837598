/*
 * A Bukkit event fired with the player who has just been found to gain invisibility;
 * getHandlerList and getHandlers return one static HandlerList, as Bukkit requires of custom
 * events.
 */
package me.evrerex.datas.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public final class InvisibilityAddedEvent extends Event {

    private final static HandlerList list = new HandlerList();
    private final Player player;
    private boolean cancelled;

    public InvisibilityAddedEvent(Player player) {
        this.player = player;
    }

    public static HandlerList getHandlerList() {
        return list;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return list;
    }
}
