/*
 * A base type for map things that carry a HeroStats block and an auto-cast flag.
 */
package unnamed;

/**
 * Something on the map with a stat block: the hero and the actors.
 */
public abstract class Creature {
    public HeroStats state;
    /** The power on the hero's main slot is used without a target. */
    public boolean autoCast;
}
