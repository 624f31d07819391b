// Stand-in for a Bukkit player, which no registry serves here: an entity with permissions.
package server;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class StandInPlayer extends StandInEntity implements Player {

    private final Set<String> permissions;

    public StandInPlayer(String name, Location location, Set<String> permissions) {
        super(name, location);
        this.permissions = permissions;
    }

    /**
     * Only the given names count, while Bukkit also grants permissions by their defaults and by op
     * status.
     */
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }

    /** Players stay on the stand-in server until it stops. */
    @Override public boolean isOnline() { return true; }
}
