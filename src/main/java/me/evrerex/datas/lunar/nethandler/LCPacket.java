/*
 * Base for outgoing Lunar packets. Each subclass passes its id to the constructor and writes its
 * own fields. toBytes lays out the VarInt id and then those fields in a fresh heap buffer, and
 * copies out exactly the bytes written. The static helpers give the shared encodings: VarInt,
 * UTF-8 strings with a VarInt length in front, and a UUID as two big-endian longs.
 */
package me.evrerex.datas.lunar.nethandler;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A packet of Lunar Client's protocol: a VarInt id, then the fields that write adds.
 */
public abstract class LCPacket {

    private final int id;

    protected LCPacket(int id) {
        this.id = id;
    }

    protected abstract void write(ByteBuf buf);

    /**
     * The bytes sent on the "Lunar-Client" plugin channel.
     */
    public byte[] toBytes() {
        ByteBuf buf = Unpooled.buffer();
        writeVarInt(buf, id);
        write(buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    protected static void writeVarInt(ByteBuf buf, int value) {
        // Seven bits per byte, lowest first, with the high bit set while more bytes follow: 300
        // writes 0xAC, then 0x02. Because >>> shifts in zeros, a negative value ends after five
        // bytes.
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    protected static void writeString(ByteBuf buf, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The length counts UTF-8 bytes, not chars: "é" writes 2 and then two bytes.
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    protected static void writeUUID(ByteBuf buf, UUID uuid) {
        buf.writeLong(uuid.getMostSignificantBits());
        buf.writeLong(uuid.getLeastSignificantBits());
    }
}
