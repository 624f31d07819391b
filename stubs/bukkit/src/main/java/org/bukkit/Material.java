// Stand-in for the Bukkit API, which no registry serves here: only the members that CynoRen calls.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), END_PORTAL(false), END_PORTAL_FRAME(true), ENDER_EYE(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() { return solid; }
}
