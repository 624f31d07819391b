/*
 * Keeps DecentHolograms holograms two blocks above End portal clusters while the End is closed,
 * with a countdown on the third line. start schedules three things: a one-time scan after 5 ticks,
 * a line refresh every 20 ticks and an open check every 100 ticks. Once the End is open, stop
 * cancels both timers and deletes the holograms. hologramNames is the state these methods share:
 * the scan and createHologramAt add to it, the refresh reads it, and removeHolograms deletes each
 * named hologram and clears it. The scan covers loaded chunks of NORMAL worlds, groups portal
 * blocks by horizontal distance and places one hologram at each group's average position.
 */
package hologram;

import dev.cynoren.CynoRen;

import eu.decentsoftware.holograms.api.DHAPI;
import eu.decentsoftware.holograms.api.holograms.Hologram;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitTask;

/**
 * Управляет голограммами над порталами Энда через DecentHolograms API.
 * Обновляет строку обратного отсчёта каждую секунду.
 * Автоматически удаляет все голограммы после открытия Энда.
 */
public class PortalHologramManager {

    /**
     * Only used to take the current time, and the Duration between two instants is the same in any
     * zone.
     */
    private static final ZoneId MOSCOW_ZONE = ZoneId.of("Europe/Moscow");

    private final CynoRen plugin;

    /**
     * Null before start and after stop, so calling stop twice is harmless.
     */
    private BukkitTask checkTask;
    private BukkitTask refreshTask;

    /** Имена созданных голограмм для дальнейшего удаления */
    private final List<String> hologramNames = new ArrayList<>();

    public PortalHologramManager(CynoRen plugin) {
        this.plugin = plugin;
    }

    // ──────────────────────────────────────────────────────────
    //  Запуск / остановка
    // ──────────────────────────────────────────────────────────

