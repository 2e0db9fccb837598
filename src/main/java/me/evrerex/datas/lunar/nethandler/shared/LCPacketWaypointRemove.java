/*
 * Outgoing packet id 24 that names the waypoint to remove by its name and world, both written as
 * length-prefixed UTF-8 strings in that order.
 */
package me.evrerex.datas.lunar.nethandler.shared;

import io.netty.buffer.ByteBuf;

import me.evrerex.datas.lunar.nethandler.LCPacket;

public class LCPacketWaypointRemove extends LCPacket {

    private final String name;
    private final String world;

    public LCPacketWaypointRemove(String name, String world) {
        super(24);
        this.name = name;
        this.world = world;
    }

    @Override
    protected void write(ByteBuf buf) {
        writeString(buf, name);
        writeString(buf, world);
    }
}
