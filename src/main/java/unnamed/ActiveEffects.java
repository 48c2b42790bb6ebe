/*
 * Holds a creature's stat effects as a list of entries that bonus() sums per key. Each frame,
 * update() runs down every entry's delay first and then its duration, and raises pendingDeath when
 * one expires; removing that entry is left to the caller. Power effects are removed by power id,
 * item effects by recalc(), and the one-frame flags are cleared at the start of each update.
 */
package unnamed;

import com.soldevia.game.flare.Animation;

import java.util.ArrayList;

/**
 * The effects on a creature: stat bonuses from items (passive, no end) and from powers (timed).
 * An effect counts toward the stat named by its key.
 */
public final class ActiveEffects {
    public ArrayList<Entry> entries = new ArrayList<>();
    /** Non-zero while a forced move is under way; the hero takes no move input then. */
    public float speedFactor;
    /** An effect has run out; its entry waits to be removed. */
    public boolean pendingDeath;
    /** Set when a hit animation starts; lasts one frame. */
    public boolean hitFlag;
    /** Set in the frame the creature dies; lasts one frame. */
    public boolean dead;
    /** A revive effect is due (see HeroStats.update). */
    public boolean revive;
    /** The creature is in play: the queued item powers have fired, new ones fire at once. */
    public boolean ready;

    public static final class Entry {
        public String key = "";
        public int powerId;
        public int amount;
        public boolean fromItem;
        /** Ticks left; -1 lasts until removed. */
        public int ticks;
        /** Ticks before the effect starts to count. */
        public int delay;
        public Animation animation;
        public boolean drawOnTop;
    }

    public ActiveEffects() {
    }

    /** A copy with its own list of the same entries. */
    public ActiveEffects(ActiveEffects other) {
        entries = new ArrayList<>(other.entries);
        speedFactor = other.speedFactor;
    }

    /**
     * Adds an effect of the modifier's key. maxStack above 0 limits the effects of one power: the
     * oldest one is dropped to make room.
     */
    public void add(StatModifier modifier, int powerId, int amount, boolean fromItem, int ticks, int delay, int maxStack) {
        // A maxStack of 0 or less means no limit. With maxStack 2 and two entries of the power
        // already present, the earliest added of them is removed and the new one is appended,
        // which keeps the count at two.
        if (maxStack > 0) {
            int count = 0;
            int oldest = -1;
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).powerId == powerId) {
                    count++;
                    if (oldest < 0) {
                        oldest = i;
                    }
                }
            }
            if (count >= maxStack) {
                entries.remove(oldest);
            }
        }
        final Entry entry = new Entry();
        // A null key is stored as "", so equals() in bonus and removeKey never meets null.
        entry.key = modifier.key == null ? "" : modifier.key;
        entry.powerId = powerId;
        entry.amount = amount;
        entry.fromItem = fromItem;
        entry.ticks = ticks;
        entry.delay = delay;
        entries.add(entry);
    }

    /** Removes the effects of a power. */
    public void remove(int powerId) {
        // Walking backwards keeps the indices still to be visited valid while entries are removed.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).powerId == powerId) {
                entries.remove(i);
            }
        }
    }

    /** Removes every effect of the key. */
    void removeKey(String key) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).key.equals(key)) {
                entries.remove(i);
            }
        }
    }

    public void clear() {
        entries.clear();
        speedFactor = 0;
    }

    /** Drops the item effects, so the equipped items can add theirs again. */
    public void recalc() {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).fromItem) {
                entries.remove(i);
            }
        }
    }

    /** The sum of the started effects of the key. */
    public int bonus(String key) {
        int sum = 0;
        for (Entry entry : entries) {
            // An entry still in its delay adds nothing, even when its key matches.
            if (entry.delay == 0 && entry.key.equals(key)) {
                sum += entry.amount;
            }
        }
        return sum;
    }

    /**
     * The speed of a power animation in percent: 100, changed by the effects keyed with the
     * animation's name.
     */
    public int getSpeedPercent(String animationName) {
        // For example, effects of -25 and +10 on the animation's name give 85.
        return 100 + bonus(animationName);
    }

    /** Counts the timers down once a frame; an effect that reaches 0 is marked for removal. */
    public void update() {
        dead = false;
        hitFlag = false;
        for (Entry entry : entries) {
            if (entry.delay > 0) {
                entry.delay--;
            } else if (entry.ticks > 0) {
                entry.ticks--;
                if (entry.ticks == 0) {
                    // Nothing in this class resets pendingDeath, so whoever removes the expired
                    // entries must clear it.
                    pendingDeath = true;
                }
            }
        }
    }
}
