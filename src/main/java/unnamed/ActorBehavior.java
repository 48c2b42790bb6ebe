/*
 * Runs as a stage update. It advances the actor's stats and counters, calls the subclass hooks in
 * a fixed order, and then carries out the move they decided. Each hook sees what the previous one
 * set in this frame, so tryPounce works with the target chosen in the same frame.
 */
package unnamed;

/**
 * Decides each frame where an actor goes: updateTarget picks the target, tryPounce starts a move
 * (attackState 1) and resolveMove stops or reroutes it. While moving, the actor steps toward the
 * target.
 */
public abstract class ActorBehavior extends BaseStage {
    protected final Actor actor;
    /** Distance from the actor to the hero. */
    protected float distance;
    /** Distance from the actor to its target. */
    protected float nearestDistance;
    protected FloatPoint target = new FloatPoint();
    /** The target is within sight range and line of sight. */
    protected boolean reachable;
    /** A move is forced this frame. */
    protected boolean moveNow;
    protected boolean ready;
    /** The facing direction was changed to find a way. */
    protected boolean retargeted;
    /** Frames before the next move may start. */
    protected int cooldown;
    /** Frames before a stopped attack may get ready again. */
    protected float resetDelay;

    public ActorBehavior(Actor actor) {
        this.actor = actor;
    }

    public abstract void updateTarget();

    public abstract void tryPounce();

    public abstract void resolveMove();

    @Override
    public void update() {
        actor.state.update();
        if (cooldown > 0) {
            cooldown--;
        }
        if (resetDelay > 0.0F) {
            // Clamped at 0, so a fractional delay such as 0.5 ends at 0 instead of going negative.
            resetDelay = Math.max(0.0F, resetDelay - 1.0F);
        }
        // Cleared each frame, so a subclass sees only a reroute made in this frame.
        retargeted = false;
        updateTarget();
        tryPounce();
        resolveMove();
        if (actor.state.attackState == 1) {
            actor.state.moveDir = actor.headingTo(target.x, target.y);
            // A blocked step ends the move by setting attackState back to 0.
            if (!actor.move()) {
                actor.state.attackState = 0;
            }
        }
    }
}
