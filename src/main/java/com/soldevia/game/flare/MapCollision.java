/*
 * Answers movement and sight queries against a grid indexed tiles[x][y], where every float
 * position is truncated to its tile. Walls and obstacles are fixed. Creatures claim tiles with
 * markCell and release them with clearCell as they move, so the walkable check that takes a
 * movement type also keeps creatures from overlapping. Line of sight samples points along a
 * segment, and isInFront compares compass headings.
 */
package com.soldevia.game.flare;

import unnamed.Geometry;

/**
 * The collision grid of the loaded map, one value per tile: 0 free, 1 and 5 walls (block walking
 * and sight), 2 and 6 low obstacles (block walking only), 3 a tile the hero stands on, 4 a tile an
 * actor stands on. Positions are in tiles; tile (x, y) covers x..x+1, y..y+1.
 */
public final class MapCollision {
    public enum MOVEMENTTYPE { MOVEMENT_NORMAL }

    private static final int FREE = 0;
    private static final int HERO = 3;
    private static final int ACTOR = 4;

    public final int[][] tiles;

    public MapCollision(int[][] tiles) {
        this.tiles = tiles;
    }

    /** Inside the map. */
    public boolean isOpen(float x, float y) {
        // Negative coordinates are rejected before the cast, because (int) truncates toward zero
        // and would put -0.5 on tile 0. The height comes from the first column, so every column is
        // taken to have the same length.
        return x >= 0 && y >= 0 && (int) x < tiles.length && (int) y < tiles[0].length;
    }

    /** A wall or an obstacle; outside the map counts as blocked. */
    public boolean isBlocked(float x, float y) {
        if (!isOpen(x, y)) {
            return true;
        }
        final int tile = tiles[(int) x][(int) y];
        return tile == 1 || tile == 2 || tile == 5 || tile == 6;
    }

    /** Inside the map and not a wall or obstacle; who stands there does not count. */
    public boolean isWalkable(float x, float y) {
        return isOpen(x, y) && !isBlocked(x, y);
    }

    /**
     * Whether a creature can step onto (x, y): walkable, and no actor there. The hero's own tile
     * blocks only the others.
     */
    public boolean isWalkable(float x, float y, MOVEMENTTYPE type, boolean hero) {
        if (!isWalkable(x, y)) {
            return false;
        }
        final int tile = tiles[(int) x][(int) y];
        // For example, a tile holding 3 lets the hero step on (hero true) but blocks an actor,
        // while a tile holding 4 blocks both.
        return tile != ACTOR && (hero || tile != HERO);
    }

    /** Frees the tile a creature leaves. Walls stay. */
    public void clearCell(float x, float y) {
        if (isOpen(x, y) && (tiles[(int) x][(int) y] == HERO || tiles[(int) x][(int) y] == ACTOR)) {
            tiles[(int) x][(int) y] = FREE;
        }
    }

    /** Marks the tile a creature stands on, for an actor or for the hero. Walls stay. */
    public void markCell(float x, float y, boolean actor) {
        // Only tiles that pass the plain walkable check are overwritten, so a creature standing on
        // a wall tile leaves no mark.
        if (isWalkable(x, y)) {
            tiles[(int) x][(int) y] = actor ? ACTOR : HERO;
        }
    }

    /** No wall on the straight line between the two points, checked every quarter tile. */
    public boolean hasLineOfSight(float x1, float y1, float x2, float y2) {
        final float dx = x2 - x1;
        final float dy = y2 - y1;
        // Takes four samples per tile along the longer axis. From (0, 0) to (2.5, 1) this gives
        // ceil(10) = 10 steps of a quarter tile in x. The start point itself is never checked, and
        // two equal points give 0 steps and true.
        final int steps = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) * 4);
        for (int i = 1; i <= steps; i++) {
            final float x = x1 + dx * i / steps;
            final float y = y1 + dy * i / steps;
            if (!isOpen(x, y)) {
                return false;
            }
            final int tile = tiles[(int) x][(int) y];
            if (tile == 1 || tile == 5) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the point (ax, ay) lies ahead of a creature at (px, py) facing direction dir: the
     * direction toward it is dir or one of its two neighbours.
     */
    public static boolean isInFront(float px, float py, int dir, float ax, float ay) {
        // Adding 8 keeps the difference non-negative before the modulo. Facing 0 with the point at
        // heading 7 gives (7 - 0 + 8) % 8 = 7, a neighbour, so the point counts as in front.
        final int diff = (Geometry.heading(ax, ay, px, py) - dir + 8) % 8;
        return diff <= 1 || diff == 7;
    }
}
