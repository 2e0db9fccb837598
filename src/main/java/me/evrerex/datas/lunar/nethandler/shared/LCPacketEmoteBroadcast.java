package me.evrerex.datas.lunar.nethandler.shared;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import me.evrerex.datas.lunar.nethandler.LCPacket;

/**
 * Plays an emote on a player for the clients that get it.
 */
public class LCPacketEmoteBroadcast extends LCPacket {

    private final UUID uuid;
    private final int emoteId;

    public LCPacketEmoteBroadcast(UUID uuid, int emoteId) {
        // 26 is this packet's id on the channel.
        super(26);
        this.uuid = uuid;
        this.emoteId = emoteId;
    }

    @Override
    protected void write(ByteBuf buf) {
        writeUUID(buf, uuid);
        // The emote id is a fixed 4-byte int, not a VarInt, so the packet is always 1 + 16 + 4 =
        // 21 bytes.
        buf.writeInt(emoteId);
    }
}
