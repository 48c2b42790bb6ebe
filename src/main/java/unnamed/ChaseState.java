/*
 * Runs one actor's chase behaviour through three overrides. updateTarget measures the distance to
 * the player and teleports the actor onto the player when it is more than 40 behind with no
 * target. It then aims at the nearest living pack member that has a target, or else at the player,
 * and once a move is due swaps that aim for a random walkable one-step neighbour. tryPounce
 * decides whether to set attackState to 1, and resolveMove cancels the attack or turns the actor
 * when its heading cannot reach. All three share distance, nearestDistance, target, ready and
 * moveNow, so the last two read what updateTarget last stored.
 */
package unnamed;

import com.soldevia.game.flare.MapCollision;

import java.util.ArrayList;
import java.util.List;

public final class ChaseState extends ActorBehavior {
    public ChaseState(Actor actor) {
        super(actor);
    }

    @Override
    public final void updateTarget() {
        // Nothing changes while the actor's input is locked; every field keeps its last value.
        if (!this.actor.state.input.locked) {
            Creature player = currentScreen.player;
            if (player.state.alive) {
                distance = Geometry.distance(this.actor.state.position, player.state.position);
            } else {
                // A dead player counts as distance 0, which keeps the teleport below from firing.
                // reachable also ends up false, because it requires a living player.
                distance = 0.0F;
            }

            GameMap map = currentScreen.map;
            EnemyGroup pack;
            int found;
            // Jump back to the player when left too far behind without a target.
            if (this.distance > 40.0F && !this.actor.state.hasTarget) {
                // The old collision cell is cleared and the new one marked, so occupancy follows
                // the move. distance is then zeroed to match the new position.
                map.collision.clearCell(this.actor.state.position.x, this.actor.state.position.y);
                this.actor.state.position.x = player.state.position.x;
                this.actor.state.position.y = player.state.position.y;
                map.collision.markCell(this.actor.state.position.x, this.actor.state.position.y, true);
                this.distance = 0.0F;
            }

            pack = currentScreen.enemies;
            found = 0;

            // Pick the nearest living member that has a target.
            for(int i = 0; i < pack.members.size(); ++i) {
                Actor member = pack.members.get(i);
                if (member.state.hasTarget && member.state.alive) {
                    // found acts as a flag here. The first match sets the target
                    // unconditionally, and later ones replace it only if closer. For example,
                    // members at 6, 3 and 9 leave 3.
                    if (found != 0) {
                        float memberDistance = Geometry.distance(this.actor.state.position, member.state.position);
                        if (memberDistance < this.nearestDistance) {
                            this.target.x = member.state.position.x;
                            this.target.y = member.state.position.y;
                            this.nearestDistance = memberDistance;
                        }
                    } else {
                        this.target.x = member.state.position.x;
                        this.target.y = member.state.position.y;
                        this.nearestDistance = Geometry.distance(this.actor.state.position, member.state.position);
                    }

                    this.actor.state.hasTarget = true;
                    found = 1;
                }
            }

            // With no member found, hasTarget is cleared. Mode 1 then forces it back on, and
            // because the block below is skipped in that case, target keeps its previous value.
            if (found == 0) {
                this.actor.state.hasTarget = false;
            }

            if (this.actor.state.mode == 1) {
                this.actor.state.hasTarget = true;
            }

            // With no target, the player becomes the aim point and nearestDistance takes the
            // player distance, so the later range checks measure against the player.
            if (!this.actor.state.hasTarget) {
                this.target.x = player.state.position.x;
                this.target.y = player.state.position.y;
                this.nearestDistance = this.distance;
            }

            // reachable needs all three conditions: within sight range, a living player, and line
            // of sight to target, which may be a pack member rather than the player.
            this.reachable = this.nearestDistance < this.actor.state.sightRange && player.state.alive && map.collision.hasLineOfSight(this.actor.state.position.x, this.actor.state.position.y, this.target.x, this.target.y);
            if (GameConfig.COLLISION_CHECKS) {
                // When the player is within 2 and the actor is in front of the player's facing,
                // the whole pack is alerted and alertTimer is set to 10.
                if (!pack.alerted && this.distance < 2.0F) {
                    boolean inFront = MapCollision.isInFront(player.state.position.x, player.state.position.y, player.state.moveDir, this.actor.state.position.x, this.actor.state.position.y);
                    if (inFront) {
                        pack.alerted = true;
                        pack.alertTimer = 10;
                    }
                }

                // In an alerted pack, a targetless actor in front of the player moves straight at
                // the player's position.
                if (pack.alerted && !this.actor.state.hasTarget && MapCollision.isInFront(player.state.position.x, player.state.position.y, player.state.moveDir, this.actor.state.position.x, this.actor.state.position.y)) {
                    this.moveNow = true;
                    this.target.copyFrom(player.state.position);
                }
            }

            if (this.actor.state.input.forcePounce) {
                this.moveNow = true;
            }

            // Becomes ready only when idle (attackState 0), holding a target, with the player
            // distance in [minRange, maxRange), stamina charged and resetDelay at 0. Once ready,
            // the actor moves on every update until ready is cleared.
            if (this.actor.state.hasTarget && this.actor.state.attackState == 0 && !this.ready && this.distance < this.actor.state.maxRange && this.distance >= this.actor.state.minRange && Geometry.hasCharge(this.actor.state.stamina) && this.resetDelay == 0.0F) {
                this.ready = true;
            }

            if (this.ready) {
                this.moveNow = true;
            }

            if (this.moveNow) {
                // Collect walkable neighbouring directions towards the target.
                List<Integer> possible = new ArrayList<>();
                int towardTarget = Geometry.heading(this.target.x, this.target.y, this.actor.state.position.x, this.actor.state.position.y);

                // Checks five headings, at offsets -2 to 2 from the heading toward the target,
                // each one unit away. If the current moveDir is among the walkable ones it is kept
                // alone; for example, offsets giving 1..5 with moveDir 3 walkable leave just [3].
                for(int offset = -2; offset <= 2; ++offset) {
                    int dir = Geometry.turn(towardTarget, offset);
                    FloatPoint step = Geometry.pointAt(this.actor.state.position, dir, 1.0F);
                    if (map.collision.isWalkable(step.x, step.y, this.actor.state.movementType, false)) {
                        if (dir == this.actor.state.moveDir) {
                            possible.clear();
                            possible.add(dir);
                            break;
                        }

                        possible.add(dir);
                    }
                }

                // With no walkable neighbour, the pending move is cancelled and the update ends
                // early, skipping the cooldown setup.
                if (possible.size() == 0) {
                    this.ready = false;
                    this.moveNow = false;
                    return;
                }

                int roll = Geometry.randomInt(0, possible.size() - 1);
                // From here on, target is a one-step point rather than the pack member or the
                // player.
                this.target = Geometry.pointAt(this.actor.state.position, possible.get(roll), 1.0F);
                // cooldown is reloaded from startDelay only after it has run out.
                if (this.cooldown == 0) {
                    this.cooldown = this.actor.state.startDelay;
                }
            }
        }

    }

