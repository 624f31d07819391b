/*
 * Checks how a closed End blocks players and entities: portal travel, walking into a portal and
 * teleports into the End world. It also covers the bypass permission, other portal types and the
 * case where the End is open. The server runs without holograms on a stone floor at y 63, and
 * every assertion compares the exact console output of one step.
 */
package dev.cynoren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 6 to 8: End portal travel, walking into a portal and teleports into the End, while closed. */
class PortalTest extends ServerTest {

    /**
     * The en_EN blocked message, with CLOSED split into its date and its time.
     */
    private static final String BLOCKED = "§cThe End is closed! §7It opens on §e01.01.2100 §7at §e00:00 §7(MSK).";

    @BeforeEach
    void closedEnd() throws Exception {
        config("en_EN", CLOSED);
        start(false);
        // Players join at 0.5 64 0.5; the floor lies at y 63.
        run("fill -5 63 -5 5 63 5 STONE");
    }

    @Test
    void portalTravelPutsThePlayerBesideThePortal() {
        run("fill -1 64 -1 1 64 1 END_PORTAL", "join Steve");
        // Joining inside the 3x3 portal gives the message on the first tick and the push on the
        // second. The push goes to 2.5 64.0 0.5, the block centre just past the portal's edge at x
        // 1.
        assertEquals("[Steve] " + BLOCKED + "\n", run("tick"));
        assertEquals("Steve teleported to world 2.5 64.0 0.5\n", run("tick"));
        // Back in within 3 s: blocked again, without a second message.
        assertEquals("Steve's move to world 0.5 64.0 0.5 was cancelled\n", run("move Steve 0.5 64 0.5"));
        assertEquals("Steve teleported to world 2.5 64.0 0.5\n", run("tick"));
    }

    @Test
    void walkingIntoThePortalIsCancelled() {
        run("setblock 0 64 2 END_PORTAL", "join Steve");
        assertEquals("[Steve] " + BLOCKED + "\nSteve's move to world 0.5 64.0 2.5 was cancelled\n",
                run("move Steve 0.5 64 2.5"));
        // The cancelled walk is still followed by a push on the next tick.
        assertEquals("Steve teleported to world 2.5 64.0 2.5\n", run("tick"));
        // A portal at head height counts too.
        run("setblock 0 65 -2 END_PORTAL");
        assertTrue(run("move Steve 0.5 64 -1.5").contains("was cancelled"));
        // Moving inside one block is no walk into it.
        run("setblock 2 64 2 END_PORTAL");
        // 2.5 and 2.9 both floor to block 2, so no block boundary is crossed.
        assertEquals("Steve moved to world 2.9 64.0 2.9\n", run("move Steve 2.9 64 2.9"));
    }

    @Test
    void entityTeleportIntoTheEndIsCancelled() {
        assertEquals("The entity's teleport to world_the_end 0.0 64.0 0.0 was cancelled\n",
                run("entity world_the_end 0 64 0"));
        // Teleports within the overworld go through.
        assertEquals("entity teleported to world 3.0 64.0 3.0\n", run("entity world 3 64 3"));
    }

    @Test
    void travelRules() throws Exception {
        run("fill -1 64 -1 1 64 1 END_PORTAL", "join Alex cynoren.bypass");
        assertEquals("Alex teleported to world_the_end 0.5 64.0 0.5\n", run("tick"));

        run("join Steve");
        Location at = server.getPlayer("Steve").getLocation();
        PlayerPortalEvent nether = new PlayerPortalEvent(server.getPlayer("Steve"), at, at, TeleportCause.NETHER_PORTAL);
        server.callEvent(nether);
        assertFalse(nether.isCancelled());

        // No safe spot around the portal: pushed back against the view (yaw 0 looks to +Z) onto the ground.
        run("fill -5 63 -5 5 63 5 AIR", "setblock 0 63 -1 STONE");
        // From 0.5 64 0.5, one block toward -Z ends at 0.5 64 -0.5, standing on the single stone
        // at 0 63 -1.
        assertTrue(run("tick 2").endsWith("Steve teleported to world 0.5 64.0 -0.5\n"));

        config("en_EN", OPEN);
        run("cynoren reload", "move Steve 0.5 64 0.5");
        // Once reload has read the past date, the same player walking back in reaches the End.
        assertEquals("Steve teleported to world_the_end 0.5 64.0 0.5\n", run("tick"));
    }
}
