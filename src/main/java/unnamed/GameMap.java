/*
 * Parses a map file through FlareTextReader into a collision grid, a start point, an NPC, a stash
 * spot, music, exits and actor lines, and resets all of this per-map state on each load. updatePos
 * is called with the hero's position; when the hero's tile matches an exit it sets changing,
 * nextMap and spawn, which GameScreen then acts on by loading nextMap.
 */
package unnamed;

import com.soldevia.game.flare.MapCollision;

import java.util.ArrayList;

/**
 * The loaded map. Its file has width, height, an optional start=x,y, exits
 * (exit=x,y,map file,spawn x,spawn y), the actors (enemy=x,y,creature file for each member of
 * the map's pack, follower=x,y,creature file for the hero's follower) and one row=... line per row
 * of the collision layer, comma-separated tile values from x 0 on; music=file names the map's music,
 * stash=x,y places the stash.
 */
public final class GameMap {
    public MapCollision collision;
    public FloatPoint startPos = new FloatPoint();
    public boolean hasStartPos;
    /** A map change is due: the game loads nextMap and puts the hero at spawn. */
    public boolean changing;
    public String nextMap = "";
    public FloatPoint spawn = new FloatPoint();
    /** The NPC standing on the map (npc=x,y,NPC file), "" for none. */
    public String npcFile = "";
    public FloatPoint npcPos = new FloatPoint();
    /** The music track the map plays, "" for none. */
    public String music = "";
    /** Where the stash stands (stash=x,y), null for none. */
    public FloatPoint stashPos;
    private String name = "";
    private final ArrayList<String[]> exits = new ArrayList<>();
    /** The actors to place: "enemy" or "follower", x, y, creature file. */
    public final ArrayList<String[]> actors = new ArrayList<>();

    /** Loads the map file; false when it cannot be read. */
    public boolean load(String file) {
        final FlareTextReader reader = new FlareTextReader();
        if (!reader.open(file, "Could not open map file")) {
            return false;
        }
        // Everything is reset before parsing because the same GameMap is reused for every map
        // change, and nothing from the previous map may survive.
        name = file;
        hasStartPos = false;
        changing = false;
        exits.clear();
        actors.clear();
        npcFile = "";
        music = "";
        stashPos = null;
        int width = 0;
        int height = 0;
        int row = 0;
        int[][] tiles = null;
        while (reader.next()) {
            if (reader.key.equals("width")) {
                width = Integer.parseInt(reader.value);
            } else if (reader.key.equals("height")) {
                height = Integer.parseInt(reader.value);
            } else if (reader.key.equals("start")) {
                startPos.x = Float.parseFloat(reader.readWord());
                startPos.y = Float.parseFloat(reader.readWord());
                hasStartPos = true;
            } else if (reader.key.equals("npc")) {
                npcPos.x = Float.parseFloat(reader.readWord());
                npcPos.y = Float.parseFloat(reader.readWord());
                npcFile = reader.readWord();
            } else if (reader.key.equals("stash")) {
                // Arguments are evaluated left to right, so x is read before y.
                stashPos = new FloatPoint(Float.parseFloat(reader.readWord()), Float.parseFloat(reader.readWord()));
            } else if (reader.key.equals("music")) {
                music = reader.value;
            } else if (reader.key.equals("exit")) {
                // An exit is kept as its raw comma-split fields (x, y, map file, spawn x, spawn y)
                // and parsed only when the hero moves.
                exits.add(reader.value.split(","));
            } else if (reader.key.equals("enemy") || reader.key.equals("follower")) {
                // The key is put in front, so "enemy=3,4,file" becomes the array {enemy, 3, 4,
                // file}, which placeActors reads by index.
                actors.add((reader.key + "," + reader.value).split(","));
            } else if (reader.key.equals("row")) {
                if (tiles == null) {
                    // The grid is sized when the first row appears, so width and height must come
                    // before any row line; cells are indexed [x][row].
                    tiles = new int[width][height];
                }
                final String[] values = reader.value.split(",");
                // Extra values and extra rows are ignored, and short rows are accepted; any cell
                // not given stays 0.
                for (int x = 0; x < width && x < values.length && row < height; x++) {
                    tiles[x][row] = Integer.parseInt(values[x].trim());
                }
                row++;
            }
        }
        reader.close();
        // A file with no row lines gets an all-zero grid of its declared size.
        collision = new MapCollision(tiles == null ? new int[width][height] : tiles);
        return true;
    }

    public String getName() {
        return name;
    }

    /** Starts a map change when the hero stands on an exit tile. */
    public void updatePos(FloatPoint pos) {
        for (String[] exit : exits) {
            // Positions are truncated to whole tiles, so a hero at 3.7,4.2 matches an exit at 3,4.
            if ((int) pos.x == Integer.parseInt(exit[0].trim()) && (int) pos.y == Integer.parseInt(exit[1].trim())) {
                changing = true;
                nextMap = exit[2].trim();
                spawn.x = Float.parseFloat(exit[3].trim());
                spawn.y = Float.parseFloat(exit[4].trim());
                // The first matching exit wins, and later ones are not checked.
                return;
            }
        }
    }
}
