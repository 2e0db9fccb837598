/*
 * Counts arm-swing packets for each player. It does this by inserting a Netty handler, named after
 * the player, into their connection pipeline ahead of "packet_handler". Each swing records a
 * timestamp, unless the player clicked a block in the last 500 ms, and then at once sends a
 * two-line ping and clicks-per-second nametag of that player to every staff viewer. Handlers are
 * added for online players at construction and on join, and taken out on quit and on disable. The
 * click map is used by both Netty threads and the main thread, so its accessors synchronize on
 * this.
 */
package me.evrerex.datas.listeners;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.evrerex.datas.GlobalBridge;
import me.evrerex.datas.PlayerData;
import me.evrerex.datas.lunar.lunarutils.utils.CC;

import net.minecraft.server.v1_8_R3.PacketPlayInArmAnimation;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class HitDetectorListener implements Listener {
    private final GlobalBridge instance;
    /**
     * Holds click timestamps in milliseconds. Only the last 1000 ms count, and entries are pruned
     * when getClicks runs and dropped when the player quits. Netty threads and the main thread both
     * use it, so it is only touched while holding this listener's lock.
     */
    private final Map<Player, ArrayList<Long>> clicks = new HashMap<>();

    public HitDetectorListener(GlobalBridge instance) {
        this.instance = instance;
        for (Player p : Bukkit.getOnlinePlayers()) {
            injectPlayer(p);
        }
    }

    /**
     * Uses the same player-name handler key as injectPlayer.
     */
    public void disable() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            removePlayer(p);
        }
    }

    public synchronized void addClick(Player p) {
        // The list is created before the cooldown check, so it exists even when this click is
        // dropped.
        clicks.putIfAbsent(p, new ArrayList<>());

        if(PlayerListener.playerCooldown.containsKey(p)){
            // Example: with a block click at 10000, a swing at 10400 is dropped because 10500 >
            // 10400, while a swing at 10500 is counted.
            if((PlayerListener.playerCooldown.get(p) + 500L) > System.currentTimeMillis()){
                return;
            }
        }

        clicks.get(p).add(System.currentTimeMillis());
    }

    /**
     * Returns the clicks of the last second. Example: at now=5000 with stamps 3900, 4000 and 4999,
     * only 3900 is below 4000, so the result is 2.
     */
    public synchronized int getClicks(Player p) {
        this.clicks.putIfAbsent(p, new ArrayList<>());
        try{
            ArrayList<Long> cps = this.clicks.getOrDefault(p, new ArrayList<Long>());
            // Pruning happens only here, so a list is trimmed only when some caller asks for the
            // count.
            cps.removeIf(aLong -> aLong < System.currentTimeMillis() - 1000L);
            clicks.put(p, cps);
            return clicks.get(p).size();
        }catch (Exception ignore){
            return 0;
        }
    }

    @EventHandler
    public void onjoin(PlayerJoinEvent event){
        injectPlayer(event.getPlayer());
    }


    @EventHandler
    public void onleave(PlayerQuitEvent event){
        removePlayer(event.getPlayer());
        // The lock is needed because a Netty handler for this player may still be calling
        // addClick.
        synchronized (this) {
            clicks.remove(event.getPlayer());
        }
    }


    private void removePlayer(Player player) {
        Channel channel = ((CraftPlayer)player).getHandle().playerConnection.networkManager.channel;
        // Changing the pipeline on the channel's own event loop keeps it off the server thread.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove(player.getName());
            return null;
        });
    }

    private void injectPlayer(Player player) {
        // Looked up once and captured by the handler, so the entry must already exist when a
        // player is injected, and later swings read this same object.
        PlayerData playerData = PlayerData.getPlayer(player.getUniqueId());
        ChannelDuplexHandler channelDuplexHandler = new ChannelDuplexHandler() {
            @Override
            public void channelRead(ChannelHandlerContext channelHandlerContext, Object packet) throws Exception {
                // Runs on the Netty thread of this connection, not on the server main thread.
                if (packet instanceof PacketPlayInArmAnimation) {
                    /* Increase the value of clicks */
                    addClick(player);
                    // The default colour code, used when the player has no T-COLOR value.
                    String color = "§5";
                    if(playerData.getData("T-COLOR") != null){
                        color = (String) playerData.getData("T-COLOR");
                    }

                    // Any exception while building or sending the nametags is swallowed, so the
                    // packet still reaches super.channelRead.
                    try {
                        for(Player staff : PlayerListener.staffs.keySet()){
                            String extra = "";
                            String suffix = "";
                            if(playerData.getData("VANISH") != null){
                                extra = "§7[V] ";
                            }
                            if(playerData.getData("TAG") != null){
                                suffix = " "+CC.translate(playerData.getData("TAG") + "");
                            }
                            // Example: a ping of 42 and 7 recent clicks give a first line of "42ms
                            // | 7CPS". The second line is an optional "[V] " when VANISH is set,
                            // then the colour, the name and a translated TAG suffix.
                            instance.getLunarAPI().overrideNametag(player, Arrays.asList(ChatColor.AQUA + "" + getPing(player) + "ms | " + getClicks(player) + "CPS", extra + color + player.getName() + suffix), staff);
                        }
                    } catch (Exception ignore) {
                    }





                }
                // Without this call the swing packet would never reach the server's own handler.
                super.channelRead(channelHandlerContext, packet);
            }
            // Outgoing packets pass through unchanged.
            @Override
            public void write(ChannelHandlerContext channelHandlerContext, Object packet, ChannelPromise channelPromise) throws Exception {
                super.write(channelHandlerContext, packet, channelPromise);
            }
        };
        ChannelPipeline pipeline = ((CraftPlayer)player).getHandle().playerConnection.networkManager.channel.pipeline();
        // Placed before "packet_handler" so it sees each incoming packet before the server handles
        // it.
        pipeline.addBefore("packet_handler", player.getName(), channelDuplexHandler);
    }

    private int getPing(Player p) {
        // The handle's ping value is shown in milliseconds in both nametag builders.
        return ((CraftPlayer) p).getHandle().ping;
    }

}
