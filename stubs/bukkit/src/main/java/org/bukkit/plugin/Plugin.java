// Stand-in for the Bukkit API, which no registry serves here: only the members that CynoRen calls.
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
