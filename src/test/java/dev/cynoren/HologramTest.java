/*
 * Drives the plugin through console lines and ticks to check when countdown holograms over End
 * portals appear, change and go away, and that an eye completing a portal adds one a tick later.
 * Each test starts with a closed End and holograms on. openDate changes the date partway through a
 * test without the reload command.
 */
package dev.cynoren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 9 and 10: countdown holograms over End portals, and over a newly activated one. */
class HologramTest extends ServerTest {

    @BeforeEach
    void closedEnd() throws Exception {
        config("en_EN", CLOSED);
        start(true);
    }

    /** Writes a new open-date and reads it, as the running holograms see it, without a reload. */
    private void openDate(String date) throws Exception {
        config("en_EN", date);
        // reloadConfig re-reads config.yml into the configuration that getConfig caches; without
        // it getConfig keeps returning the old file's values.
        CynoRen.getInstance().reloadConfig();
        CynoRen.getInstance().loadOpenDate();
    }

    @Test
    void countdownHologramOverAPortalUntilTheEndOpens() throws Exception {
        run("fill 0 64 0 2 64 2 END_PORTAL");
        // The first hologram comes on the fifth tick, at 1.5 66.0 1.5: the centre of the 0..2
        // square, two blocks above y 64. Its text is Russian even under en_EN.
        assertEquals("No holograms.\n", run("tick 4", "holograms"));
        assertTrue(run("tick", "holograms").contains("cynoren_portal_0 at world 1.5 66.0 1.5: &c&l⚠ ПОРТАЛ ЭНДА ЗАКРЫТ ⚠"
                + " | &7Откроется: &e01.01.2100 &7в &e00:00 &7(МСК) | &7До открытия: &e"));

        // A date 90 minutes ahead leaves about 1 h 30 min, so the hours part reads 1ч.
        openDate(ZonedDateTime.now(ZoneId.of("Europe/Moscow")).plusMinutes(90)
                .format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")));
        assertTrue(run("tick 15", "holograms").contains("(МСК) | &7До открытия: &e1ч &7&e"));

        openDate(OPEN);
        // After the date has passed, the hologram lasts through 79 ticks and is gone on the 80th.
        assertTrue(run("tick 79", "holograms").contains("cynoren_portal_0"));
        assertEquals("No holograms.\n", run("tick", "holograms"));
    }

    @Test
    void portalsFarApartGetAHologramEach() {
        run("setblock 0 64 0 END_PORTAL", "setblock 20 70 0 END_PORTAL", "setblock 40 64 0 END_PORTAL",
                "setblock 100 64 0 END_PORTAL");
        String holograms = run("tick 5", "holograms");
        // 20.5 68.0 0.5 is the mean of the three nearer portals' block centres (x 0.5, 20.5, 40.5;
        // y 64, 70, 64), plus two in y.
        assertTrue(holograms.contains("cynoren_portal_0 at world 20.5 68.0 0.5")
                && holograms.contains("cynoren_portal_1 at world 100.5 66.0 0.5"), holograms);
    }

    @Test
    void anEyeThatActivatesAPortalGetsAHologram() {
        run("tick 5", "setblock 10 64 12 END_PORTAL_FRAME", "join Steve", "use Steve 10 64 12",
                "fill 11 64 11 13 64 13 END_PORTAL");
        assertEquals("No holograms.\n", run("holograms"));
        assertTrue(run("tick", "holograms").contains("cynoren_portal_0 at world 12.5 66.0 12.5"));
    }

    @Test
    void activationRules() {
        // No portal formed, a frame that has its eye already, and another item: no hologram.
        run("tick 5", "setblock 10 64 12 END_PORTAL_FRAME", "join Steve", "use Steve 10 64 12", "tick",
                "fill 11 64 11 13 64 13 END_PORTAL", "use Steve 10 64 12", "tick", "setblock 10 64 12 END_PORTAL_FRAME");
        // The frame is empty again here, so only the stone in hand keeps this click from
        // scheduling anything.
        server.callEvent(new PlayerInteractEvent(server.getPlayer("Steve"), Action.RIGHT_CLICK_BLOCK, Material.STONE,
                server.getWorld("world").getBlockAt(10, 64, 12)));
        assertEquals("No holograms.\n", run("tick", "holograms"));
    }
}
