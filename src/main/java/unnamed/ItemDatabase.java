/*
 * Builds the item and set tables once, at construction, by reading key/value pairs from the two
 * data files, and then answers lookups by id: names, requirement checks and tooltips. Each id key
 * selects the entry that the following keys fill, and the list grows with blank entries to reach
 * it. Keys before the first id are therefore dropped, and a repeated id refills the same entry.
 * Item keys go through readItemKey, which turns bonus lines into ItemEffect objects. The lookup
 * methods index itemTypes directly, so an id outside contains makes Array.get throw.
 */
package unnamed;

import com.badlogic.gdx.utils.Array;

/**
 * The item types and item sets of the campaign, indexed by id, read through the mods from
 * items/items.fl and items/sets.fl. Each "[item]" section starts with id= and takes the keys
 * name, type (slot name or "quest"), icon, layer, gfx (sprite), price, price_sell, max_quantity,
 * quest_item (locked), set, power, armor, damage, requires_level, requires_stat=attribute,value,
 * attr_bonus=attribute,amount, attr_penalty=attribute,amount, bonus=stat,amount, conflicts=slots,
 * tags=list. Each "[set]" section starts with id= and takes name and bonus=pieces,stat,amount.
 */
public final class ItemDatabase {

    /**
     * Indexed by item id. Entry 0 exists as soon as any id is read, and stays a blank ItemDef
     * unless the file defines id 0; ItemStack treats id 0 as an empty stack.
     */
    public final Array<ItemDef> itemTypes = new Array<>();
    /**
     * Indexed by set id; tooltipFor treats set id 0 as no set, so entry 0 is never shown.
     */
    public final Array<SetDef> sets = new Array<>();

    public ItemDatabase() {
        final FlareTextReader reader = new FlareTextReader();
        // When open fails, the loop is skipped and itemTypes stays empty; the sets file is still
        // tried.
        if (reader.open("items/items.fl", "Could not open items file")) {
            // Null until the first id key, so keys ahead of it are ignored.
            ItemDef item = null;
            while (reader.next()) {
                if (reader.key.equals("id")) {
                    final int id = Integer.parseInt(reader.value);
                    // Pads with blank ItemDefs up to id, so ids may come in any order: reading id
                    // 5 into an empty list adds entries 0 to 5 and fills entry 5.
                    while (itemTypes.size <= id) {
                        itemTypes.add(new ItemDef());
                    }
                    item = itemTypes.get(id);
                } else if (item != null) {
                    readItemKey(reader, item);
                }
            }
            reader.close();
        }
        if (reader.open("items/sets.fl", "Could not open item sets file")) {
            SetDef set = null;
            while (reader.next()) {
                if (reader.key.equals("id")) {
                    final int id = Integer.parseInt(reader.value);
                    while (sets.size <= id) {
                        sets.add(new SetDef());
                    }
                    set = sets.get(id);
                } else if (set != null && reader.key.equals("name")) {
                    set.name = reader.value;
                } else if (set != null && reader.key.equals("bonus")) {
                    // The three words are read in order: bonus=2,speed,10 gives a speed effect of
                    // 10 with piecesNeeded 2.
                    final int pieces = Integer.parseInt(reader.readWord());
                    final ItemEffect effect = new ItemEffect(reader.readWord(), Integer.parseInt(reader.readWord()));
                    effect.piecesNeeded = pieces;
                    set.effects.add(effect);
                }
            }
            reader.close();
        }
    }

    /**
     * A later occurrence of the same scalar key overwrites the earlier one, while each bonus line
     * appends another effect. Unknown keys fall to default and are ignored.
     */
    private static void readItemKey(FlareTextReader reader, ItemDef item) {
        switch (reader.key) {
            case "name": item.name = reader.value; break;
            case "type": item.slotName = reader.value; break;
            case "icon": item.icon = reader.value; break;
            case "layer": item.layer = reader.value; break;
            case "gfx": item.spriteName = reader.value; break;
            case "price": item.price = Integer.parseInt(reader.value); break;
            case "price_sell": item.priceSell = Integer.parseInt(reader.value); break;
            case "max_quantity": item.maxStack = Integer.parseInt(reader.value); break;
            case "quest_item": item.locked = Boolean.parseBoolean(reader.value); break;
            case "set": item.setId = Integer.parseInt(reader.value); break;
            case "power": item.powerId = Integer.parseInt(reader.value); break;
            case "armor": item.armorValue = Integer.parseInt(reader.value); break;
            case "damage": item.powerValue = Integer.parseInt(reader.value); break;
            case "requires_level": item.requiredLevel = Integer.parseInt(reader.value); break;
            // Each stores into the named attribute's array slot, replacing any earlier value for
            // that attribute.
            case "requires_stat": readAttribute(reader, item.requiredAttr); break;
            case "attr_bonus": readAttribute(reader, item.attrBonus); break;
            case "attr_penalty": readAttribute(reader, item.attrPenalty); break;
            case "bonus": item.effects.add(new ItemEffect(reader.readWord(), Integer.parseInt(reader.readWord()))); break;
            // Split on commas without trimming, so spaces around names stay in the strings; the
            // field stays null until the key appears.
            case "conflicts": item.conflicts = reader.value.split(","); break;
            case "tags": item.tags = reader.value.split(","); break;
            default: break;
        }
    }

