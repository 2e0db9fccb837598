/*
 * Player event with no data beyond the player; listeners register through the static
 * getHandlerList, and getHandlers hands back the same shared list whenever an instance is fired.
 */
package me.evrerex.datas.lunar.event;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public final class LCPlayerUnregisterEvent extends PlayerEvent
{
    private static final HandlerList handlerList = new HandlerList();
    
    public LCPlayerUnregisterEvent(final Player player) {
        super(player);
    }
    
    public static HandlerList getHandlerList() {
        return LCPlayerUnregisterEvent.handlerList;
    }
    
    public HandlerList getHandlers() {
        return LCPlayerUnregisterEvent.handlerList;
    }
}
