/*
 * A Bukkit event fired with a tracked player once their invisibility effect is gone; like every
 * custom event, it exposes one static HandlerList through both handler methods.
 */
package me.evrerex.datas.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public final class InvisibilityRemovedEvent extends Event {

    private final static HandlerList list = new HandlerList();
    private final Player player;

    public InvisibilityRemovedEvent(Player player) {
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
