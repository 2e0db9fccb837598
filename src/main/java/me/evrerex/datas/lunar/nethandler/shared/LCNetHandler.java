package me.evrerex.datas.lunar.nethandler.shared;

/**
 * Callbacks for each incoming packet type: waypoint add, waypoint remove, emote.
 */
public interface LCNetHandler
{
    void handleAddWaypoint(final LCPacketWaypointAdd p0);
    
    void handleRemoveWaypoint(final LCPacketWaypointRemove p0);
    
    void handleEmote(final LCPacketEmoteBroadcast p0);
}
