/*
 * Two public strings assigned by whoever builds it, with no behaviour of its own.
 */
package unnamed;

/** A stat bonus handed to the hero's modifiers: key names the stat, label is what is shown. */
public final class StatModifier {

    public String key;
    public String label;
}
