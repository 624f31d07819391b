// Stand-in for the Bukkit server, which no registry serves here: it loads plugin jars from their plugin.yml,
// hands on events and commands, and runs tasks and End portals by ticks over two worlds kept in memory.
package server;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {

    private record Handler(Listener listener, Method method) { }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long due;
        private boolean cancelled;

        private Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        @Override public void cancel() { cancelled = true; }
    }

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<JavaPlugin> enabled = new ArrayList<>();
    private final Map<Class<?>, List<Handler>> handlers = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final StandInWorld world = new StandInWorld("world", World.Environment.NORMAL);
    private final StandInWorld end = new StandInWorld("world_the_end", World.Environment.THE_END);
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private long currentTick;

    /**
     * Loads each plugin (a jar, or a folder of classes) from its plugin.yml, with its data folder in
     * pluginsFolder, and enables each after the loaded plugins it softdepends on.
     */
    public StandInServer(File pluginsFolder, List<File> pluginFiles) throws Exception {
        Bukkit.setServer(this);
        URL[] urls = new URL[pluginFiles.size()];
        for (int i = 0; i < urls.length; i++) urls[i] = pluginFiles.get(i).toURI().toURL();
        // One loader for all plugin classes, so a plugin sees those of the plugins it depends on.
        ClassLoader classes = new URLClassLoader(urls, getClass().getClassLoader());
        Map<String, List<?>> softdepends = new HashMap<>();
        for (URL url : urls) {
            ClassLoader own = new URLClassLoader(new URL[] {url}, null);
            Map<String, Object> description;
            try (InputStream in = own.getResourceAsStream("plugin.yml")) {
                if (in == null) throw new IllegalArgumentException("No plugin.yml in " + url);
                description = new Yaml().load(in);
            }
            String name = (String) description.get("name");
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, classes)
                    .getDeclaredConstructor().newInstance();
            plugin.init(this, description, own, new File(pluginsFolder, name));
            plugins.put(name, plugin);
            // Only softdepend is read: depend entries neither order enabling nor stop a plugin
            // whose dependency is missing, as they do in Bukkit.
            softdepends.put(name, description.get("softdepend") instanceof List<?> list ? list : List.of());
        }
        for (JavaPlugin plugin : plugins.values()) enable(plugin, softdepends);
    }

    private void enable(JavaPlugin plugin, Map<String, List<?>> softdepends) {
        // Removing the entry marks the plugin as begun, so each is enabled once, even in a cycle.
        List<?> dependencies = softdepends.remove(plugin.getName());
        if (dependencies == null) return;
        for (Object dependency : dependencies) {
            if (plugins.containsKey(dependency)) enable(plugins.get(dependency), softdepends);
        }
        System.out.println("Enabling " + plugin.getName());
        plugin.onEnable();
        enabled.add(plugin);
    }

    /** Disables the plugins in the reverse order of enabling, and drops their tasks. */
    public void stop() {
        for (int i = enabled.size() - 1; i >= 0; i--) {
            System.out.println("Disabling " + enabled.get(i).getName());
            enabled.get(i).onDisable();
        }
        tasks.clear();
    }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public List<World> getWorlds() { return List.of(world, end); }
    @Override public Plugin getPlugin(String name) { return plugins.get(name); }

    public StandInWorld getWorld(String name) {
        for (StandInWorld w : List.of(world, end)) if (w.getName().equals(name)) return w;
        // An unknown name throws here, while Bukkit's getWorld returns null.
        throw new IllegalArgumentException("Unknown world: " + name);
    }

    // ── Players ─────────────────────────────────────────────

    /** A player joins "world" at its spawn with the given permissions. */
    public StandInPlayer join(String name, Set<String> permissions) {
        // No PlayerJoinEvent is fired, unlike Bukkit, and joining again under a name replaces the
        // earlier player.
        StandInPlayer player = new StandInPlayer(name, world.getSpawnLocation(), permissions);
        players.put(name, player);
        System.out.println(name + " joined at " + player.getLocation());
        return player;
    }

    public StandInPlayer getPlayer(String name) {
        StandInPlayer player = players.get(name);
        // An unknown name throws here, while Bukkit's getPlayer returns null and also matches a
        // case-insensitive prefix of a name.
        if (player == null) throw new IllegalArgumentException("Unknown player: " + name);
        return player;
    }

    // ── Events and commands ─────────────────────────────────

    /** Only methods marked @EventHandler are registered, each for the exact event class it takes. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            // Priority and ignoreCancelled are not read: handlers run in registration order and
            // see cancelled events, while Bukkit orders them by EventPriority and skips
            // ignoreCancelled handlers.
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.computeIfAbsent(method.getParameterTypes()[0], k -> new ArrayList<>())
                        .add(new Handler(listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        for (Handler handler : handlers.getOrDefault(event.getClass(), List.of())) {
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs a command of a plugin; false when no plugin declares it. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        for (JavaPlugin plugin : plugins.values()) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return true;
            }
        }
        return false;
    }

    // ── Ticks ───────────────────────────────────────────────

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    /** A period of 0 runs the task once. */
    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period of 0 runs the task once here, while CraftBukkit repeats it every tick.
        Task scheduled = new Task(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /**
     * One server tick: first each player standing in an END_PORTAL block gets a portal event to the
     * End's spawn and travels when nothing cancels it, then the tasks that are due run.
     */
    public void tick() {
        currentTick++;
        for (StandInPlayer player : List.copyOf(players.values())) {
            Location at = player.getLocation();
            if (at.getBlock().getType() != Material.END_PORTAL) continue;
            // The destination is the End's spawn, not the obsidian platform near 100 49 0 that
            // Minecraft uses.
            PlayerPortalEvent event = new PlayerPortalEvent(player, at, end.getSpawnLocation(), TeleportCause.END_PORTAL);
            callEvent(event);
            if (!event.isCancelled()) player.teleport(event.getTo());
        }
        for (Task task : List.copyOf(tasks)) {
            if (task.cancelled || task.due > currentTick) continue;
            if (task.period > 0) task.due += task.period;
            else task.cancelled = true;
            task.runnable.run();
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
