/*
 * A cancellable Bukkit event that carries a player together with their PlayerData.
 * PlayerListener.onStaffUpdate reads the STAFF entry of that data to add the player to, or remove
 * them from, the map of staff who see the overlay nametags.
 */
package me.evrerex.datas.events;

import me.evrerex.datas.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class StaffUpdateEvent extends Event implements Cancellable {

    private final static HandlerList list = new HandlerList();
    private final Player player;
    private final PlayerData playerData;
    private boolean cancelled;

    /**
     * The data travels with the event, so handlers use this object and do not look the player up
     * again.
     */
    public StaffUpdateEvent(Player player, PlayerData playerData) {
        this.player = player;
        this.playerData = playerData;
    }

    public static HandlerList getHandlerList() {
        return list;
    }

    public Player getPlayer() {
        return player;
    }

    public PlayerData getPlayerData() {
        return playerData;
    }

    @Override
    public HandlerList getHandlers() {
        return list;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean b) {
        this.cancelled = b;
    }
}
