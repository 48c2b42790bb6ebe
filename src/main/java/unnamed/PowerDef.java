/*
 * Reads an NPC file line by line with FlareTextReader and keeps its header fields, stock and
 * conversation groups for the conversation and vendor code. Keys before the first dialog section
 * fill the header. From then on, each key becomes an Event_Component of type EC_ plus the key in
 * upper case, added to the latest group. findNextLine moves an IntPoint cursor (x for the group, y
 * for the component) through a group and uses runAt to apply the actions it passes. runFrom hands
 * the stock to the shop's first tab.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.soldevia.game.flare.Event_Component;
import com.soldevia.game.flare.Event_Component.EVENT_COMPONENT_TYPE;

import java.util.ArrayList;

/**
 * An NPC: its name, portraits, vendor stock and conversation. The conversation is a list of
 * groups, each a list of components. Read from an NPC file: name=, portrait=, player_portrait=,
 * stock=itemId,count (repeatable), then one "[dialog]" section per group whose keys are the
 * component types: them, you, group, requires_status, requires_not_status, requires_currency,
 * requires_not_currency, requires_item, requires_not_item, requires_level, requires_not_level,
 * requires_class, requires_not_class, set_status, unset_status, reward_item, reward_currency,
 * remove_item, remove_currency.
 */
public final class PowerDef {

    public String name = "";
    public Drawable npcPortrait;
    public Drawable playerPortrait;
    /** The vendor's goods, as many slots as the vendor window has. */
    public final SlotArray stock = new SlotArray(null, 80);
    public final ArrayList<ArrayList<Event_Component>> components = new ArrayList<>();
    /** Whether the NPC has conversation groups to offer. */
    public boolean isConditional;

    public PowerDef(String path) {
        final FlareTextReader reader = new FlareTextReader();
        if (reader.open(path, "Could not open NPC file")) {
            // Stays null until the first dialog section, which is what separates header keys from
            // group components.
            ArrayList<Event_Component> group = null;
            while (reader.next()) {
                // A section with any other name opens no group, so its keys go to the header
                // before the first dialog section and to the current group after it.
                if (reader.isNewSection && reader.sectionName.equals("dialog")) {
                    group = new ArrayList<>();
                    components.add(group);
                }
                if (group == null) {
                    if (reader.key.equals("name")) {
                        name = reader.value;
                    } else if (reader.key.equals("portrait")) {
                        npcPortrait = new TextureRegionDrawable(BaseStage.currentScreen.assets.loadTexture(reader.value));
                    } else if (reader.key.equals("player_portrait")) {
                        playerPortrait = new TextureRegionDrawable(BaseStage.currentScreen.assets.loadTexture(reader.value));
                    } else if (reader.key.equals("stock")) {
                        // The first word is the item id and the second the count. Slot -1 skips
                        // the preferred slot, so insert fills matching stacks and then empty ones
                        // from index 0.
                        final int itemId = Integer.parseInt(reader.readWord());
                        stock.insert(new ItemStack(itemId, Integer.parseInt(reader.readWord())), -1, 0);
                    }
                } else {
                    // them, you and group gain the npc_dialog_ prefix, so you becomes
                    // EC_NPC_DIALOG_YOU, while requires_level maps straight to EC_REQUIRES_LEVEL.
                    // A key with no matching constant makes valueOf throw
                    // IllegalArgumentException.
                    final String key = reader.key.equals("them") || reader.key.equals("you") || reader.key.equals("group")
                            ? "npc_dialog_" + reader.key : reader.key;
                    final Event_Component line = new Event_Component(EVENT_COMPONENT_TYPE.valueOf("EC_" + key.toUpperCase()));
                    // Dialog lines, status components and class components keep the raw text.
                    // Every other component is numeric, and a value that is not an integer throws
                    // NumberFormatException.
                    if (key.startsWith("npc_dialog_") || key.endsWith("_status") || key.endsWith("_class")) {
                        line.text = reader.value;
                    } else {
                        line.value = Integer.parseInt(reader.value);
                    }
                    group.add(line);
                }
            }
            reader.close();
        }
        isConditional = !components.isEmpty();
    }

    /** A vendor: the NPC has goods in stock. */
    public boolean isFinal() {
        for (int i = 0; i < stock.stacks.length; i++) {
            if (!stock.stacks[i].isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The option text of a group: its first line the hero says, or "" if it has none. */
    public String getLine(int group) {
        for (Event_Component line : components.get(group)) {
            if (line.type == EVENT_COMPONENT_TYPE.EC_NPC_DIALOG_YOU) {
                return line.text;
            }
        }
        return "";
    }

    /** Runs the action of the component at group x, line y; dialog lines and requirements do nothing. */
    public void runAt(int x, int y) {
        // Only the upper bounds are checked, and an index past the end is ignored.
        if (x >= components.size() || y >= components.get(x).size()) {
            return;
        }
        final Event_Component line = components.get(x).get(y);
        final InventoryPanel inventory = BaseStage.currentScreen.hud.inventory;
        switch (line.type) {
            case EC_SET_STATUS: BaseStage.currentScreen.playerStatus.setStatus(line.text); break;
            case EC_UNSET_STATUS: BaseStage.currentScreen.playerStatus.unsetStatus(line.text); break;
            // For item components, value is the item id and exactly one item moves. For currency
            // components, value is the amount.
            case EC_REWARD_ITEM: inventory.refillItem(new ItemStack(line.value, 1)); break;
            case EC_REWARD_CURRENCY: inventory.giveGold(line.value); break;
            case EC_REMOVE_ITEM: inventory.inventory.removeItem(line.value, 1); break;
            // Currency is the item GameConfig.currencyItemId, which removeItem takes from the last
            // stacks first.
            case EC_REMOVE_CURRENCY: inventory.inventory.removeItem(GameConfig.currencyItemId, line.value); break;
            default: break;
        }
    }

    /**
     * Moves position to the next dialog line of its group, from position.y on, running the actions
     * passed on the way.
     *
     * @return false when the group has no dialog line left
     */
    public boolean findNextLine(IntPoint position) {
        final ArrayList<Event_Component> group = components.get(position.x);
        // Example: for [set_status, requires_level, you] from y = 0, runAt applies the status and
        // does nothing for the requirement. The loop then stops at y = 2 and returns true, so
        // requirements are not checked here.
        while (position.y < group.size()) {
            final EVENT_COMPONENT_TYPE type = group.get(position.y).type;
            if (type == EVENT_COMPONENT_TYPE.EC_NPC_DIALOG_THEM || type == EVENT_COMPONENT_TYPE.EC_NPC_DIALOG_YOU) {
                return true;
            }
            // The cursor stops on the dialog line itself, so a call from there returns at once
            // until the caller moves y past it.
            runAt(position.x, position.y);
            position.y++;
        }
        return false;
    }

    /**
     * Puts the stock into the vendor window's shop tab, slots first up to last (-1: to the end).
     * The window shares the stock's stacks, so what is bought leaves the stock.
     */
    public void runFrom(int first, int last) {
        final ShopWindow shop = BaseStage.currentScreen.hud.shop;
        if (last < 0) {
            // Any negative last means through the final slot.
            last = stock.stacks.length;
        }
        shop.showTab(0);
        for (int i = first; i < last; i++) {
            shop.inventories[0].stacks[i] = stock.stacks[i];
            shop.onStateChanged(i, true);
        }
    }
}
