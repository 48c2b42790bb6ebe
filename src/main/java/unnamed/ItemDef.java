/*
 * Holds the parsed fields of one item type as public mutable state, which ItemDatabase fills key
 * by key and its tooltip and requirement checks read.
 */
package unnamed;

import com.badlogic.gdx.utils.Array;

/**
 * One item type of the item database. Ids without an entry in the data files keep a blank
 * ItemDef, so lookups by id never return null inside the database's range.
 */
public final class ItemDef {

    public String name = "";
    /** Equipment slot name ("head", "main", "ring"...) or another type such as "quest". */
    public String slotName = "";
    public String icon = "";
    /** Avatar layer the item is drawn on, and its sprite name there. */
    public String layer = "";
    public String spriteName = "";
    public int price;
    public int priceSell;
    /**
     * Stays 1 when the data gives no max_quantity.
     */
    public int maxStack = 1;
    /** Locked items cannot be dropped or lost on death. */
    public boolean locked;
    public int setId;
    /** Power granted by the item: put on the action bar, and run as passive power while equipped. */
    public int powerId;
    public int armorValue;
    public int powerValue;
    /**
     * These arrays are sized from the attribute list when each ItemDef is created, so attributes
     * must be loaded first; index i matches GameConfig.attributes entry i.
     */
    public final int[] attrBonus = new int[GameConfig.attributes.size()];
    public final int[] attrPenalty = new int[GameConfig.attributes.size()];
    public int requiredLevel;
    public final int[] requiredAttr = new int[GameConfig.attributes.size()];
    public final Array<ItemEffect> effects = new Array<>();
    /**
     * Both stay null unless the data lists them.
     */
    public String[] conflicts;
    public String[] tags;

    /**
     * Returns the raw field; tooltipFor hides the price line when these return 0.
     */
    public final int buyPrice() {
        return price;
    }

    public final int sellPrice() {
        return priceSell;
    }
}
