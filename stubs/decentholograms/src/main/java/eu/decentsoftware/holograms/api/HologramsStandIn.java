// Stand-in for the DecentHolograms plugin, which no registry serves here: it offers DHAPI while enabled,
// and its command "holograms" lists every hologram.
package eu.decentsoftware.holograms.api;

import eu.decentsoftware.holograms.api.holograms.Hologram;

import org.bukkit.plugin.java.JavaPlugin;

public class HologramsStandIn extends JavaPlugin {

    @Override
    public void onEnable() {
        getCommand("holograms").setExecutor((sender, command, label, args) -> {
            if (DHAPI.HOLOGRAMS.isEmpty()) sender.sendMessage("No holograms.");
            for (Hologram hologram : DHAPI.HOLOGRAMS.values()) sender.sendMessage(hologram.toString());
            return true;
        });
    }

    @Override
    public void onDisable() {
        // Holograms are lost on disable here, while DecentHolograms keeps those saved to file.
        DHAPI.HOLOGRAMS.clear();
    }
}
