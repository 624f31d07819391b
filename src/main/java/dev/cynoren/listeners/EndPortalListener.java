package dev.cynoren.listeners;

import dev.cynoren.CynoRen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

/**
 * Ao entrar no End enquanto ele estiver fechado:
 * 1. Cancela a PlayerPortalEvent
 * 2. Encontra o CENTRO REAL da portal estrutura
 * 3. Teleporta para uma posição segura ao redor do centro (fora da portal)
 * 4. Envia mensagem amigável (com cooldown de 3 s)
 */
public class EndPortalListener implements Listener {

    private final CynoRen plugin;
    /**
     * With 3000 ms, blocks at t=0 and t=2000 send one message, and a block at t=3000 sends a
     * second.
     */
    private static final long MSG_COOLDOWN_MS = 3000;
    private final Map<UUID, Long> msgCooldown   = new HashMap<>();
    /**
     * Players with an eject already queued, so repeated portal and move events before the next
     * tick schedule only one teleport.
     */
    private final Set<UUID>       ejecting      = new HashSet<>();

    public EndPortalListener(CynoRen plugin) {
        this.plugin = plugin;
    }

    // ── PlayerPortalEvent ────────────────────────────────────
    @EventHandler
    public void onPortal(PlayerPortalEvent event) {
        // Only End portal travel is handled, so Nether portals pass through untouched.
        if (event.getCause() != PlayerTeleportEvent.TeleportCause.END_PORTAL) return;
        if (plugin.isEndOpen()) return;
        if (event.getPlayer().hasPermission("cynoren.bypass")) return;

        event.setCancelled(true);
        scheduleEject(event.getPlayer());
        sendMessage(event.getPlayer());
    }

    // ── Teleporte de entidades para o End ────────────────────
    @EventHandler
    public void onEntityTeleport(EntityTeleportEvent event) {
        if (plugin.isEndOpen()) return;
        Location to = event.getTo();
        if (to == null || to.getWorld() == null) return;
        // Any entity teleport into an End world is cancelled while closed, with no bypass
        // permission.
        if (to.getWorld().getEnvironment() != World.Environment.THE_END) return;
        event.setCancelled(true);
    }

    // ── Movimento dentro da portal ───────────────────────────
    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        if (plugin.isEndOpen()) return;

        Player p = event.getPlayer();
        if (p.hasPermission("cynoren.bypass")) return;

        Location from = event.getFrom();
        Location to   = event.getTo();
        // Only a change of block position counts, so turning the head or moving inside one block
        // is ignored.
        if (from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ()) return;

        Material at  = to.getBlock().getType();
        // The block above the feet is checked too, so a portal at head height also triggers the
        // eject.
        Material above = to.getBlock().getRelative(0, 1, 0).getType();

