/*
 * Tracks players who gained invisibility, either from a thrown potion whose effects include it or
 * from drinking a potion with one of two durability values. For each it fires
 * InvisibilityAddedEvent and stores the player by UUID. A timer every 20 ticks checks each tracked
 * player's active effects and, once invisibility is gone, drops them and fires
 * InvisibilityRemovedEvent. Quitting drops a player without firing that event. Every handler and
 * the timer run on the main thread.
 */
package me.evrerex.datas.listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.evrerex.datas.GlobalBridge;
import me.evrerex.datas.events.InvisibilityAddedEvent;
import me.evrerex.datas.events.InvisibilityRemovedEvent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class InviListeners implements Listener {

    /**
     * Player objects are stored so the timer can read effects without looking each UUID up.
     */
    private final HashMap<UUID, Player> invis = new HashMap<>();

    public InviListeners(GlobalBridge plugin){
        // The first run is 20 ticks after construction, then one run every 20 ticks.
        new BukkitRunnable() {
            @Override
            public void run() {
                checkInvisibles();
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    public void checkInvisibles(){
        try{
            for(Player p : invis.values()){
                if(p == null){
                    continue;
                }

                ArrayList<PotionEffectType> types = new ArrayList<>();
                for(PotionEffect effect : p.getActivePotionEffects()){
                    types.add(effect.getType());
                }

                // Any other active effect is ignored; only the absence of INVISIBILITY ends
                // tracking.
                if(!types.contains(PotionEffectType.INVISIBILITY)){
                    invis.remove(p.getUniqueId());


                    InvisibilityRemovedEvent event = new InvisibilityRemovedEvent(p);
                    Bukkit.getPluginManager().callEvent(event);
                }
            }
        }catch (Exception e){
            this.checkInvisibles();
        }
    }


    @EventHandler
    public void onThrowInvisibility(PotionSplashEvent e){
        List<PotionEffectType> effects = new ArrayList<>();
        for(PotionEffect effect :e.getPotion().getEffects()){
            effects.add(effect.getType());
        }

        // Potions whose effect list lacks INVISIBILITY are ignored entirely.
        if(effects.contains(PotionEffectType.INVISIBILITY)){
            for(Entity entity : e.getAffectedEntities()){
                if(entity instanceof Player){
                    Player p = (Player) entity;
                    // The event is fired before the player is stored, and an already tracked
                    // player gets it again.
                    InvisibilityAddedEvent event = new InvisibilityAddedEvent(p);
                    Bukkit.getPluginManager().callEvent(event);
                    invis.put(p.getUniqueId(), p);
                }
            }
        }
    }


    @EventHandler
    public void onConsumeInvisibility(PlayerItemConsumeEvent e){
        Player p = e.getPlayer();
        ItemStack item = e.getItem();

        if(item.getType().equals(Material.POTION)){
            int data = e.getItem().getDurability();

            // Only these two durability values count; drinking any other potion changes nothing
            // here.
            if(data == 8206 || data == 8270){
                InvisibilityAddedEvent event = new InvisibilityAddedEvent(p);
                Bukkit.getPluginManager().callEvent(event);
                invis.put(p.getUniqueId(), p);
            }
        }

    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e){
        // No InvisibilityRemovedEvent is fired for a player who leaves while invisible.
        invis.remove(e.getPlayer().getUniqueId());
    }

}
