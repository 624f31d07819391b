/*
 * Handles right-clicks on End portal frames and reacts only when the held item is an ender eye and
 * the frame has no eye yet. It then schedules a task for the next tick that passes the frame's
 * location to the plugin's hologram manager. The manager is fetched only when that task runs, and
 * the task does nothing if the plugin has none at that moment.
 */
package dev.cynoren.listeners;

import dev.cynoren.CynoRen;
import hologram.PortalHologramManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.EndPortalFrame;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Ao colocar um Olho do Ender numa moldura vazia:
 * 1. Espera um tick, até o jogo formar a portal
 * 2. Cria a holograma sobre a portal ativada
 */
public class PortalActivateListener implements Listener {

    private final CynoRen plugin;

    public PortalActivateListener(CynoRen plugin) {
        this.plugin = plugin;
    }

    // ── PlayerInteractEvent ──────────────────────────────────
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block block = event.getClickedBlock();
        if (block == null || block.getType() != Material.END_PORTAL_FRAME) return;
        // A frame that already holds an eye cannot take another, so it activates nothing.
        if (!(block.getBlockData() instanceof EndPortalFrame frame) || frame.hasEye()) return;
        if (event.getMaterial() != Material.ENDER_EYE) return;

        // The game forms the portal after this event, so the hologram waits one tick. Whether the
        // End is open and whether a portal formed nearby is left to createHologramAt.
        Location frameLocation = block.getLocation();
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            PortalHologramManager manager = plugin.getHologramManager();
            // The frame's block location is passed on, not the portal's. In HologramTest an eye
            // used at 10 64 12, beside a portal filling 11..13, gives a hologram at 12.5 66.0
            // 12.5.
            if (manager != null) manager.createHologramAt(frameLocation);
        }, 1L);
    }
}
