// Stand-in for the Bukkit API, which no registry serves here: only the members that CynoRen calls.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {

    String getName();

    Environment getEnvironment();

    Block getBlockAt(int x, int y, int z);

    int getMinHeight();

    int getMaxHeight();

    Chunk[] getLoadedChunks();

    enum Environment { NORMAL, NETHER, THE_END }
}
