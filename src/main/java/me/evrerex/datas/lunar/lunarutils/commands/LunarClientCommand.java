/*
 * Command executor that reports whether a player listens on the Lunar channel: with no arguments
 * it checks the player who sent it, and with one argument it checks the online player of that
 * name. Other argument counts, or no arguments from a non-player, return false so that Bukkit
 * shows the usage. An unknown name gets a red message and returns true.
 */
package me.evrerex.datas.lunar.lunarutils.commands;

import me.evrerex.datas.lunar.LunarClientAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Tells whether a player runs Lunar Client: the sender with no arguments, or the player named.
 */
public class LunarClientCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        Player target;
        if (args.length == 0 && sender instanceof Player) {
            target = (Player) sender;
        } else if (args.length == 1) {
            target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                sender.sendMessage(ChatColor.RED + args[0] + " no est\u00e1 conectado.");
                return true;
            }
        } else {
            return false;
        }

        // getInstance is null until LunarClientAPI is constructed, so the API must be set up
        // before this command runs.
        if (LunarClientAPI.getInstance().isRunningLunarClient(target)) {
            sender.sendMessage(ChatColor.GREEN + target.getName() + " est\u00e1 usando Lunar Client.");
        } else {
            sender.sendMessage(ChatColor.RED + target.getName() + " no est\u00e1 usando Lunar Client.");
        }
        return true;
    }
}
