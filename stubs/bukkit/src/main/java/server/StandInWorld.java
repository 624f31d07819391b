// Stand-in for a Bukkit world, which no registry serves here: blocks kept in memory, AIR where none is set.
package server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.EndPortalFrame;

public class StandInWorld implements World {

    private record Position(int x, int y, int z) { }

    private record LoadedChunk(int x, int z) implements Chunk {
        @Override public int getX() { return x; }
        @Override public int getZ() { return z; }
    }

    private final String name;
    private final Environment environment;
    private final Map<Position, Material> blocks = new HashMap<>();
    private final Set<Position> eyes = new HashSet<>();
    /** A chunk counts as loaded once a block in it is set. */
    private final Set<LoadedChunk> chunks = new LinkedHashSet<>();

    public StandInWorld(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    @Override public String getName() { return name; }
    @Override public Environment getEnvironment() { return environment; }
    @Override public int getMinHeight() { return environment == Environment.NORMAL ? -64 : 0; }
    @Override public int getMaxHeight() { return environment == Environment.NORMAL ? 320 : 256; }
    @Override public Chunk[] getLoadedChunks() { return chunks.toArray(new Chunk[0]); }

    /**
     * A fixed point, while a Bukkit world keeps its own spawn, which setSpawnLocation can change.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new BlockAt(new Position(x, y, z));
    }

    private final class BlockAt implements Block {

        private final Position pos;

        private BlockAt(Position pos) {
            this.pos = pos;
        }

        @Override public Material getType() { return blocks.getOrDefault(pos, Material.AIR); }

        @Override
        public void setType(Material type) {
            eyes.remove(pos);
            if (type == Material.AIR) blocks.remove(pos);
            else blocks.put(pos, type);
            chunks.add(new LoadedChunk(Math.floorDiv(pos.x, 16), Math.floorDiv(pos.z, 16)));
        }

        @Override
        public Block getRelative(int modX, int modY, int modZ) {
            return getBlockAt(pos.x + modX, pos.y + modY, pos.z + modZ);
        }

        @Override public Location getLocation() { return new Location(StandInWorld.this, pos.x, pos.y, pos.z); }

        /** A frame's data writes its eye straight through to the world. */
        @Override
        public BlockData getBlockData() {
            if (getType() != Material.END_PORTAL_FRAME) return new BlockData() { };
            return new EndPortalFrame() {
                @Override public boolean hasEye() { return eyes.contains(pos); }
                // The eye is set in the world at once, while Bukkit's getBlockData gives a copy
                // that changes the world only through setBlockData.
                @Override public void setEye(boolean eye) {
                    if (eye) eyes.add(pos);
                    else eyes.remove(pos);
                }
            };
        }
    }
}
