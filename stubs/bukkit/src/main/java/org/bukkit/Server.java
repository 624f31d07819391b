// Stand-in for the Bukkit API, which no registry serves here: only the members that CynoRen calls.
package org.bukkit;

import java.util.List;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    List<World> getWorlds();
}
