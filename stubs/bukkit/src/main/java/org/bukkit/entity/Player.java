// Stand-in for the Bukkit API, which no registry serves here: only the members that CynoRen calls.
package org.bukkit.entity;

public interface Player extends Entity {

    boolean isOnline();
}
