// Stand-in for the DecentHolograms API, which no registry serves here: holograms kept in memory by name.
package eu.decentsoftware.holograms.api;

import eu.decentsoftware.holograms.api.holograms.Hologram;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

public final class DHAPI {

    static final Map<String, Hologram> HOLOGRAMS = new LinkedHashMap<>();

    private DHAPI() {
    }

    /** null when no hologram has this name. */
    public static Hologram getHologram(String name) {
        return HOLOGRAMS.get(name);
    }

    /** A name in use is refused. The stand-in keeps holograms in memory only, whatever saveToFile says. */
    public static Hologram createHologram(String name, Location location, boolean saveToFile, List<String> lines) {
        if (HOLOGRAMS.containsKey(name)) throw new IllegalArgumentException("Hologram " + name + " already exists");
        Hologram hologram = new Hologram(name, location.clone(), lines);
        HOLOGRAMS.put(name, hologram);
        return hologram;
    }

    public static void setHologramLine(Hologram hologram, int lineIndex, String content) {
        // Changes only the stored text, while DecentHolograms also updates the hologram that
        // players see.
        hologram.getLines().set(lineIndex, content);
    }

    public static void removeHologram(String name) {
        HOLOGRAMS.remove(name);
    }
}
