/*
 * Runs one pack of actors each frame. While the pack is alerted, every living member fires each
 * ready power slot at the hero's position when the hero is in reach, and then the alert timer
 * counts down. The alert flag and timer are set by other code; update reads the hero and the
 * powers from BaseStage.currentScreen.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A pack of actors. Once the hero stands facing one of them, the whole pack is alerted for a
 * while.
 */
public final class EnemyGroup {
    public final ArrayList<Actor> members = new ArrayList<>();
    public boolean alerted;
    /** Frames the alert still lasts. */
    public int alertTimer;

    /**
     * Counts the alert down once a frame; it ends at 0. While alerted, a living member whose power
     * reaches the hero uses it on the hero, no more often than the power's cooldown.
     */
    public void update() {
        final HeroStats hero = BaseStage.currentScreen.player.state;
        for (Actor member : members) {
            for (HeroStats.Slot slot : member.state.slots) {
                final PowerInfo power = BaseStage.currentScreen.mapState.getPower(slot.powerId);
                // Slot state 0 means ready. Reach is the larger of the power's range and the
                // member's melee range: a range of 1.5 with a melee range of 2 gives 2.
                if (alerted && member.state.alive && slot.state == 0
                        && Geometry.distance(member.state.position, hero.position) <= Math.max(power.range, member.state.meleeRange)) {
                    BaseStage.currentScreen.mapState.cast(slot.powerId, member.state, hero.position);
                    // Storing the cooldown makes the slot state non-zero, which blocks this slot
                    // until its state is back at 0.
                    slot.state = power.cooldownTime;
                }
            }
        }
        // A timer already at 0 is left alone, so an alert raised with a timer of 0 is never ended
        // here.
        if (alertTimer > 0) {
            alertTimer--;
            if (alertTimer == 0) {
                alerted = false;
            }
        }
    }
}
