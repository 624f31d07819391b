// Stand-in for the Bukkit API, which no registry serves here: only the members that CynoRen calls.
package org.bukkit;

public interface Chunk {

    int getX();

    int getZ();
}
