// Stand-in for a Bukkit entity, which no registry serves here: a name, a place, and what it is told printed.
package server;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class StandInEntity implements Entity {

    private final String name;
    private final UUID uuid = UUID.randomUUID();
    private Location location;

    public StandInEntity(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public boolean hasPermission(String permission) { return false; }

    /** A move that no teleport announces, such as a walk. */
    public void setLocation(Location location) { this.location = location.clone(); }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    /**
     * Fires no event, even for a player, while a Bukkit player's teleport fires a
     * PlayerTeleportEvent that can cancel it.
     */
    @Override
    public boolean teleport(Location location) {
        setLocation(location);
        System.out.println(name + " teleported to " + location);
        return true;
    }
}
