// Stand-in for the Bukkit API, which no registry serves here: only the members that CynoRen calls.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
