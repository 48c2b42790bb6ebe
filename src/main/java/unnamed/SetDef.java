/*
 * A data holder with a set name and a growable libGDX Array of effects.
 */
package unnamed;

import com.badlogic.gdx.utils.Array;

/** An item set: its name and the bonuses of each tier (ItemEffect.piecesNeeded). */
public final class SetDef {

    public String name = "";
    public final Array<ItemEffect> effects = new Array<>();
}
