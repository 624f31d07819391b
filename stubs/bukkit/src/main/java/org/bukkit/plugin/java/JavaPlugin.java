// Stand-in for the Bukkit API, which no registry serves here: only the members that CynoRen calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private String name;
    private File dataFolder;
    private ClassLoader resources;
    private Logger logger;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /**
     * Called by the stand-in server before onEnable, with the plugin.yml read and a loader that
     * sees only the plugin's own jar.
     */
    public final void init(Server server, Map<String, Object> description, ClassLoader resources, File dataFolder) {
        this.server = server;
        this.name = (String) description.get("name");
        this.resources = resources;
        this.dataFolder = dataFolder;
        Object declared = description.get("commands");
        if (declared instanceof Map<?, ?> map) {
            map.forEach((command, properties) -> commands.put(command.toString(), new PluginCommand(
                    properties instanceof Map<?, ?> p && p.get("usage") != null ? p.get("usage").toString() : null)));
        }
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                // Prints [LEVEL] [name] message straight to System.out; Bukkit's PluginLogger adds
                // a [name] prefix and passes records to the server logger.
                System.out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() { return name; }

    public Server getServer() { return server; }

    public Logger getLogger() { return logger; }

    /** A command declared in plugin.yml, or null. */
    public PluginCommand getCommand(String name) { return commands.get(name); }

    public InputStream getResource(String filename) { return resources.getResourceAsStream(filename); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        try {
            // Only the file is read. Bukkit's reloadConfig also sets the jar's config.yml as
            // defaults, so keys missing from the file come from the jar there but not here.
            config = FileConfiguration.load(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the config.yml bundled in the jar, only when the data folder has none yet. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getResource("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
