/*
 * A creature whose moves keep the collision grid in step. move() clears the old tile, copies in
 * the new position and marks the new tile as an actor, so other creatures see it as taken. Steps
 * are checked with isFree, which treats a step that stays within the same tile specially.
 */
package unnamed;

import com.soldevia.game.flare.MapCollision;

/**
 * A creature on the map that a behaviour moves, such as the hero's follower or a pack member. It
 * keeps its cell marked on the collision grid.
 */
public final class Actor extends Creature {

    public Actor(HeroStats state) {
        this.state = state;
    }

    /** The direction 0..7 from the actor toward the point. */
    public int headingTo(float x, float y) {
        return Geometry.heading(x, y, state.position.x, state.position.y);
    }

    /** Whether one tile ahead in the facing direction is walkable. */
    public boolean canReach() {
        return isFree(Geometry.pointAt(state.position, state.moveDir, 1.0F));
    }

    /** Steps by its speed in the facing direction; false when blocked. */
    boolean move() {
        final FloatPoint next = Geometry.pointAt(state.position, state.moveDir, state.speed);
        if (!isFree(next)) {
            return false;
        }
        final MapCollision collision = BaseStage.currentScreen.map.collision;
        collision.clearCell(state.position.x, state.position.y);
        state.position.copyFrom(next);
        collision.markCell(state.position.x, state.position.y, true);
        return true;
    }

    /** The actor's own cell is checked without its own mark. */
    private boolean isFree(FloatPoint p) {
        final MapCollision collision = BaseStage.currentScreen.map.collision;
        // A step shorter than one tile can stay in the same tile, which carries the actor's own
        // mark 4. The plain walkable check ignores marks, so the actor does not block itself.
        if ((int) p.x == (int) state.position.x && (int) p.y == (int) state.position.y) {
            return collision.isWalkable(p.x, p.y);
        }
        return collision.isWalkable(p.x, p.y, state.movementType, false);
    }
}
