/*
 * Handles the admin command: after the permission gate, a single "reload" or "status" argument
 * (any case) reloads the plugin or reports whether the End is open, and any other input prints the
 * usage text.
 */
package dev.cynoren.commands;

import dev.cynoren.CynoRen;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CynoRenCommand implements CommandExecutor {

    private final CynoRen plugin;

    public CynoRenCommand(CynoRen plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The permission check runs first, so without cynoren.admin even reload and status only
        // get the no-permission message.
        if (!sender.hasPermission("cynoren.admin")) {
            sender.sendMessage(plugin.msg("no-permission"));
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            plugin.reload();
            sender.sendMessage(plugin.getReloadedMessage());
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("status")) {
            if (plugin.isEndOpen()) {
                sender.sendMessage(plugin.msg("status-open"));
            } else {
                // The closed message may carry a %date% placeholder, which is filled with the
                // plugin's formatted date.
                sender.sendMessage(plugin.msg("status-closed")
                        .replace("%date%", plugin.getFormattedDate()));
            }
            return true;
        }

        // The usage text is split on newlines so each line goes out as its own chat message.
        String[] lines = plugin.msg("usage").split("\n");
        for (String line : lines) {
            sender.sendMessage(line);
        }
        // Returning true even here keeps Bukkit from adding its own usage message.
        return true;
    }
}
