/*
 * Keeps two static maps keyed by Player. One holds the staff viewers, filled only through
 * StaffUpdateEvent; the other holds each player's last block click, which HitDetectorListener uses
 * to ignore swings within 500 ms of it. A timer every 60 ticks re-sends every online player's ping
 * and CPS nametag to each staff viewer, on top of the per-swing updates. On join, players with
 * core.staffmode get the staff modules and a notice, and on quit both maps drop the player.
 */
package me.evrerex.datas.listeners;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import me.evrerex.datas.GlobalBridge;
import me.evrerex.datas.PlayerData;
import me.evrerex.datas.events.StaffUpdateEvent;
import me.evrerex.datas.lunar.lunarutils.utils.CC;
import me.evrerex.datas.lunar.object.LCNotification;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayerListener implements Listener {

    private final GlobalBridge plugin;
    /**
     * Staff players who get the overlay nametags. Keyed by Player object; entries are added only
     * through StaffUpdateEvent, and removed by it or when the player quits.
     */
    public static final HashMap<Player, PlayerData> staffs = new HashMap<>();
    /**
     * The wall-clock millisecond time of each player's last click on a block, read by
     * HitDetectorListener.addClick.
     */
    public static final HashMap<Player, Long> playerCooldown = new HashMap<>();

    public PlayerListener(GlobalBridge plugin){
        this.plugin = plugin;

        // First runs 60 ticks after construction, on the main thread; GlobalBridge creates the
        // detector before this listener, so getDetectorListener is set by then.
        new BukkitRunnable(){

            @Override
            public void run() {
                try{
                    for (Player staff : staffs.keySet()) {
                        for (Player target : Bukkit.getOnlinePlayers()) {
                            PlayerData playerData = PlayerData.getPlayer(target.getUniqueId());

                            int cps = plugin.getDetectorListener().getClicks(target);
                            // Same two-line format as the detector's swing handler; a change to
                            // one needs the same change in the other.
                            String color = "§5";
                            if(playerData.getData("T-COLOR") != null){
                                color = (String) playerData.getData("T-COLOR");
                            }

                            String extra = "";
                            String suffix = "";
                            if(playerData.getData("VANISH") != null){
                                extra = "§7[V] ";
                            }
                            if(playerData.getData("TAG") != null){
                                suffix = " "+CC.translate(playerData.getData("TAG") + "");
                            }

                            // Each staff viewer gets an override for every online player,
                            // themselves included.
                            plugin.getLunarAPI().overrideNametag(target, Arrays.asList(ChatColor.AQUA + "" + getPing(target) + "ms | " + cps + "CPS", extra + color + target.getName() + suffix), staff);
                        }
                    }
                }catch (Exception ignore){

                }
            }
        }.runTaskTimer(plugin, 60L, 60L);

    }


    @EventHandler
    public void onJoin(PlayerJoinEvent e){
        Player p = e.getPlayer();
        // This only grants client modules and a notice; it does not add the player to staffs,
        // which only StaffUpdateEvent does.
        if(p.hasPermission("core.staffmode")){
            GlobalBridge.getInstance().getLunarAPI().giveAllStaffModules(p);
            // The notice stays on screen for three seconds.
            GlobalBridge.getInstance().getLunarAPI().sendNotification(p, new LCNotification(ChatColor.AQUA + "Has iniciado sesi\u00f3n como Staff.", Duration.ofSeconds(3)));
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e){
        // Both maps hold Player keys, so entries left here would keep the object of a player who
        // has gone.
        staffs.remove(e.getPlayer());
        playerCooldown.remove(e.getPlayer());
    }

    @EventHandler
    public void onBlockInteract(PlayerInteractEvent e){
        // Clicks on air give a null block and leave the cooldown unchanged.
        if(e.getClickedBlock() != null){
            playerCooldown.put(e.getPlayer(), System.currentTimeMillis());
        }
    }

    @EventHandler
    public void onStaffUpdate(StaffUpdateEvent e){
        Player p = e.getPlayer();
        PlayerData data = e.getPlayerData();

        // A present STAFF value adds or replaces the entry; an absent one removes it and resets
        // this player's view of every online player's nametag.
        if(data.getData("STAFF") != null){
            staffs.put(p, data);
        }else{
            staffs.remove(p);
            for(Player all : Bukkit.getOnlinePlayers()){
                plugin.getLunarAPI().resetNametag(all, p);
            }
        }
    }



    private int getPing(Player p) {
        return ((CraftPlayer) p).getHandle().ping;
    }

}
