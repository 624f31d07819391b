// Stand-in for the Bukkit API, which no registry serves here: only the members that CynoRen calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface Block {

    Material getType();

    void setType(Material type);

    Block getRelative(int modX, int modY, int modZ);

    Location getLocation();

    BlockData getBlockData();
}