    @Override
    public final void tryPounce() {
        // First gate: the player distance is below maxRange, or stamina is used up. Second gate:
        // moveNow; or a player farther than 5.5; or nearestDistance above minRange with jumpCharge
        // charged; or nearestDistance at or inside minRange without reachability.
        boolean shouldPounce = !(this.distance >= this.actor.state.maxRange) || this.actor.state.stamina <= 0;
        shouldPounce = shouldPounce && ((this.nearestDistance > this.actor.state.minRange && Geometry.hasCharge(this.actor.state.jumpCharge) || this.nearestDistance <= this.actor.state.minRange && !this.reachable || this.distance > 5.5F) || this.moveNow);
        if (shouldPounce) {
            // A targeted actor beyond minRange attacks only if canReach holds with its current
            // facing.
            if (this.actor.state.hasTarget && this.nearestDistance > this.actor.state.minRange && this.actor.canReach()) {
                this.actor.state.attackState = 1;
            }

            // For a targetless actor more than 5.5 away, or any actor with moveNow, the current
            // heading is tried first, then the heading to target. If neither can reach, the old
            // moveDir is restored and retargeted stays set.
            if (!this.actor.state.hasTarget && this.distance > 5.5F || this.moveNow) {
                if (this.actor.canReach()) {
                    this.actor.state.attackState = 1;
                } else {
                    this.retargeted = true;
                    int previousDir = this.actor.state.moveDir;
                    this.actor.state.moveDir = this.actor.headingTo(this.target.x, this.target.y);
                    if (this.actor.canReach()) {
                        this.actor.state.attackState = 1;
                    } else {
                        this.actor.state.moveDir = previousDir;
                    }
                }
            }
        }

    }

    @Override
    public final void resolveMove() {
        boolean attackActive = false;
        int previousDir;
        // The loop stops at the first slot whose state is 0, so attackActive is true only when the
        // actor is not stunned and such a slot exists.
        if (this.actor.state.stunTicks <= 0) {
            int slot = 0;

            while(true) {
                if (slot < this.actor.state.slots.size()) {
                    if (this.actor.state.slots.get(slot).state != 0) {
                        ++slot;
                        continue;
                    }

                    attackActive = true;
                }
                break;
            }
        }

        // noReset is false only when that slot exists, a move is pending, cooldown is 0 and
        // stamina has no charge. Otherwise a zero cooldown is bumped to 1.
        boolean noReset = !(attackActive && this.moveNow && this.cooldown == 0 && !Geometry.hasCharge(this.actor.state.stamina));
        if (noReset && this.cooldown == 0) {
            this.cooldown = 1;
        }

        // The attack is cancelled if: a targetless actor is within 5 with no move pending; a
        // targeted actor is inside minRange with no move pending; a ready actor's aim is at least
        // half sight range away; or noReset is false. That last case also loads resetDelay, which
        // blocks ready in updateTarget.
        if (this.distance < 5.0F && !this.actor.state.hasTarget && !this.moveNow || this.nearestDistance < this.actor.state.minRange && this.actor.state.hasTarget && !this.moveNow || this.ready && this.nearestDistance >= this.actor.state.sightRange / 2.0F || !noReset) {
            if (!noReset) {
                this.resetDelay = this.actor.state.resetTicks;
            }

            this.actor.state.attackState = 0;
            this.ready = false;
            this.moveNow = false;
        } else if (!this.actor.canReach()) {
            this.retargeted = true;
            previousDir = this.actor.state.moveDir;
            this.actor.state.moveDir = this.actor.headingTo(this.target.x, this.target.y);
            if (!this.actor.canReach()) {
                if (currentScreen.enemies.alerted && !this.actor.state.hasTarget) {
                    this.actor.state.moveDir = currentScreen.player.state.moveDir;
                    if (this.actor.canReach()) {
                        return;
                    }
                }

                this.actor.state.moveDir = previousDir;
            }
        }

    }

    @Override
    public final void update() {
        super.update();
    }
}
