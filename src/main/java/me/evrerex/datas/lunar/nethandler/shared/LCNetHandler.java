/*
 * Callback contract with one handler per packet type: waypoint add, waypoint remove and emote
 * broadcast.
 */
package me.evrerex.datas.lunar.nethandler.shared;

public interface LCNetHandler
{
    void handleAddWaypoint(final LCPacketWaypointAdd packet);
    
    void handleRemoveWaypoint(final LCPacketWaypointRemove packet);
    
    void handleEmote(final LCPacketEmoteBroadcast packet);
}
