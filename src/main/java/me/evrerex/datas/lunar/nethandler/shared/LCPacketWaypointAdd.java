/*
 * Outgoing packet id 23 that adds a waypoint. It writes the name and world as length-prefixed
 * strings, then colour, x, y and z as four-byte ints, then forced and visible as one byte each.
 * The order of the steps in write is the byte order on the wire, so reordering them changes the
 * packet.
 */
package me.evrerex.datas.lunar.nethandler.shared;

import io.netty.buffer.ByteBuf;

import me.evrerex.datas.lunar.nethandler.LCPacket;

public class LCPacketWaypointAdd extends LCPacket {

    private final String name;
    private final String world;
    private final int color;
    private final int x;
    private final int y;
    private final int z;
    private final boolean forced;
    private final boolean visible;

    public LCPacketWaypointAdd(String name, String world, int color, int x, int y, int z, boolean forced, boolean visible) {
        super(23);
        this.name = name;
        this.world = world;
        this.color = color;
        this.x = x;
        this.y = y;
        this.z = z;
        this.forced = forced;
        this.visible = visible;
    }

    @Override
    protected void write(ByteBuf buf) {
        writeString(buf, name);
        writeString(buf, world);
        buf.writeInt(color);
        buf.writeInt(x);
        buf.writeInt(y);
        buf.writeInt(z);
        buf.writeBoolean(forced);
        buf.writeBoolean(visible);
    }
}
