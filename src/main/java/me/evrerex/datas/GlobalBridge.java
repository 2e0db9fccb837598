/*
 * Acts as the plugin entry point. On enable it creates the shared map of PlayerData by UUID and
 * builds the LunarClientAPI. It then adds entries for players already online, and only after that
 * builds the hit detector and registers all listeners and the two commands. Other classes reach
 * the map, the API and the detector through the static instance, so it must be set before anything
 * calls getInstance. On disable the detector takes its per-player pipeline handlers out again.
 */
package me.evrerex.datas;

import java.util.HashMap;
import java.util.UUID;

import me.evrerex.datas.listeners.HitDetectorListener;
import me.evrerex.datas.listeners.InviListeners;
import me.evrerex.datas.listeners.PlayerListener;
import me.evrerex.datas.lunar.LunarClientAPI;
import me.evrerex.datas.lunar.lunarutils.commands.EmoteCommand;
import me.evrerex.datas.lunar.lunarutils.commands.LunarClientCommand;
import me.evrerex.datas.menus.MenuListener;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class GlobalBridge extends JavaPlugin implements Listener {

    /**
     * Set only in onEnable, so getInstance returns null until the plugin has been enabled.
     */
    private static GlobalBridge instance;
    private HashMap<UUID, PlayerData> players;
    private LunarClientAPI lunarAPI;
    private HitDetectorListener detectorListener;

    public static GlobalBridge getInstance() {
        return instance;
    }

    @Override
    public void onEnable(){
        players = new HashMap<>();
        // Must come before the loop below, which reaches the map through getInstance rather than
        // this.
        instance = this;

        new LunarClientAPI(this);
        // The field is read back from the static getInstance, not taken from the new expression
        // above.
        lunarAPI = LunarClientAPI.getInstance();
        // Covers a reload, where players are online but no join event fires for them. Existing
        // entries are kept, not replaced. The HitDetectorListener built next reads these entries.
        for(Player all : Bukkit.getOnlinePlayers()){
            if(!GlobalBridge.getInstance().getPlayers().containsKey(all.getUniqueId())){
                PlayerData data = new PlayerData(all.getUniqueId());
                this.addPlayer(data);
            }
        }

        detectorListener = new HitDetectorListener(this);

        // Registered before the detector, so at equal priority this join handler runs first and
        // creates the PlayerData that the detector's join handler reads.
        this.getServer().getPluginManager().registerEvents(this, this);
        this.getServer().getPluginManager().registerEvents(new InviListeners(this), this);
        this.getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        this.getServer().getPluginManager().registerEvents(detectorListener, this);
        this.getServer().getPluginManager().registerEvents(new MenuListener(), this);

        // Both commands must be declared in the plugin description, because getCommand returns
        // null for an unknown name.
        this.getCommand("lc").setExecutor(new LunarClientCommand());
        this.getCommand("emote").setExecutor(new EmoteCommand());

    }

    public void onDisable() {
        // Each removal is only queued on the player's channel event loop and finishes after this
        // returns.
        detectorListener.disable();
    }


    public HitDetectorListener getDetectorListener() {
        return detectorListener;
    }

    public HashMap<UUID, PlayerData> getPlayers() {
        return players;
    }

    public LunarClientAPI getLunarAPI() {
        return lunarAPI;
    }

    public void addPlayer(PlayerData player) {
        this.players.put(player.getUUID(), player);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        if(!GlobalBridge.getInstance().getPlayers().containsKey(e.getPlayer().getUniqueId())){
            PlayerData data = new PlayerData(e.getPlayer().getUniqueId());
            this.addPlayer(data);
        }
    }

}
