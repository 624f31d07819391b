// Stand-in for the Bukkit API, which no registry serves here: only the members that CynoRen calls.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityTeleportEvent extends Event implements Cancellable {

    private final Location to;
    private boolean cancelled;

    public EntityTeleportEvent(Entity entity, Location from, Location to) {
        // Entity and from are dropped here; Bukkit's event keeps both.
        this.to = to;
    }

    public Location getTo() { return to; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
