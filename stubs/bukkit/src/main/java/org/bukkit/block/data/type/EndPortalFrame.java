// Stand-in for the Bukkit API, which no registry serves here: only the members that CynoRen calls.
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface EndPortalFrame extends BlockData {

    boolean hasEye();

    void setEye(boolean eye);
}