    /** Reads "attribute,amount" into the attribute's entry of values; unknown names are skipped. */
    private static void readAttribute(FlareTextReader reader, int[] values) {
        final String name = reader.readWord();
        // The amount is parsed before the name is looked up, so a bad amount throws even when the
        // name matches no attribute.
        final int amount = Integer.parseInt(reader.readWord());
        for (int i = 0; i < GameConfig.attributes.size(); i++) {
            if (GameConfig.attributes.get(i).name.equals(name)) {
                values[i] = amount;
            }
        }
    }

    /** Whether id is inside the database's range. */
    public boolean contains(int id) {
        return id >= 0 && id < itemTypes.size;
    }

    public String itemName(int id) {
        // Goes through the current screen's translator, so a screen must be active.
        return BaseStage.currentScreen.translator.translate(itemTypes.get(id).name);
    }

    /** Whether the hero's level and base attributes reach the item's requirements. */
    public boolean meetsRequirements(HeroStats stats, int id) {
        // Checks the level first, then each attribute in index order against primaryStats; the
        // first shortfall returns false. Attributes with no requirement hold 0, which any
        // non-negative stat passes.
        final ItemDef item = itemTypes.get(id);
        if (stats.level < item.requiredLevel) {
            return false;
        }
        for (int i = 0; i < item.requiredAttr.length; i++) {
            if (stats.primaryStats[i] < item.requiredAttr[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The tooltip of a stack: name, type, requirements, bonuses, set and price. context 0 shows
     * the vendor's buy price, 1 the buyback price (the sell price) and any other value the sell
     * price of the hero's own item.
     */
    public String tooltipFor(ItemStack stack, HeroStats stats, int context) {
        final Translator t = BaseStage.currentScreen.translator;
        final ItemDef item = itemTypes.get(stack.itemId);
        final StringBuilder text = new StringBuilder(t.translate(item.name));
        // The count appears only for real stacks, e.g. a stack of 3 adds " (3)"; a single item
        // shows just the name.
        if (stack.count > 1) {
            text.append(" (").append(stack.count).append(')');
        }
        // Quest items show Quest Item in place of their slot name; items with neither get no type
        // line.
        if (item.locked) {
            text.append('\n').append(t.translate("Quest Item"));
        } else if (!item.slotName.isEmpty()) {
            text.append('\n').append(t.translate(item.slotName));
        }
        if (item.armorValue > 0) {
            text.append('\n').append(t.translate("Armor %d", item.armorValue));
        }
        if (item.powerValue > 0) {
            text.append('\n').append(t.translate("Damage %d", item.powerValue));
        }
        if (item.requiredLevel > 0) {
            text.append('\n').append(t.translate("Requires Level %d", item.requiredLevel));
        }
        for (int i = 0; i < item.requiredAttr.length; i++) {
            if (item.requiredAttr[i] > 0) {
                text.append('\n').append(t.translate("Requires %d %s", item.requiredAttr[i], t.translate(GameConfig.attributes.get(i).name)));
            }
        }
        for (int i = 0; i < item.attrBonus.length; i++) {
            if (item.attrBonus[i] != 0) {
                // Positive bonuses get a plus and negative ones print their own minus: 3 prints
                // +3, -2 prints -2.
                text.append('\n').append(item.attrBonus[i] > 0 ? "+" : "").append(item.attrBonus[i]).append(' ').append(t.translate(GameConfig.attributes.get(i).name));
            }
            if (item.attrPenalty[i] != 0) {
                // The minus is always added, so a penalty stored as 2 prints -2.
                text.append('\n').append('-').append(item.attrPenalty[i]).append(' ').append(t.translate(GameConfig.attributes.get(i).name));
            }
        }
        for (int i = 0; i < item.effects.size; i++) {
            final ItemEffect effect = item.effects.get(i);
            // Effects matched to a StatDefs key use its label; any other target shows its raw
            // bonus name through the translator.
            text.append('\n').append(effect.amount > 0 ? "+" : "").append(effect.amount).append(' ').append(effect.statKey >= 0 ? StatDefs.labels[effect.statKey] : t.translate(effect.name));
        }
        // Set id 0 and ids past the loaded sets are skipped, so a set id with no loaded set adds
        // no line and does not throw.
        if (item.setId > 0 && item.setId < sets.size) {
            text.append('\n').append(t.translate("Set: %s", t.translate(sets.get(item.setId).name)));
        }
        // At most one price line is added, and a price of 0 hides it: context 1 with priceSell 0
        // shows none.
        if (context == 0 && item.buyPrice() > 0) {
            text.append('\n').append(t.translate("Buy Price: %d %s", item.buyPrice(), GameConfig.currencyName));
        } else if (context == 1 && item.sellPrice() > 0) {
            text.append('\n').append(t.translate("Buy Price: %d %s", item.sellPrice(), GameConfig.currencyName));
        } else if (context > 1 && item.sellPrice() > 0) {
            text.append('\n').append(t.translate("Sell Price: %d %s", item.sellPrice(), GameConfig.currencyName));
        }
        return text.toString();
    }
}
