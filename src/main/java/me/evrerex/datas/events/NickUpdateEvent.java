/*
 * A cancellable Bukkit event that carries one player; listeners can set the cancelled flag, and
 * whatever fires it must read isCancelled after callEvent to honour that.
 */
package me.evrerex.datas.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class NickUpdateEvent extends Event implements Cancellable {

    private final static HandlerList list = new HandlerList();
    private final Player player;
    private boolean cancelled;

    public NickUpdateEvent(Player player) {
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

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Any listener may flip the flag, and later listeners see the last value written.
     */
    @Override
    public void setCancelled(boolean b) {
        this.cancelled = b;
    }
}
