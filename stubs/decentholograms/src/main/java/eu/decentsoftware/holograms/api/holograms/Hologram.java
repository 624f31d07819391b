// Stand-in for a DecentHolograms hologram, which no registry serves here: a name, a place and its lines.
package eu.decentsoftware.holograms.api.holograms;

import eu.decentsoftware.holograms.api.DHAPI;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class Hologram {

    private final String name;
    private final Location location;
    private final List<String> lines;

    public Hologram(String name, Location location, List<String> lines) {
        this.name = name;
        this.location = location;
        this.lines = new ArrayList<>(lines);
    }

    public List<String> getLines() { return lines; }

    public void delete() {
        // Only forgets the name, while DecentHolograms also despawns the hologram and deletes its
        // saved file.
        DHAPI.removeHologram(name);
    }

    @Override
    public String toString() {
        return name + " at " + location + ": " + String.join(" | ", lines);
    }
}
