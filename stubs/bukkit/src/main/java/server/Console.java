// Stand-in for the Bukkit server's console, which no registry serves here: it starts the server with the
// plugin jars given as arguments, then runs one command a line from standard input until "stop" or its end.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.EndPortalFrame;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class Console implements CommandSender {

    private final StandInServer server;

    public Console(StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(new File("plugins"), Arrays.stream(args).map(File::new).toList());
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            console.execute(line);
        }
        server.stop();
    }

    // The console has every permission.
    @Override public boolean hasPermission(String name) { return true; }
    @Override public String getName() { return "CONSOLE"; }
    @Override public void sendMessage(String message) { System.out.println(message); }

    /** Runs one console line; a wrong one prints a short error. */
    public void execute(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "" -> { }
                case "as" -> dispatch(server.getPlayer(w[1]), w, 2);
                case "join" -> server.join(w[1], Set.of(Arrays.copyOfRange(w, 2, w.length)));
                // Takes a Material enum name such as STONE, while Minecraft's setblock takes a
                // block id such as stone or minecraft:stone.
                case "setblock" -> block(w, 1).setType(Material.valueOf(w[4]));
                case "fill" -> fill(w);
                case "move" -> move(server.getPlayer(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                        Double.parseDouble(w[4]));
                case "entity" -> entity(w);
                case "use" -> use(server.getPlayer(w[1]), block(w, 2));
                case "tick" -> {
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tick();
                }
                // Only plugin commands are known here, while Bukkit and Minecraft also have their
                // own commands, such as help or plugins.
                default -> dispatch(this, w, 0);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("Error: missing arguments in \"" + line.trim() + "\"");
        } catch (RuntimeException e) {
            System.out.println("Error: " + e.getMessage());
        }
    }

    private void dispatch(CommandSender sender, String[] w, int from) {
        if (!server.dispatchCommand(sender, String.join(" ", Arrays.copyOfRange(w, from, w.length)))) {
            System.out.println("Unknown command: " + w[from]);
        }
    }

    private Block block(String[] w, int from) {
        return server.getWorld("world").getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]),
                Integer.parseInt(w[from + 2]));
    }

    private void fill(String[] w) {
        int[] c = new int[6];
        for (int i = 0; i < 6; i++) c[i] = Integer.parseInt(w[i + 1]);
        Material type = Material.valueOf(w[7]);
        // No volume limit is checked here, while Minecraft's fill refuses more than 32768 blocks.
        for (int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++)
        for (int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++)
        for (int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++) {
            server.getWorld("world").getBlockAt(x, y, z).setType(type);
        }
    }

    /** A walk from where the player stands, keeping the view; it happens when nothing cancels it. */
    private void move(StandInPlayer player, double x, double y, double z) {
        Location from = player.getLocation();
        Location to = new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch());
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        server.callEvent(event);
        if (event.isCancelled()) {
            System.out.println(player.getName() + "'s move to " + to + " was cancelled");
        } else {
            player.setLocation(to);
            System.out.println(player.getName() + " moved to " + to);
        }
    }

    /** A non-player entity at the spawn of "world" teleports to the given place. */
    private void entity(String[] w) {
        Location to = new Location(server.getWorld(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                Double.parseDouble(w[4]));
        StandInEntity entity = new StandInEntity("entity", server.getWorld("world").getSpawnLocation());
        EntityTeleportEvent event = new EntityTeleportEvent(entity, entity.getLocation(), to);
        server.callEvent(event);
        if (event.isCancelled()) System.out.println("The entity's teleport to " + to + " was cancelled");
        else entity.teleport(to);
    }

    /** A right click on the block holding an Eye of Ender, which fills an empty End portal frame. */
    private void use(StandInPlayer player, Block block) {
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, Material.ENDER_EYE, block);
        server.callEvent(event);
        // Only this frame's eye is set: unlike Minecraft, filling the last frame of a complete
        // ring makes no END_PORTAL blocks here, so a portal must be placed with setblock or fill.
        if (!event.isCancelled() && block.getBlockData() instanceof EndPortalFrame frame && !frame.hasEye()) {
            frame.setEye(true);
            System.out.println(player.getName() + " put an Eye of Ender into the frame at " + block.getLocation());
        }
    }
}
