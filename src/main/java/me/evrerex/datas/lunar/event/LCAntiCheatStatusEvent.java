/*
 * Bukkit player event that carries whether a player is PROTECTED or UNPROTECTED; Bukkit finds
 * listeners through the static getHandlerList, and getHandlers returns that same list for each
 * fired instance.
 */
package me.evrerex.datas.lunar.event;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public final class LCAntiCheatStatusEvent extends PlayerEvent {

    /**
     * One list per event class, shared by every instance, as Bukkit's event system requires.
     */
    private static final HandlerList handlerList = new HandlerList();
    private final Status status;

    public LCAntiCheatStatusEvent(final Player who, final Status status) {
        super(who);
        this.status = status;
    }

    public static HandlerList getHandlerList() {
        return LCAntiCheatStatusEvent.handlerList;
    }

    public HandlerList getHandlers() {
        return LCAntiCheatStatusEvent.handlerList;
    }

    public Status getStatus() {
        return this.status;
    }

    public enum Status {
        PROTECTED,
        UNPROTECTED
    }
}
