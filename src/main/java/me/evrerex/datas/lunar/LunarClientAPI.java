/*
 * Sends Lunar Client packets to players over a plugin channel and passes channel register and
 * unregister on as LC events. The constructor registers the outgoing channel and this listener,
 * and it stores itself as the static instance, so getInstance returns the last one built. Each
 * public send method goes through sendPacket. That method writes straight away when the player
 * listens on the channel, and otherwise queues the bytes in pending. onRegister flushes that queue
 * in order, and onQuit drops it. overrideNametag returns early for such players, so nametags never
 * reach the queue.
 */
package me.evrerex.datas.lunar;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.evrerex.datas.lunar.event.LCPlayerRegisterEvent;
import me.evrerex.datas.lunar.event.LCPlayerUnregisterEvent;
import me.evrerex.datas.lunar.nethandler.LCPacket;
import me.evrerex.datas.lunar.nethandler.client.obj.Emote;
import me.evrerex.datas.lunar.nethandler.shared.LCPacketEmoteBroadcast;
import me.evrerex.datas.lunar.object.LCNotification;
import me.evrerex.datas.lunar.object.StaffModule;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRegisterChannelEvent;
import org.bukkit.event.player.PlayerUnregisterChannelEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Talks to players who run Lunar Client over the "Lunar-Client" plugin channel. A player runs it
 * while their client has that channel registered, which holds over a reload too.
 */
public class LunarClientAPI implements Listener {

    /**
     * Outgoing registration, isRunningLunarClient and both channel handlers all compare against
     * this exact name.
     */
    private static final String CHANNEL = "Lunar-Client";
    /**
     * Set by the constructor: null until one is built, and replaced if another is built.
     */
    private static LunarClientAPI instance;
    private final JavaPlugin plugin;
    /**
     * Packets for players whose client has not registered the channel yet (clients register it
     * after the join event). Sent when they register, dropped when they quit.
     */
    private final Map<UUID, List<byte[]>> pending = new ConcurrentHashMap<>();

    public LunarClientAPI(JavaPlugin plugin) {
        instance = this;
        this.plugin = plugin;
        // sendPluginMessage only accepts channels that the plugin registered as outgoing, so this
        // must come before any send.
        plugin.getServer().getMessenger().registerOutgoingPluginChannel(plugin, CHANNEL);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public static LunarClientAPI getInstance() {
        return instance;
    }

    /**
     * Reads the client's live set of channels, so the answer changes as soon as the client
     * registers or unregisters.
     */
    public boolean isRunningLunarClient(Player player) {
        return player.getListeningPluginChannels().contains(CHANNEL);
    }

    /**
     * toBytes runs on both branches, so the packet's fields are read when it is sent; queued bytes
     * keep their arrival order for onRegister.
     */
    private void sendPacket(Player player, LCPacket packet) {
        if (isRunningLunarClient(player)) {
            player.sendPluginMessage(plugin, CHANNEL, packet.toBytes());
        } else {
            // Creates the player's list on the first held packet; later packets append to it.
            pending.computeIfAbsent(player.getUniqueId(), uuid -> new ArrayList<>()).add(packet.toBytes());
        }
    }

    /**
     * Plays the emote on player for every online player who runs Lunar Client, player too.
     */
    public void sendEmote(Player player, Emote emote) {
        // One packet object is shared, and sendPacket serializes it again for each recipient.
        LCPacket packet = new LCPacketEmoteBroadcast(player.getUniqueId(), emote.getEmoteId());
        for (Player online : Bukkit.getOnlinePlayers()) {
            // With this check in place, sendEmote never queues: players without the channel are
            // skipped.
            if (isRunningLunarClient(online)) {
                sendPacket(online, packet);
            }
        }
    }

    /**
     * Shows viewer the lines over target's head; null lines reset target's nametag. Nametags are
     * sent again every few seconds, so they are not held for a viewer who has not registered.
     */
    public void overrideNametag(Player target, List<String> lines, Player viewer) {
        if (!isRunningLunarClient(viewer)) {
            return;
        }
        // Packet id 7: the target UUID, a present flag, then a VarInt count and each line. For
        // example, ["A","B"] writes 07, 16 UUID bytes, 01, 02, 01 41, 01 42, and a reset writes
        // only the UUID and a false byte.
        sendPacket(viewer, new LCPacket(7) {
            @Override
            protected void write(ByteBuf buf) {
                writeUUID(buf, target.getUniqueId());
                buf.writeBoolean(lines != null);
                if (lines != null) {
                    writeVarInt(buf, lines.size());
                    for (String line : lines) {
                        writeString(buf, line);
                    }
                }
            }
        });
    }

    public void resetNametag(Player target, Player viewer) {
        overrideNametag(target, null, viewer);
    }

    /**
     * One id 12 packet per StaffModule constant, each naming the module followed by true; for a
     * player without the channel, all of them wait in pending.
     */
    public void giveAllStaffModules(Player player) {
        for (StaffModule module : StaffModule.values()) {
            sendPacket(player, new LCPacket(12) {
                @Override
                protected void write(ByteBuf buf) {
                    writeString(buf, module.name());
                    buf.writeBoolean(true);
                }
            });
        }
    }

    /**
     * Packet id 9: the message, the duration as a long in milliseconds (a 5-second Duration writes
     * 5000), and the fixed string INFO.
     */
    public void sendNotification(Player player, LCNotification notification) {
        sendPacket(player, new LCPacket(9) {
            @Override
            protected void write(ByteBuf buf) {
                writeString(buf, notification.getMessage());
                buf.writeLong(notification.getDuration().toMillis());
                writeString(buf, "INFO");
            }
        });
    }

    @EventHandler
    public void onRegister(PlayerRegisterChannelEvent event) {
        // Other channels registered by the same client are ignored.
        if (event.getChannel().equals(CHANNEL)) {
            // Fired before the flush, so listeners see the event before the queued packets reach
            // the client.
            Bukkit.getPluginManager().callEvent(new LCPlayerRegisterEvent(event.getPlayer()));
            // remove both takes and clears the queue, so a repeated register sends nothing twice.
            List<byte[]> held = pending.remove(event.getPlayer().getUniqueId());
            if (held != null) {
                for (byte[] bytes : held) {
                    event.getPlayer().sendPluginMessage(plugin, CHANNEL, bytes);
                }
            }
        }
    }

    @EventHandler
    public void onUnregister(PlayerUnregisterChannelEvent event) {
        if (event.getChannel().equals(CHANNEL)) {
            Bukkit.getPluginManager().callEvent(new LCPlayerUnregisterEvent(event.getPlayer()));
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Dropped whether or not it was flushed, so the next join starts with an empty queue.
        pending.remove(event.getPlayer().getUniqueId());
        // Pairs the register event for a player who leaves while still on the channel, so
        // listeners see an unregister for that quit.
        if (isRunningLunarClient(event.getPlayer())) {
            Bukkit.getPluginManager().callEvent(new LCPlayerUnregisterEvent(event.getPlayer()));
        }
    }
}
