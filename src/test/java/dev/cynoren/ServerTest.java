/*
 * Base class that starts the plugin in the test server and turns console output into strings for
 * assertions. A test usually writes config.yml with config, then calls start, then run. Each
 * start, run and stop returns only what was printed since the previous such call. tearDown stops
 * any server still running and restores System.out.
 */
package dev.cynoren;

import eu.decentsoftware.holograms.api.DHAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import server.Console;
import server.StandInServer;

/** Runs CynoRen, loaded from its plugin.yml, in the stand-in server, and reads what the console prints. */
abstract class ServerTest {

    static final String CLOSED = "01.01.2100 00:00";
    static final String OPEN = "01.01.2001 00:00";

    @TempDir
    Path dir;
    StandInServer server;
    private Console console;
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Starts the server, with the DecentHolograms stand-in when holograms is true; returns the start's output. */
    String start(boolean holograms) throws Exception {
        // Redirected before the server is built, so the plugin's startup lines are caught too.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        List<File> plugins = new ArrayList<>(List.of(new File("target/classes")));
        // The location DHAPI's class was loaded from is loaded as a second plugin.
        if (holograms) plugins.add(new File(DHAPI.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        server = new StandInServer(dir.resolve("plugins").toFile(), plugins);
        console = new Console(server);
        return output();
    }

    /** Writes plugins/CynoRen/config.yml: the bundled default with these two keys replaced. */
    void config(String language, String openDate) throws IOException {
        Path file = dir.resolve("plugins/CynoRen/config.yml");
        Files.createDirectories(file.getParent());
        // (?m)^ matches only unindented lines, so nested keys with the same name are left alone. A
        // file written before start is kept, because saveDefaultConfig skips an existing one.
        Files.writeString(file, Files.readString(Path.of("target/classes/config.yml"))
                .replaceFirst("(?m)^language: .*", "language: " + language)
                .replaceFirst("(?m)^open-date: .*", "open-date: \"" + openDate + "\""));
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        for (String line : lines) console.execute(line);
        return output();
    }

    String stop() {
        server.stop();
        // Set to null so tearDown does not stop the server a second time.
        server = null;
        return output();
    }

    private String output() {
        String text = out.toString(StandardCharsets.UTF_8);
        // Cleared after reading, so no line is returned twice.
        out.reset();
        return text;
    }

    @AfterEach
    void tearDown() {
        if (server != null) server.stop();
        System.setOut(original);
    }
}
