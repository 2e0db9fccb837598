/*
 * Runs the emote command for players on Lunar Client. With no arguments it builds a paged menu of
 * each emote the sender has permission for, and a click sends that emote for the sender. With one
 * argument naming an online player, and the other-player permission, the same menu instead sends
 * the chosen emote for that target. Console senders and players not on Lunar Client only get a
 * message.
 */
package me.evrerex.datas.lunar.lunarutils.commands;

import java.util.ArrayList;
import java.util.List;

import me.evrerex.datas.lunar.LunarClientAPI;
import me.evrerex.datas.lunar.nethandler.client.obj.Emote;
import me.evrerex.datas.menus.ActionMenuItem;
import me.evrerex.datas.menus.InventoryPage;
import me.evrerex.datas.menus.ItemClickEvent;
import me.evrerex.datas.menus.ItemClickHandler;
import me.evrerex.datas.menus.MenuItem;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class EmoteCommand implements CommandExecutor {

    private final LunarClientAPI api = LunarClientAPI.getInstance();

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // The Player cast below needs a player sender; returning true keeps Bukkit from printing
        // the usage text.
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command doesn't support execution from console.");
            return true;
        }

        Player player = (Player) sender;

        // Returns true after the message so Bukkit does not also show usage.
        if (!api.isRunningLunarClient(player)) {
            player.sendMessage(ChatColor.RED + "Tienes que usar con LunarClient para usar los emotes.");
            return true;
        }

        if (args.length == 0) {

            List<MenuItem> emotes = new ArrayList<>();

            for (Emote emote : Emote.values()) {
                ItemStack item = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
                SkullMeta meta = (SkullMeta) item.getItemMeta();
                meta.setOwner("ExamplePlayer");
                item.setItemMeta(meta);
                // Emotes the sender lacks permission for are left out, so with none permitted the
                // menu opens empty.
                if (!player.hasPermission(emote.getPermission()))
                    continue;

                emotes.add(new ActionMenuItem(ChatColor.DARK_PURPLE + emote.getName(), new ItemClickHandler() {
                    @Override
                    public void onItemClick(ItemClickEvent event) {
                        // The handler captures this player and emote, so each menu entry sends its
                        // own emote; closing the menu follows the send.
                        api.sendEmote(player, emote);
                        event.setWillClose(true);
                    }
                }, item));
            }

            // Both branches use the same title, and InventoryPage stores the current page per
            // player and title, so the self and target menus share one remembered page number.
            InventoryPage menu = new InventoryPage("&6Emotes :D", player, emotes);
            menu.open(player);

            return true;

        }
        else {
            // Returning false makes Bukkit show the command's usage message.
            if (!player.hasPermission("core.emotes.other")) {
                return false;
            }

            if (args.length == 1) {
                String name = args[0];
                // An unknown or offline name ends the command silently.
                if (Bukkit.getPlayer(name) == null)
                    return true;

                Player target = Bukkit.getPlayer(name);
                List<MenuItem> emotes = new ArrayList<>();

                for (Emote emote : Emote.values()) {
                    ItemStack item = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
                    SkullMeta meta = (SkullMeta) item.getItemMeta();
                    meta.setOwner("ExamplePlayer");
                    item.setItemMeta(meta);
                    // The filter checks the sender's permissions, not the target's.
                    if (!player.hasPermission(emote.getPermission()))
                        continue;

                    emotes.add(new ActionMenuItem(ChatColor.DARK_PURPLE + emote.getName(), new ItemClickHandler() {
                        @Override
                        public void onItemClick(ItemClickEvent event) {
                            // The emote plays for the target, while the menu itself opens for the
                            // sender.
                            api.sendEmote(target, emote);
                            event.setWillClose(true);
                        }
                    }, item));
                }


                InventoryPage menu = new InventoryPage("&6Emotes :D", player, emotes);
                menu.open(player);

                return true;
            }

        }


        // Reached with two or more arguments, so Bukkit shows usage.
        return false;
    }

    /**
     * True when parseInt accepts the whole string, such as "12" or "-3"; "1.5", an empty string or
     * a value past int range throws and gives false.
     */
    private boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

}
