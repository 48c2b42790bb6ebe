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

    /** Counts the alert down once a frame; it ends at 0. */
    public void update() {
        if (alertTimer > 0) {
            alertTimer--;
            if (alertTimer == 0) {
                alerted = false;
            }
        }
    }
}
