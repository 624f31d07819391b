// Stand-in for the Bukkit API, which no registry serves here: only the members that CynoRen calls.
package org.bukkit.command;

public final class PluginCommand extends Command {

    private final String usage;
    private CommandExecutor executor;

    /** usage is the plugin.yml one, or null. */
    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    /** Without an executor, or when it returns false, the sender gets the plugin.yml usage. */
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // No permission check or plugin-enabled check happens here, unlike Bukkit's PluginCommand.
        if (executor == null || !executor.onCommand(sender, this, commandLabel, args)) {
            if (usage != null) sender.sendMessage(usage.replace("<command>", commandLabel));
            return false;
        }
        return true;
    }
}
