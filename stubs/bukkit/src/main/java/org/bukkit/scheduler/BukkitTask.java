// Stand-in for the Bukkit API, which no registry serves here: only the members that CynoRen calls.
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();
}