    public void start() {
        // Отложенная инициализация
        Bukkit.getScheduler().runTaskLater(plugin, this::createHologramsForExistingPortals, 5L);

        // Обновляем строку таймера каждую секунду
        refreshTask = Bukkit.getScheduler().runTaskTimer(plugin, this::updateHologramLines, 20L, 20L);

        // Каждые 5 секунд проверяем: открыт ли Энд → если да, удаляем голограммы
        checkTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // stop cancels the very timer running this lambda, so the check runs no further after
            // the End opens.
            if (plugin.isEndOpen()) stop();
        }, 100L, 100L);
    }

    public void stop() {
        if (checkTask   != null) { checkTask.cancel();   checkTask   = null; }
        if (refreshTask != null) { refreshTask.cancel(); refreshTask = null; }
        // Deleting the holograms here means a stopped manager leaves nothing in the world.
        removeHolograms();
    }

    // ──────────────────────────────────────────────────────────
    //  Публичный API
    // ──────────────────────────────────────────────────────────

    /**
     * Создаёт голограмму над порталом в указанной локации.
     */
    public void createHologramAt(Location portalLocation) {
        // Portals activated after the opening get no hologram.
        if (plugin.isEndOpen()) return;

        // Ищем центр кластера порталов рядом
        Location center = findPortalCenter(portalLocation, 8);
        // Null when the location has no world or there is no END_PORTAL block within 8 blocks on
        // each axis, a cube 17 blocks wide.
        if (center == null) return;

        // The index is the current list size, which the startup scan may already have used. A
        // clash gets a millisecond suffix instead, like cynoren_portal_3_<millis>.
        String name = "cynoren_portal_" + hologramNames.size();
        // Проверяем уникальность имени
        while (DHAPI.getHologram(name) != null) {
            // A name is generated again until DecentHolograms reports no hologram with it.
            name = "cynoren_portal_" + hologramNames.size() + "_" + System.currentTimeMillis();
        }

        // The hologram sits two blocks above the cluster center. The false flag asks
        // DecentHolograms not to save it to file, so it lasts only while this manager runs.
        DHAPI.createHologram(name, center.clone().add(0, 2, 0), false, buildHologramLines());
        hologramNames.add(name);
        plugin.getLogger().info("Хологрaмма создана над активированным порталом: " + name);
    }

    // ──────────────────────────────────────────────────────────
    //  Внутренние методы
    // ──────────────────────────────────────────────────────────

    private void updateHologramLines() {
        // Returns early, so no countdown string is built when there is nothing to update.
        if (hologramNames.isEmpty()) return;
        // Computed once per run so every hologram shows the same remaining time.
        String countdownLine = formatCountdown();
        for (String name : hologramNames) {
            Hologram holo = DHAPI.getHologram(name);
            // A hologram deleted by other means is skipped, but its name stays in the list.
            if (holo == null) continue;
            // Index 2 is the third line, the countdown from buildHologramLines, so reordering
            // those lines would overwrite a different line.
            DHAPI.setHologramLine(holo, 2, countdownLine);
        }
    }

    /** Строит список строк голограммы */
    private List<String> buildHologramLines() {
        // The date line is fixed when the hologram is created, and only the countdown line is
        // refreshed after that.
        return List.of(
                "&c&l⚠ ПОРТАЛ ЭНДА ЗАКРЫТ ⚠",
                "&7Откроется: &e" + plugin.getDatePart() + " &7в &e" + plugin.getTimePart() + " &7(МСК)",
                formatCountdown()
        );
    }

    /** Возвращает строку обратного отсчёта */
    private String formatCountdown() {
        Duration d = Duration.between(ZonedDateTime.now(MOSCOW_ZONE), plugin.getOpenDateTime());
        // Once the opening moment is reached, the countdown shows the open text.
        if (d.isNegative() || d.isZero()) return "&aОткрыт!";

        // getSeconds drops the fractional part, so 59.9 seconds left shows as 59.
        long total = d.getSeconds();
        // For 90061 seconds: days 1, 90061 % 86400 = 3661 gives hours 1, 90061 % 3600 = 61 gives
        // minutes 1, 90061 % 60 gives seconds 1.
        long days    = total / 86400;
        long hours   = (total % 86400) / 3600;
        long minutes = (total % 3600) / 60;
        long seconds = total % 60;

        StringBuilder sb = new StringBuilder("&7До открытия: ");
        // Units that are zero are left out, but seconds always appear, so 3600 seconds shows only
        // hours and 0 seconds.
        if (days > 0)    sb.append("&e").append(days).append("д &7");
        if (hours > 0)   sb.append("&e").append(hours).append("ч &7");
        if (minutes > 0) sb.append("&e").append(minutes).append("м &7");
        sb.append("&e").append(seconds).append("с");
        return sb.toString();
    }

    /** Ищет все существующие порталы и создаёт голограммы над каждым кластером */
    private void createHologramsForExistingPortals() {
        // Clears earlier holograms so a rescan does not leave duplicates behind.
        removeHolograms();
        List<Location> centers = findPortalCenters();

        if (centers.isEmpty()) {
            plugin.getLogger().warning("Порталы Энда не найдены — хологрaммы не созданы.");
            return;
        }

        // Built once so every hologram from this scan starts with identical text.
        List<String> lines = buildHologramLines();
        for (int i = 0; i < centers.size(); i++) {
            String name = "cynoren_portal_" + i;
            Location loc = centers.get(i).clone().add(0, 2, 0);
            // Удаляем если уже существует
            Hologram existing = DHAPI.getHologram(name);
            // A hologram with the same name is deleted even if it is not listed in hologramNames.
            if (existing != null) existing.delete();
            DHAPI.createHologram(name, loc, false, lines);
            hologramNames.add(name);
        }
        plugin.getLogger().info("Создано хологрaмм: " + hologramNames.size());
    }

    /** Удаляет все созданные голограммы */
    private void removeHolograms() {
        for (String name : hologramNames) {
            Hologram holo = DHAPI.getHologram(name);
            if (holo != null) holo.delete();
        }
        hologramNames.clear();
    }

    // ──────────────────────────────────────────────────────────
    //  Поиск блоков порталов
    // ──────────────────────────────────────────────────────────

    /** Находит центр всех блоков END_PORTAL в радиусе вокруг точки */
    private Location findPortalCenter(Location anchor, int radius) {
        World world = anchor.getWorld();
        if (world == null) return null;

        int ax = anchor.getBlockX(), ay = anchor.getBlockY(), az = anchor.getBlockZ();
        double sumX = 0, sumY = 0, sumZ = 0;
        int count = 0;

        // With radius 8 this checks 17 × 17 × 17 = 4913 blocks.
        for (int x = ax - radius; x <= ax + radius; x++)
        for (int y = ay - radius; y <= ay + radius; y++)
        for (int z = az - radius; z <= az + radius; z++) {
            if (world.getBlockAt(x, y, z).getType() == Material.END_PORTAL) {
                sumX += x; sumY += y; sumZ += z; count++;
            }
        }

        if (count == 0) return null;
        // Adding 0.5 centers the point on the block in X and Z. Blocks at x 10, 11 and 12 average
        // to 11 and give 11.5.
        return new Location(world, sumX / count + 0.5, sumY / count, sumZ / count + 0.5);
    }

    /** Находит центры всех кластеров END_PORTAL в загруженных чанках обычных миров */
    private List<Location> findPortalCenters() {
        List<Location> result = new ArrayList<>();

        for (World world : Bukkit.getWorlds()) {
            // Only NORMAL worlds are searched, so portal blocks in the nether or the End are never
            // found.
            if (world.getEnvironment() != World.Environment.NORMAL) continue;

            List<Location> rawPortals = new ArrayList<>();
            for (Chunk chunk : world.getLoadedChunks()) {
                int cx = chunk.getX() * 16, cz = chunk.getZ() * 16;
                int minY = world.getMinHeight(), maxY = world.getMaxHeight();
                // Each loaded chunk is scanned over its full 16 × 16 columns from minimum to
                // maximum height.
                for (int x = cx; x < cx + 16; x++)
                for (int y = minY; y < maxY; y++)
                for (int z = cz; z < cz + 16; z++) {
                    if (world.getBlockAt(x, y, z).getType() == Material.END_PORTAL) {
                        rawPortals.add(new Location(world, x, y, z));
                    }
                }
            }

            List<List<Location>> clusters = groupNearbyPortals(rawPortals);
            for (List<Location> cluster : clusters) {
                double sx = 0, sy = 0, sz = 0;
                for (Location p : cluster) { sx += p.getBlockX(); sy += p.getBlockY(); sz += p.getBlockZ(); }
                int n = cluster.size();
                // Uses the same centering as findPortalCenter: the average block position plus 0.5
                // in X and Z.
                result.add(new Location(world, sx / n + 0.5, sy / n, sz / n + 0.5));
            }
        }
        return result;
    }

    /** Группирует близкие блоки порталов в кластеры */
    private List<List<Location>> groupNearbyPortals(List<Location> portals) {
        List<List<Location>> groups = new ArrayList<>();
        // Each block is marked when it joins a group, so it belongs to exactly one cluster.
        boolean[] visited = new boolean[portals.size()];

        for (int i = 0; i < portals.size(); i++) {
            if (visited[i]) continue;
            List<Location> group = new ArrayList<>();
            group.add(portals.get(i));
            visited[i] = true;

            // New members are visited as the group grows, so blocks chain together: two blocks
            // more than 20 apart join one cluster if blocks between them link them.
            for (int j = 0; j < group.size(); j++) {
                Location current = group.get(j);
                for (int k = 0; k < portals.size(); k++) {
                    if (visited[k]) continue;
                    Location candidate = portals.get(k);
                    double dx = current.getBlockX() - candidate.getBlockX();
                    double dz = current.getBlockZ() - candidate.getBlockZ();
                    // Only X and Z count, so height differences never split a cluster. An offset
                    // of dx 12 and dz 16 gives exactly 20 and is joined.
                    if (Math.sqrt(dx * dx + dz * dz) <= 20) {
                        group.add(candidate);
                        visited[k] = true;
                    }
                }
            }
            groups.add(group);
        }
        return groups;
    }
}
