/*
 * Covers the plugin's start and stop messages, how it reads language and open-date from
 * config.yml, the cynoren command with and without permission, and the public calls other code can
 * use. Tests write config.yml before start or between steps. They then apply it through the
 * command or reload(), since a newly written file changes nothing until one of those runs.
 */
package dev.cynoren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

/** Jobs 1 to 5, 11 and 12: start and stop, config rules, the command, and the public calls. */
class PluginTest extends ServerTest {

    @Test
    void startWritesTheDefaultConfigAndStopLogs() throws Exception {
        String started = start(true);
        // The test folder starts with no config.yml, so after start the file matches the bundled
        // one byte for byte, including its default date of 01.03.2027 18:00.
        assertEquals(Files.readString(Path.of("target/classes/config.yml")),
                Files.readString(dir.resolve("plugins/CynoRen/config.yml")));
        assertTrue(started.contains("[CynoRen] CynoRen enabled. Language: en_EN | End opens: 01.03.2027 18:00 MSK"), started);
        assertTrue(stop().contains("[CynoRen] CynoRen disabled."));
    }

    @Test
    void publicCallsGiveTheOpenDate() throws Exception {
        config("en_EN", CLOSED);
        start(true);
        assertEquals(ZonedDateTime.of(2100, 1, 1, 0, 0, 0, 0, ZoneId.of("Europe/Moscow")),
                CynoRen.getInstance().getOpenDateTime());
        assertFalse(CynoRen.getInstance().isEndOpen());
    }

    @Test
    void configRules() throws Exception {
        // Spaces around the date are tolerated: the start line prints the date trimmed.
        config("fr_FR", " " + CLOSED + " ");
        String started = start(true);
        assertTrue(started.contains("[WARNING] [CynoRen] Unknown language 'fr_FR', falling back to en_EN."), started);
        assertTrue(started.contains("Language: en_EN | End opens: 01.01.2100 00:00 MSK"), started);

        // A one-digit day is rejected. The reload reports it, and the date becomes 01.01.2000
        // 00:00, which is in the past, so isEndOpen turns true.
        config("ru_RU", "5.03.2100 10:00");
        String reloaded = run("cynoren reload");
        assertTrue(reloaded.contains("Invalid open-date format: \"5.03.2100 10:00\""), reloaded);
        assertTrue(CynoRen.getInstance().isEndOpen());
        assertEquals("01.01.2000 00:00", CynoRen.getInstance().getFormattedDate());

        // A key missing in ru_RU comes from en_EN, one missing in both says so.
        Path file = dir.resolve("plugins/CynoRen/config.yml");
        // Removes the ru_RU status-open line by its exact text and four-space indent, so if that
        // line changes in the bundled config this replace does nothing.
        Files.writeString(file, Files.readString(file).replace("    status-open: \"&aЭнд открыт.\"\n", ""));
        CynoRen.getInstance().reload();
        // msg turns & colour codes into § and leaves placeholders such as %date% as they are.
        assertEquals("§aThe End is open.", CynoRen.getInstance().msg("status-open"));
        assertEquals("§cЭнд закрыт до §e%date% §c(МСК).", CynoRen.getInstance().msg("status-closed"));
        assertEquals("§cMissing key: nothing", CynoRen.getInstance().msg("nothing"));
    }

    @Test
    void statusWhileClosedAndOpen() throws Exception {
        config("en_EN", CLOSED);
        start(true);
        assertEquals("§cThe End is closed until §e01.01.2100 00:00 §c(MSK).\n", run("cynoren status"));
        config("en_EN", OPEN);
        CynoRen.getInstance().reload();
        assertEquals("§aThe End is open.\n", run("cynoren status"));
    }

    @Test
    void reloadTakesUpTheChangedConfigAndRestartsHolograms() throws Exception {
        config("en_EN", CLOSED);
        start(true);
        run("fill 0 64 0 2 64 2 END_PORTAL", "tick 5");
        config("ru_RU", "02.02.2100 12:30");
        // The reply is already in Russian, so ru_RU is in effect before the answer is sent. The
        // reload also removes the holograms at once; they come back five ticks later with the new
        // date.
        assertEquals("§aКонфиг CynoRen перезагружен.\n", run("cynoren reload"));
        assertEquals("No holograms.\n", run("holograms"));
        String holograms = run("tick 5", "holograms");
        assertTrue(holograms.contains("cynoren_portal_0 at world 1.5 66.0 1.5") && holograms.contains("02.02.2100 &7в &e12:30"), holograms);
        assertEquals("§cЭнд закрыт до §e02.02.2100 12:30 §c(МСК).\n", run("cynoren status"));
    }

    @Test
    void otherArgumentsGetTheUsageAndNoPermissionGetsNothingElse() throws Exception {
        config("en_EN", CLOSED);
        start(true);
        String usage = "§6CynoRen commands:\n§e/cynoren status §7- when the End opens\n§e/cynoren reload §7- reload the config\n";
        assertEquals(usage, run("cynoren"));
        assertEquals(usage, run("cynoren status now"));
        run("join Bob");
        config("en_EN", OPEN);
        // Bob lacks permission, so even the bare command gets the refusal rather than the usage.
        // His reload also leaves the End closed, although config.yml now says it is open.
        assertEquals("[Bob] §cYou don't have permission to do that.\n".repeat(3),
                run("as Bob cynoren status", "as Bob cynoren reload", "as Bob cynoren"));
        assertFalse(CynoRen.getInstance().isEndOpen());
    }

    @Test
    void withoutDecentHologramsEverythingElseWorks() throws Exception {
        config("en_EN", CLOSED);
        // Without DecentHolograms only the holograms stop. Reload, status and the portal push
        // still work: Steve goes from 0.5 64 0.5 to 2.5 64.0 0.5.
        String started = start(false);
        assertTrue(started.contains("[WARNING] [CynoRen] DecentHolograms not found — holograms disabled."), started);
        assertTrue(run("cynoren reload", "cynoren status").contains("§cThe End is closed until"));
        run("fill 0 64 0 0 64 0 END_PORTAL", "fill -3 63 -3 3 63 3 STONE", "join Steve");
        assertTrue(run("tick 2").contains("Steve teleported to world 2.5 64.0 0.5"));
    }
}