        if (at == Material.END_PORTAL || above == Material.END_PORTAL) {
            event.setCancelled(true);
            scheduleEject(p);
            sendMessage(p);
        }
    }

    // ════════════════════════════════════════════════════════
    // Agenda a ejeção para o próximo tick
    // ════════════════════════════════════════════════════════
    private void scheduleEject(Player p) {
        final UUID uuid = p.getUniqueId();
        if (ejecting.contains(uuid)) return;
        ejecting.add(uuid);

        // The teleport runs one tick after the cancelled event. The uuid is cleared first so a
        // later event can queue again, and players who left meanwhile are skipped.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            ejecting.remove(uuid);
            if (p.isOnline()) ejectFromPortal(p);
        }, 1L);
    }

    // ════════════════════════════════════════════════════════
    // Localiza o CENTRO real da portal e desloca o jogador
    // para uma posição segura ao redor
    // ════════════════════════════════════════════════════════
    private void ejectFromPortal(Player p) {
        Location loc = p.getLocation().clone();
        if (loc.getWorld() == null) return;

        // 1. Encontra o centro de TODOS os blocos END_PORTAL ao redor
        Location center = findPortalCenter(loc, 6, 8);

        if (center != null) {
            // 2. Procura posição segura ao redor do centro
            Location safe = findSafeAround(center, loc.getYaw(), loc.getPitch());
            if (safe != null) {
                p.teleport(safe);
                return;
            }
        }

        // 3. Fallback: empurra de volta na direção oposta ao olhar
        pushBack(p, loc);
    }

    // ════════════════════════════════════════════════════════
    // Encontra o centro geométrico de todos os blocos
    // END_PORTAL em volta do jogador
    // ════════════════════════════════════════════════════════
    private Location findPortalCenter(Location around, int hRange, int vRange) {
        World w = around.getWorld();
        if (w == null) return null;

        int cx = around.getBlockX();
        int cy = around.getBlockY();
        int cz = around.getBlockZ();

        double sumX = 0, sumY = 0, sumZ = 0;
        int count = 0;

        for (int dx = -hRange; dx <= hRange; dx++) {
            for (int dy = -vRange; dy <= vRange; dy++) {
                for (int dz = -hRange; dz <= hRange; dz++) {
                    Material m = w.getBlockAt(cx + dx, cy + dy, cz + dz).getType();
                    if (m == Material.END_PORTAL) {
                        sumX += cx + dx;
                        sumY += cy + dy;
                        sumZ += cz + dz;
                        count++;
                    }
                }
            }
        }

        if (count == 0) return null;

        // Centro = média das posições, centralizado no bloco
        return new Location(w,
                sumX / count + 0.5,
                sumY / count,
                sumZ / count + 0.5);
    }

    // ════════════════════════════════════════════════════════
    // A partir do centro, procura posição segura em círculos
    // de raio 2..4 ao redor da portal
    // ════════════════════════════════════════════════════════
    private Location findSafeAround(Location center, float yaw, float pitch) {
        World w = center.getWorld();
        if (w == null) return null;

        int cx  = center.getBlockX();
        int cy  = center.getBlockY();
        int cz  = center.getBlockZ();

        // Direções testadas: primeiro os eixos, depois as diagonais
        int[][] directions = {{ 1, 0},{-1, 0},{ 0, 1},{ 0,-1},{ 1, 1},{ 1,-1},{-1, 1},{-1,-1}};

        for (int r = 2; r <= 4; r++) {
            for (int[] dir : directions) {
                int px = cx + dir[0] * r;
                int pz = cz + dir[1] * r;

                // The first match wins, so spots above the centre height are preferred over lower
                // ones.
                for (int dy = 2; dy >= -3; dy--) {
                    int py = cy + dy;
                    // py+1 must stay below max height so the head block exists.
                    if (py < w.getMinHeight() || py >= w.getMaxHeight() - 1) continue;

                    Material under = w.getBlockAt(px, py - 1, pz).getType();
                    Material feet  = w.getBlockAt(px, py,     pz).getType();
                    Material head  = w.getBlockAt(px, py + 1, pz).getType();

                    if (under.isSolid()
                            && !feet.isSolid() && feet != Material.END_PORTAL
                            && !head.isSolid()  && head != Material.END_PORTAL) {
                        return new Location(w, px + 0.5, py, pz + 0.5, yaw, pitch);
                    }
                }
            }
        }
        return null;
    }

    // ════════════════════════════════════════════════════════
    // Fallback: empurra o jogador para trás
    // ════════════════════════════════════════════════════════
    private void pushBack(Player p, Location loc) {
        // Direção horizontal oposta à que olha
        Vector dir = loc.getDirection().clone();
        dir.setY(0);
        // When looking straight up or down, the horizontal part is near zero and normalizing it is
        // undefined. A fixed +X push is used instead.
        if (dir.lengthSquared() > 0.001) {
            dir.normalize().multiply(-1.5);
        } else {
            dir.setX(1.5).setY(0).setZ(0); // fallback qualquer direção
        }

        Location dest = loc.clone().add(dir);
        // Ajusta Y para cima do chão
        dest = getSafeY(dest);
        p.teleport(dest);
    }

    private Location getSafeY(Location loc) {
        World w = loc.getWorld();
        if (w == null) return loc;
        int x = loc.getBlockX(), z = loc.getBlockZ();
        int y = loc.getBlockY();
        // Only the destination height and up to three blocks below are tried. If none fits, the
        // unadjusted location is used.
        for (int dy = 0; dy >= -3; dy--) {
            int py = y + dy;
            if (py < w.getMinHeight()) break;
            if (w.getBlockAt(x, py - 1, z).getType().isSolid()
                    && !w.getBlockAt(x, py,     z).getType().isSolid()
                    && !w.getBlockAt(x, py + 1, z).getType().isSolid()) {
                return new Location(w, x + 0.5, py, z + 0.5, loc.getYaw(), loc.getPitch());
            }
        }
        return loc;
    }

    private void sendMessage(Player p) {
        long now = System.currentTimeMillis();
        UUID uuid = p.getUniqueId();
        // Without an entry the last time counts as 0, so the first block always sends the message.
        if (now - msgCooldown.getOrDefault(uuid, 0L) >= MSG_COOLDOWN_MS) {
            p.sendMessage(plugin.getBlockedMessage());
            msgCooldown.put(uuid, now);
        }
    }
}
