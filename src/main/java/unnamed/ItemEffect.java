/*
 * Turns a bonus name from the item or set data into an index into one of the stat tables, with its
 * amount attached, so later code can use the bonus without comparing strings.
 */
package unnamed;

/**
 * One stat bonus of an item or of an item set tier. Exactly one target is set, the others stay
 * -1 (or false for speed). piecesNeeded is the set tier the bonus belongs to; 0 for item bonuses.
 */
public final class ItemEffect {

    public final String name;
    public boolean isSpeed;
    public int statKey = -1;
    public int primaryAttr = -1;
    public int secondaryAttr = -1;
    public int resistIndex = -1;
    public int customStat = -1;
    public int amount;
    /**
     * Set by ItemDatabase after construction, for set bonuses only.
     */
    public int piecesNeeded;

    /**
     * Resolves a bonus name in the order speed, StatDefs key, attribute name, attribute short name,
     * resistance ("fire_resist") and custom stat key. An unknown name sets no target.
     */
    ItemEffect(String name, int amount) {
        this.name = name;
        this.amount = amount;
        // The first match wins, so a name that is both a StatDefs key and an attribute name
        // resolves only as the StatDefs key.
        if (name.equals("speed")) {
            isSpeed = true;
            return;
        }
        for (int i = 0; i < StatDefs.keys.length; i++) {
            if (name.equals(StatDefs.keys[i])) {
                statKey = i;
                return;
            }
        }
        for (int i = 0; i < GameConfig.attributes.size(); i++) {
            if (name.equals(GameConfig.attributes.get(i).name)) {
                primaryAttr = i;
                return;
            }
        }
        for (int i = 0; i < GameConfig.attributes.size(); i++) {
            if (name.equals(GameConfig.attributes.get(i).shortName)) {
                secondaryAttr = i;
                return;
            }
        }
        for (int i = 0; i < GameConfig.resistances.size(); i++) {
            // Resistances match with a suffix: resistance fire matches fire_resist but not fire.
            if (name.equals(GameConfig.resistances.get(i).name + "_resist")) {
                resistIndex = i;
                return;
            }
        }
        // Reached only when nothing earlier matched. With no match all indices stay -1 and only
        // name and amount remain, which the tooltip still shows by name.
        for (int i = 0; i < GameConfig.statList.size(); i++) {
            if (name.equals(GameConfig.statList.get(i).key)) {
                customStat = i;
                return;
            }
        }
    }
}
