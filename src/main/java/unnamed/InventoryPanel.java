/*
 * Builds and runs an inventory window of 50 slots. Indices 0–9 are equipment slots named by
 * slotNames, and 10–49 form a five-by-eight backpack. The constructor registers every slot as both
 * a drag source and a drop target. dragStart puts the live ItemStack in the payload and sets
 * MenuPanel.inputFlags, and drop branches on that flag to move, merge or swap stacks that come
 * from this inventory, the stash or a merchant. recalculateStats rebuilds the hero's stat totals,
 * effects, item powers and tags from slots 0–9, and unequips items that fail requirements or
 * conflict. Stacks that cannot be placed collect in overflow.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Panel holding the equipment and backpack slots, with drag-and-drop rules, purchase handling,
 * death penalties and stat recalculation from worn items.
 */
public final class InventoryPanel extends MenuPanel {

    /**
     * Set to true when a drag, drop, purchase or conflict alters an equipment slot (index below
     * 10); backpack-only moves leave it untouched.
     */
    boolean changed;

    /**
     * Entry i names equipment slot i, and an item fits slot i only when its ItemDef.slotName
     * equals this entry. "ring" appears at both 4 and 6, so one ring item matches both slots, and
     * dragStart highlights both.
     */
    final String[] slotNames = {
            "head", "hands", "chest", "artifact", "ring", "legs",
            "ring", "main", "feet", "off",
    };

    /**
     * Collects stacks that found no place: leftovers returned by insert, and stacks dropped
     * outside every target.
     */
    Array<ItemStack> overflow = new Array<>();
    /**
     * Indexed the same way as inventory.stacks, so slots[i] always displays stacks[i].
     */
    private SlotButton[] slots = new SlotButton[50];
    /**
     * Read from currentScreen during field initialisation, before the constructor body runs.
     */
    ItemDatabase itemDb = currentScreen.items;

    /**
     * Cached currency count, refreshed by applyDeathPenalty while the panel is shown.
     */
    public int gold;

    /**
     * Holds the translated summary of losses from the last death penalty; it stays empty until a
     * penalty is applied.
     */
    String deathMessage = "";
    String notice = "";

    /**
     * Holds 50 stacks, and this panel is passed in as its owner.
     */
    public SlotArray inventory;
    /**
     * When checked, dragStart moves only one item out of a stack that holds several.
     */
    final Button dragButton;

    private Label goldLabel;

    /**
     * Builds the equipment grid, the backpack grid and the toolbar, wires the drag handlers, and
     * finishes with the stacked layout.
     */
    public InventoryPanel(GameStage stage) {
        super(2);

        // Created before any slot or drag handler, because every handler reads inventory.stacks.
        this.inventory = new SlotArray(this, 50);

        this.root = new Table();
        // Starts hidden. onStateChanged checks this visibility and calls activate(2) instead of
        // touching widgets while the root is hidden.
        this.root.setVisible(false);
        this.root.setTransform(true);
        stage.addActor(root);

        // Toggle for dragging a single item out of a stack
        dragButton = new ImageButton(skin, "drag_one");

        // Create the 10 equipment slots
        Table equipTable = new Table();
        // grow().uniform() makes every cell the same size, so the grid divides whatever size
        // layout gives the table.
        equipTable.defaults().grow().uniform();

        // First row is empty, head, empty, which centres the head slot in the three-column grid.
        slots[0] = new SlotButton(0, skin, "slot_head", panelBit);
        slots[0].setName(slotNames[0]);
        equipTable.add();
        equipTable.add(slots[0]);
        equipTable.add();
        equipTable.row();

        // Second row: hands, chest and artifact. Slot 3 is built without a style key, unlike the
        // other equipment slots.
        slots[1] = new SlotButton(1, skin, "slot_hand", panelBit);
        slots[1].setName(slotNames[1]);
        equipTable.add(slots[1]);
        slots[2] = new SlotButton(2, skin, "slot_chest", panelBit);
        slots[2].setName(slotNames[2]);
        equipTable.add(slots[2]);
        slots[3] = new SlotButton(3, skin, panelBit);
        slots[3].setName(slotNames[3]);
        equipTable.add(slots[3]);
        equipTable.row();

        // Third row holds the two ring slots on either side of the legs slot.
        slots[4] = new SlotButton(4, skin, "slot_ring", panelBit);
        slots[4].setName(slotNames[4]);
        equipTable.add(slots[4]);
        slots[5] = new SlotButton(5, skin, "slot_legs", panelBit);
        slots[5].setName(slotNames[5]);
        equipTable.add(slots[5]);
        slots[6] = new SlotButton(6, skin, "slot_ring", panelBit);
        slots[6].setName(slotNames[6]);
        equipTable.add(slots[6]);
        equipTable.row();

        // Last row: main weapon, feet and off-hand. No row() call follows because nothing is added
        // after it.
        slots[7] = new SlotButton(7, skin, "slot_weapon", panelBit);
        slots[7].setName(slotNames[7]);
        equipTable.add(slots[7]);
        slots[8] = new SlotButton(8, skin, "slot_feet", panelBit);
        slots[8].setName(slotNames[8]);
        equipTable.add(slots[8]);
        slots[9] = new SlotButton(9, skin, "slot_weapon", panelBit);
        slots[9].setName(slotNames[9]);
        equipTable.add(slots[9]);

        // Create the backpack
        Table bagTable = new Table();
        bagTable.defaults().grow().uniform();
        bagTable.setBackground(skin.getDrawable("tab_border"));
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 8; j++) {
                // Maps grid row i and column j to an inventory index from 10 upward. For example,
                // i=2, j=3 gives 2*8+3+10 = 29, and the last cell, i=4, j=7, gives 49.
                final int slotIndex = i * 8 + j + 10;
                slots[slotIndex] = new SlotButton(slotIndex, skin, panelBit);
                bagTable.add(slots[slotIndex]);
            }
            bagTable.row();
        }

        // Register all slots as drag sources and targets
        for (int i = 0; i < 50; i++) {
            // Copied into a final local so each anonymous source and target keeps its own index
            // instead of the loop variable.
            final int slotIndex = i;
            dragDrop.addSource(new DragAndDrop.Source(slots[i]) {
                @Override
                public final DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                    DragAndDrop.Payload payload;
                    // An itemId of zero or below marks an empty slot. Returning a null payload
                    // tells DragAndDrop not to start a drag.
                    if (inventory.stacks[slotIndex].itemId <= 0) {
                        payload = null;
                    } else {
                        payload = new DragAndDrop.Payload();
                        // The payload carries the slot's own ItemStack object, so the drop
                        // handlers change the stack in place.
                        payload.setObject(inventory.stacks[slotIndex]);
                        // The drag image reuses the slot's current drawable key at the large slot
                        // size.
                        final Image image = new Image(skin.getDrawable(slots[slotIndex].key));
                        image.setSize(GameConfig.slotSizeLarge, GameConfig.slotSizeLarge);
                        payload.setDragActor(image);

                        // With the drag-one toggle on, drag a single item unless the stack holds only one
                        if (dragButton.isChecked()) {
                            // quantity is how many items move, and count is how many the stack
                            // holds. With the toggle on and count 5, quantity becomes 1 and the
                            // count label stays visible. With count 1, the whole stack moves and
                            // the label is hidden because the slot will empty.
                            if (inventory.stacks[slotIndex].count != 1) {
                                inventory.stacks[slotIndex].quantity = 1;
                            } else {
                                slots[slotIndex].hideCount();
                                inventory.stacks[slotIndex].quantity = inventory.stacks[slotIndex].count;
                            }
                        } else {
                            slots[slotIndex].hideCount();
                            inventory.stacks[slotIndex].quantity = inventory.stacks[slotIndex].count;
                        }

                        // Mark the drag as coming from the inventory and highlight the matching equipment slots
                        MenuPanel.inputFlags = 2;
                        // Sets doubleDraw on every equipment slot whose name matches the item's
                        // slotName, so a ring lights up slots 4 and 6 together.
                        for (int i = 0; i < slotNames.length; i++) {
                            if (slotNames[i].equals(itemDb.itemTypes.get(inventory.stacks[slotIndex].itemId).slotName)) {
                                slots[i].doubleDraw = true;
                            }
                        }
                    }
                    return payload;
                }

                @Override
                public final void dragStop(InputEvent event, float x, float y, int pointer,
                                               DragAndDrop.Payload payload, DragAndDrop.Target target) {

                    /* not dropped on a target: move the stack out of the inventory unless it is locked */
                    if (target == null && !itemDb.itemTypes.get(inventory.stacks[slotIndex].itemId).locked) {
                        // Adds a new stack of the item id and the dragged quantity to overflow,
                        // then clears the source stack and updates its count label.
                        final ItemStack item = inventory.stacks[slotIndex];
                        overflow.add(new ItemStack(item.itemId, item.quantity));
                        item.clear();
                        slots[slotIndex].setCount(item.count);
                        // Only equipment slots mark the panel as changed, because only they feed
                        // stats.
                        if (slotIndex < 10) {
                            changed = true;
                        }
                    }
                    // Restores the count label hidden in dragStart, and clears the equipment
                    // highlights whether or not the drop landed.
                    slots[slotIndex].showCount();
                    for (int i = 0; i < slotNames.length; i++) {
                        slots[i].doubleDraw = false;
                    }
                    super.dragStop(event, x, y, pointer, payload, target);
                }
            });

            dragDrop.addTarget(new DragAndDrop.Target(slots[i]) {
                @Override
                public final boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                    // Only equipment targets are checked here; backpack targets always accept. The
                    // four conditions are the same ones canUseSlot tests.
                    final ItemStack dragged = (ItemStack) payload.getObject();
                    if (slotIndex < 10) {
                        if (slotNames[slotIndex].equals(itemDb.itemTypes.get(dragged.itemId).slotName)
                                && itemDb.meetsRequirements(player.state, dragged.itemId)
                                && player.state.alive
                                && !slots[slotIndex].isDisabled()) {
                            payload.getDragActor().setColor(Color.WHITE);  // valid equip slot
                        } else {
                            payload.getDragActor().setColor(Color.RED);  // invalid equip slot
                            // A red tint alone still lets the drop through, and drop() then
                            // decides. Only when bit 8 (merchant source) is set does an invalid
                            // equipment slot refuse the drop outright.
                            if ((MenuPanel.inputFlags & 8) != 0) {
                                return false;
                            }
                        }
                    }
                    return true;
                }

                @Override
                public final void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                    // Dropping a stack back onto its own slot does nothing.
                    if (!source.getActor().equals(this.getActor())) {

                        final ItemStack dragged = (ItemStack) payload.getObject();
                        // Read before any change so the merge, empty and swap branches all compare
                        // against the target's original item.
                        final int targetId = inventory.stacks[slotIndex].itemId;
                        final HudManager hud = BaseStage.currentScreen.hud;

                        // 2 is set by this panel's dragStart; the case comments mark 16 as the
                        // stash and 8 as a merchant.
                        switch (MenuPanel.inputFlags) {
                            case 2: { // dragged from this inventory
                                boolean allowed;
                                // A backpack target always accepts a backpack source. An equipment
                                // source may enter an empty backpack slot, but entering an
                                // occupied one swaps, so the target's item must fit the source's
                                // equipment slot.
                                if (slotIndex >= 10) {
                                    if (dragged.slot >= 10) {
                                        allowed = true;  // drag to backpack
                                    } else if (!inventory.stacks[slotIndex].isEmpty() && !canUseSlot(dragged.slot, targetId)) {
                                        allowed = false;
                                    } else {
                                        allowed = true;
                                        changed = true;
                                    }
                                } else if (canUseSlot(slotIndex, dragged.itemId)) {
                                    allowed = true;
                                    changed = true;
                                } else {
                                    allowed = false;
                                }

                                if (allowed) {
                                    // Same item id: quantities merge only when maxStack exceeds 1;
                                    // otherwise the drop changes nothing.
                                    if (targetId == dragged.itemId) {
                                        /* merge quantities if same item id */
                                        if (itemDb.itemTypes.get(targetId).maxStack > 1) {
                                            // Any part that does not fit goes to overflow, and the
                                            // source slot gets a count-only refresh.
                                            final ItemStack leftover = inventory.insert(dragged, slotIndex,
                                                    10);

                                            if (leftover != null) {
                                                overflow.add(leftover);
                                            }
                                            onStateChanged(dragged.slot, false);
                                        }
                                    } else if (inventory.stacks[slotIndex].isEmpty()) {
                                        // An empty target takes the dragged stack, and the source
                                        // slot then refreshes to show it emptied.
                                        inventory.put(slotIndex, dragged);
                                        onStateChanged(dragged.slot, false);
                                    } else {
                                        /* swap dragged and target */
                                        final ItemStack inv = inventory.stacks[slotIndex];
                                        final ItemStack dest = dragged;

                                        // Saved before copyFrom overwrites dest. Both slots are
                                        // refreshed with fullRefresh true so their icons redraw.
                                        final int newItemId = dest.itemId;
                                        final int newCount = dest.count;

                                        // After copyFrom the source holds the target's old item,
                                        // and set then writes the saved source values into the
                                        // target.
                                        dest.copyFrom(inv);
                                        inv.set(newItemId, newCount);

                                        inventory.listener.onStateChanged(slotIndex, true);
                                        inventory.listener.onStateChanged(dest.slot, true);
                                    }
                                }
                                break;
                            }

                            case 16: { // dragged from the stash
                                // Stash items may enter any backpack slot, but an equipment slot
                                // still needs canUseSlot. The source button belongs to the stash,
                                // so its count is updated directly.
                                boolean allowed;
                                if (slotIndex >= 10) {
                                    allowed = true;
                                } else if (canUseSlot(slotIndex, dragged.itemId)) {
                                    changed = true;
                                    allowed = true;
                                } else {
                                    allowed = false;
                                }

                                if (allowed) {
                                    if (targetId == dragged.itemId) {
                                        final ItemStack leftover = inventory.insert(dragged, slotIndex,
                                                10);

                                        if (leftover != null) {
                                            overflow.add(leftover);
                                        }
                                        ((SlotButton) source.getActor()).setCount(dragged.count);
                                    } else if (inventory.stacks[slotIndex].isEmpty()) {
                                        inventory.put(slotIndex, dragged);
                                        ((SlotButton) source.getActor()).setCount(dragged.count);
                                    } else {
                                        // Swap with the stash: the source's id and count are saved
                                        // first, then the stash stack at dragged.slot takes the
                                        // target's item.
                                        final int oldItemId = dragged.itemId;
                                        final int oldItemCount = dragged.count;

                                        hud.stash.stash.stacks[dragged.slot].set(targetId,
                                                inventory.stacks[slotIndex].count);

                                        ((SlotButton) source.getActor()).setCountAndIcon(dragged.count, slots[slotIndex].key);

                                        // The inventory slot takes the saved stash item, and a
                                        // full refresh redraws its icon.
                                        inventory.stacks[slotIndex].set(oldItemId, oldItemCount);
                                        onStateChanged(slotIndex, true);
                                    }
                                }
                                break;
                            }

                            case 8: { // bought from a merchant
                                // Tab 0 of the shop prices with buyPrice; any other tab uses
                                // sellPrice.
                                final int mode = hud.shop.tabGroup.getCheckedIndex();
                                final int value;

                                if (mode == 0) {
                                    // Total cost is unit price times quantity moved. For example,
                                    // a buyPrice of 12 with quantity 3 gives 36, so at least 36
                                    // currency must be held.
                                    value = itemDb.itemTypes.get(dragged.itemId).buyPrice() * dragged.quantity;
                                } else {
                                    value = itemDb.itemTypes.get(dragged.itemId).sellPrice() * dragged.quantity;
                                }

                                boolean success;
                                // Payment happens before the fullness check. When the inventory is
                                // full, a copy of the stack is passed to hud.drops
                                // instead of being placed.
                                if (countItem(GameConfig.currencyItemId) < value) {
                                    success = false;
                                } else {
                                    spendGold(value);
                                    success = true;
                                }

                                if (!success) {
                                    // The same translated warning goes to the journal's notes tab
                                    // and to the message log.
                                    hud.journal.appendLog(localizer.translate("Not enough %s.", GameConfig.currencyName),
                                            JournalWindow.TAB_NOTES, true);

                                    hud.messageLog.addMessage(localizer.translate("Not enough %s.", GameConfig.currencyName), true);
                                } else if (inventory.wouldOverflow(dragged.itemId, dragged.quantity, 10)) {
                                    hud.journal.appendLog(localizer.translate("Inventory is full."), JournalWindow.TAB_NOTES, true);

                                    hud.messageLog.addMessage(localizer.translate("Inventory is full."), true);
                                    hud.drops.add(new ItemStack(dragged));
                                } else {
                                    if (targetId == dragged.itemId) {
                                        final ItemStack leftover = inventory.insert(dragged, slotIndex,
                                                10);

                                        if (leftover != null) {
                                            overflow.add(leftover);
                                        }
                                        ((SlotButton) source.getActor()).setCount(dragged.count);
                                    } else if (inventory.stacks[slotIndex].isEmpty()) {
                                        inventory.put(slotIndex, dragged);
                                        // bought straight into an equipment slot
                                        changed |= slotIndex < 10;
                                        ((SlotButton) source.getActor()).setCount(dragged.count);
                                    } else {
                                        // The target holds a different item, so the purchase is
                                        // inserted with -1, as refillItem, stash and giveGold do,
                                        // and the target stack is left in place.
                                        final ItemStack leftover = inventory.insert(dragged, -1, 10);

                                        if (leftover != null) {
                                            overflow.add(leftover);
                                        }
                                        ((SlotButton) source.getActor()).setCount(dragged.count);
                                    }
                                }
                                break;
                            }

                            default:
                                break;
                        }
                    }
                }

                @Override
                public final void reset(DragAndDrop.Source source, DragAndDrop.Payload payload) {
                    // Clears the valid/invalid tint left by drag().
                    payload.getDragActor().setColor(Color.WHITE);
                    // Runs after the tint reset so the drag image is back to white for the next
                    // drag.
                    super.reset(source, payload);
                }
            });
        }
        /* dropping on the panel background keeps the item where it was */
        dragDrop.addTarget(new DragAndDrop.Target(root) {
            // Accepting drops on the panel background makes dragStop see a non-null target, so the
            // stack is not moved to overflow; drop() here leaves it where it was.
            @Override
            public final boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                payload.getDragActor().setColor(Color.LIME);
                return true;
            }

            @Override
            public final void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) { }
        });

        // Toolbar with the expand and drag-one toggles and the gold display
        Table toolbar = new Table();
        // Every toolbar cell gets the same padding.
        toolbar.defaults().pad(GameConfig.padding);
        final Button expandButton = new ImageButton(skin, "expand_inv");
        // An unchecked expand button restores the stacked layout (-1), and a checked one switches
        // to side-by-side (1).
        expandButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                if (!expandButton.isChecked()) {
                    layout(-1, equipTable, bagTable, toolbar);
                } else {
                    layout(1, equipTable, bagTable, toolbar);
                }
                super.clicked(event, x, y);
            }
        });

        // Text stays empty until applyDeathPenalty writes the gold amount while the panel is
        // shown.
        goldLabel = new Label("", skin, "tooltip", Color.GOLD);
        goldLabel.setAlignment(Align.right);
        goldLabel.setColor(Color.GOLD);

        toolbar.add(expandButton).size(GameConfig.buttonSize);
        toolbar.add(dragButton).size(GameConfig.buttonSize);
        toolbar.add(goldLabel).expand().right().size(GameConfig.buttonSize);

        // Initial layout: stacked mode
        layout(-1, equipTable, bagTable, toolbar);
    }

    /** Rebuilds the inventory root contents.
     * @param direction  negative = stacked layout, otherwise side-by-side layout fitted to the screen */
    private void layout(int direction, Table equipTable, Table bagTable, Table toolbar) {
        // Removes all cells so the same equipment, backpack and toolbar tables can be re-added in
        // the other arrangement.
        root.clear();
        if (direction < 0) {
            // Stacked mode — equipment above the backpack with fixed slot size
            root.add(createTitleBar("Inventory")).growX().height(GameConfig.rowHeight);
            root.row();
            // Stacked sizes are fixed in row heights: equipment is 3 wide by 4 high, and the
            // backpack is 8 by 5.
            root.add(equipTable).fill().size(GameConfig.rowHeight * 3, GameConfig.rowHeight * 4);
            root.row();
            root.add(bagTable).fill().size(GameConfig.rowHeight * 8, GameConfig.rowHeight * 5);
            root.row();
            root.add(toolbar).growX();
            root.row();
            root.add(createCloseBar()).growX().height(GameConfig.rowHeight);
            root.setBackground(skin.getDrawable("black_a40"));
            root.pack();
            // Anchors the window's top-right corner one slot width in from the right edge and one
            // row below the top.
            root.setPosition(GameConfig.worldWidth - (GameConfig.useLargeSlots ? GameConfig.slotSizeLarge : GameConfig.slotSizeSmall),
                    GameConfig.worldHeight - GameConfig.rowHeight, Align.topRight);
        } else {
            // Side-by-side mode — slot size scales to fill available screen space
            float slotSize = Math.min(
                    (GameConfig.worldHeight - GameConfig.rowHeight * 2) / 8.0F,
                    (GameConfig.worldWidth - GameConfig.rowHeight * 2) / 11.0F);
            root.clear();
            root.add(createTitleBar("Inventory")).growX().height(GameConfig.rowHeight).colspan(2);
            root.row();
            // slotSize is the smaller of (worldHeight − 2 rows) / 8 and (worldWidth − 2 rows) /
            // 11, where 11 columns are 3 equipment plus 8 backpack. For example, 1280×720 with a
            // rowHeight of 40 gives min(80, 109.1) = 80, so equipment is 240×320 and the backpack
            // is 640×400.
            root.add(equipTable).fill().size(3.0F * slotSize, 4.0F * slotSize);
            root.add(bagTable).fill().size(slotSize * 8.0F, slotSize * 5.0F);
            root.row();
            root.add(toolbar).colspan(2).growX();
            root.row();
            root.add(createCloseBar()).growX().height(GameConfig.rowHeight).colspan(2);
            root.pack();
            root.setPosition(GameConfig.worldWidth - (GameConfig.useLargeSlots ? GameConfig.slotSizeLarge : GameConfig.slotSizeSmall),
                    GameConfig.worldHeight - GameConfig.rowHeight, Align.topRight);
        }
    }

    /** Apply XP/gold penalty and item drop on death, then clear the dead state. */
    public final void applyDeathPenalty() {
        // Penalties apply only while deathState is above 0 and the penalty setting is on. The gold
        // loss further needs deathState == 2.
        final HeroStats s = player.state;
        if (s.deathState > 0 && GameConfig.deathPenaltyEnabled) {
            String message = "";
            if (GameConfig.deathGoldPercent > 0 && s.deathState == 2) {
                // Integer arithmetic rounds down. For example, 250 currency at 10% spends 25.
                spendGold(countItem(GameConfig.currencyItemId) * GameConfig.deathGoldPercent / 100);
                message += localizer.translate("Lost %d%% of %s. ", GameConfig.deathGoldPercent, GameConfig.currencyName);
            }
            // XP threshold of the current level, taken from levelXp[level − 1]; later steps never
            // push xp below it.
            final long minXp = s.levelXp[s.level - 1];
            // Total-XP loss takes precedence, and the per-level loss applies only when the
            // total-XP percentage is 0.
            if (GameConfig.deathXpPercent > 0) {
                if (s.xp > 0) {
                    // For example, xp 1000 at 20% drops to 800, then the clamp below raises it to
                    // minXp if needed.
                    s.xp -= (s.xp * GameConfig.deathXpPercent / 100);  // lose a % of total XP points
                }
                message += localizer.translate("Lost %d%% of total XP. ", GameConfig.deathXpPercent);
            } else if (GameConfig.deathLevelXpPercent > 0) {
                if (s.xp - minXp > 0) {
                    // Only progress beyond the level threshold is taxed. With minXp 900, xp 1000
                    // and 50%, xp becomes 1000 − 50 = 950.
                    s.xp -= ((s.xp - minXp) * GameConfig.deathLevelXpPercent / 100);  // lose a % of XP towards next level
                }
                message += localizer.translate("Lost %d%% of current level XP. ", GameConfig.deathLevelXpPercent);
            }
            if (s.xp < minXp) {
                s.xp = minXp;  // preserve enough XP to stay at current level
            }
            if (GameConfig.dropItemsOnDeath) {  // lose a random item that is not locked
                // items and slots grow in step, with equipment scanned before the backpack, so one
                // random index picks a matching id and slot.
                final Array<Integer> items = new Array<>();
                // the slot of each candidate
                final Array<Integer> slots = new Array<>();
                items.clear();
                for (int i = 0; i < 10; i++) {
                    if (!inventory.stacks[i].isEmpty() && !itemDb.itemTypes.get(inventory.stacks[i].itemId).locked) {
                        items.add(inventory.stacks[i].itemId);
                        slots.add(i);
                    }
                }
                for (int i = 10; i < 50; i++) {
                    if (!inventory.stacks[i].isEmpty() && !itemDb.itemTypes.get(inventory.stacks[i].itemId).locked) {
                        items.add(inventory.stacks[i].itemId);
                        slots.add(i);
                    }
                }
                if (items.size > 0) {
                    final int luck = Geometry.randomIndex(items.size);
                    discardItem(slots.get(luck));

                    // The name comes from items, read before discardItem runs, so the message
                    // still names the lost item.
                    message += localizer.translate("Lost %s.", itemDb.itemName(items.get(luck)));
                }
            }
            deathMessage = message;
            // Reset so the penalty applies once per death.
            s.deathState = 0;
        }
        // This block runs on every call while the panel is shown, whether or not a death was
        // processed.
        if (isShown()) {
            // The same count goes to both the panel's gold field and the hero's goldShown.
            s.goldShown = gold = countItem(GameConfig.currencyItemId);
            goldLabel.setText(gold + " " + GameConfig.currencyName);
            if (this.isActive()) {
                recalculateStats();
                this.toggleActive();
            }
            // Marks input as handled while a drag is in progress.
            if (dragDrop.isDragging()) {
                currentScreen.input.handled[0] = true;
            }
        }
    }

    /** Adds a whole stack to the inventory, firing the item's use event first. */
    public final void refillItem(ItemStack item) {
        // Sets quantity to count so insert moves the whole stack. The use event fires only for a
        // known item with powerId above 0, and before insertion.
        item.quantity = item.count;
        // itemDef may be null for an unknown id, in which case only the insertion happens.
        final ItemDef itemDef = itemDb.itemTypes.get(item.itemId);
        if (itemDef != null && itemDef.powerId > 0) {
            currentScreen.hud.hotkeys.replaceSlotPower(itemDef.powerId, 0);
        }
        // Whatever insert cannot place goes to overflow rather than being lost.
        final ItemStack leftover = inventory.insert(item, -1, 10);
        if (leftover != null) {
            overflow.add(leftover);
        }
    }

    final void stash(ItemStack item) {
        // Empty stacks are skipped. recalculateStats calls this before resetting a stack, so the
        // contents are copied out first.
        if (!item.isEmpty()) {
            final ItemStack leftover = inventory.insert(item, -1, 10);

            if (leftover != null) {
                overflow.add(leftover);
            }
        }
    }

    public final void discardItem(int slot) {
        if (!inventory.discard(slot)) {
            inventory.discard(slot);
            recalculateStats();
        }
    }

    final void giveGold(int amount) {
        // Adds the given amount of gold to the inventory
        if (amount > 0) {
            final ItemStack item = new ItemStack(GameConfig.currencyItemId, amount);
            // quantity is set equal to count because insert moves quantity, not count.
            item.quantity = amount;

            final ItemStack leftover = inventory.insert(item, -1, 10);

            if (leftover != null) {
                overflow.add(leftover);
            }
        }
    }

    private void spendGold(int amount) {
        inventory.removeItem(GameConfig.currencyItemId, amount);
    }

    /**
     * Checks room for a single unit of the item.
     */
    public final boolean hasRoomFor(int itemId) {
        return !inventory.wouldOverflow(itemId, 1, 10);
    }

    final int countItem(int itemId) {
        return inventory.countOf(itemId);
    }

    final void recalculateStats() {
        // Does nothing when the item database holds no item types.
        if (itemDb.itemTypes.size != 0) {
            final HeroStats s = player.state;
            boolean repeat;
            // Each pass sums stats, then unequips items whose requirements fail. Removing an item
            // can lower totals that another item's requirements depend on, so the loop repeats
            // until a pass removes nothing.
            do {
                repeat = false;
                // clear all item stats
                for (int i = 0; i < GameConfig.statList.size(); i++) {
                    s.statTotals[i] = 0;  // clear previous stat bonuses
                }
                for (int i = 0; i < 10; i++) {
                    final int itemId = inventory.stacks[i].itemId;
                    final ItemDef itemDef = itemDb.itemTypes.get(itemId);
                    if (itemDef != null && itemDef.effects != null) {
                        for (int j = 0; j < itemDef.effects.size; j++) {
                            // Adds the effect's amount to statTotals at customStat when that index
                            // is inside the stat list; other effects add nothing here.
                            for (int k = 0; k < GameConfig.statList.size(); k++) {
                                if (itemDef.effects.get(j).customStat == k) {
                                    s.statTotals[k] += itemDef.effects.get(j).amount;  // add to custom stat sum
                                }
                            }
                        }
                    }
                }

                /* count instances of each set id */
                final ArrayList<Integer> setIds = new ArrayList<>();
                final ArrayList<Integer> counts = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    final int itemId = inventory.stacks[i].itemId;
                    final ItemDef itemDef = itemDb.itemTypes.get(itemId);
                    if (itemDef != null && itemDef.setId > 0) {
                        // setIds and counts are parallel lists: each set id appears once, and its
                        // count is the number of equipped pieces.
                        final int idSearch = setIds.indexOf(itemDef.setId);
                        if (idSearch >= 0) {
                            counts.set(idSearch, counts.get(idSearch) + 1);
                        } else if (itemDef.setId > 0) {
                            setIds.add(itemDef.setId);
                            counts.add(1);
                        }
                    }
                }

                /* apply set effects */
                for (int i = 0; i < setIds.size(); i++) {
                    final SetDef setDef = itemDb.sets.get(setIds.get(i));
                    if (setDef != null) {
                        for (int j = 0; j < setDef.effects.size; j++) {
                            // Here a set effect counts only when piecesNeeded equals the worn
                            // count exactly. With 3 pieces worn, an effect needing 3 applies,
                            // while one needing 2 does not.
                            if (setDef.effects.get(j).piecesNeeded == counts.get(i)) {
                                for (int k = 0; k < GameConfig.statList.size(); k++) {
                                    if (setDef.effects.get(j).customStat == k) {
                                        s.statTotals[k] += setDef.effects.get(j).amount;
                                    }
                                }
                            }
                        }
                    }
                }

                /* unequip items that don't meet requirements */
                for (int i = 0; i < 10; i++) {
                    if (inventory.stacks[i].itemId > 0 && !itemDb.meetsRequirements(s, inventory.stacks[i].itemId)) {
                        // The item is copied into the inventory through stash, then the equipment
                        // stack is cleared, and repeat forces another pass.
                        stash(inventory.stacks[i]);
                        inventory.stacks[i].reset();
                        repeat = true;
                    }
                }
            } while (repeat);

            // Must run before itemPowers is cleared. sumItemStats refills itemPowers and
            // tags from the equipped items.
            for (int i = 0; i < s.itemPowers.size(); i++) {
                // A repeatable power is removed from the active effects only while the hero has
                // charges above 0.
                if (currentScreen.mapState.getPower(s.itemPowers.get(i)).repeatable
                        && s.charges > 0) {
                    s.effects.remove(s.itemPowers.get(i));
                }
            }
            // Powers and tags are cleared and effects recalculated before sumItemStats and
            // applyItemSets fill them again from the final equipment.
            s.itemPowers.clear();
            s.tags.clear();
            s.effects.recalc();

            sumItemStats();

            applyItemSets(s);

            // Each equipped item's conflicts list names equipment slots. Items in those slots are
            // moved out, and the slot is disabled so canUseSlot and drag reject drops on it.
            for (int i = 0; i < 10; i++) {
                // All ten slots are re-enabled first, so a slot stays disabled only while an
                // equipped item still names it in conflicts.
                slots[i].setDisabled(false);
            }
            for (int i = 0; i < 10; i++) {
                final int itemId = inventory.stacks[i].itemId;
                final ItemDef itemDef = itemDb.itemTypes.get(itemId);
                if (itemDef != null && itemDef.conflicts != null) {
                    for (int j = 0; j < itemDef.conflicts.length; j++) {
                        for (int k = 0; k < 10; k++) {
                            if (slotNames[k].equals(itemDef.conflicts[j])) {
                                // its stats were summed above: they go at the next recalculation
                                changed |= !inventory.stacks[k].isEmpty();
                                stash(inventory.stacks[k]);
                                inventory.stacks[k].reset();
                                slots[k].setDisabled(true);
                            }
                        }
                    }
                }
            }
            // Flags the hero's stats for recomputation after all equipment changes above.
            s.statsDirty = true;

            // fullRefresh true makes every slot redraw its icon, not just its count.
            for (int i = 0; i < 50; i++) {
                // Full refresh of all 50 slots: count, tooltip and icon.
                onStateChanged(i, true);
            }

            /* setup icons and tooltips */
            for (int i = 0; i < slots.length; i++) {
                // Only occupied stacks get a count, a tooltip and an icon; the tooltip is also
                // skipped when the count is 0.
                if (inventory.stacks[i].itemId > 0) {
                    final int newCount = inventory.stacks[i].count;
                    slots[i].setCount(newCount);
                    if (newCount > 0) {
                        slots[i].setTooltipText(itemDb.tooltipFor(inventory.stacks[i], s, 2));
                    }
                    slots[i].setIcon(itemDb.itemTypes.get(inventory.stacks[i].itemId).icon);
                }
            }
        }
    }

    /**
     * Resets per-attribute bonus and penalty, armor and power, then sums them from equipment slots
     * 0–9. attrBonus and attrPenalty need at least GameConfig.attributes.size() entries.
     */
    private void sumItemStats() {
        final HeroStats s = player.state;
        // Bonus and penalty per attribute, armor and power all start from zero, so repeated calls
        // do not accumulate.
        for (int i = 0; i < GameConfig.attributes.size(); i++) {
            s.equipPenalty[i] = 0;
            s.equipBonus[i] = 0;
        }
        s.powerValue = 0;
        s.armorValue = 0;
        // Only equipment slots 0–9 contribute; the backpack never does.
        for (int i = 0; i < 10; i++) {
            final int itemId = inventory.stacks[i].itemId;
            if (itemId > 0) {
                final ItemDef itemDef = itemDb.itemTypes.get(itemId);
                if (itemDef != null) {
                    for (int j = 0; j < GameConfig.attributes.size(); j++) {
                        // Adds the item's per-attribute bonus and penalty element by element.
                        s.equipBonus[j] += itemDef.attrBonus[j];
                        s.equipPenalty[j] += itemDef.attrPenalty[j];
                    }

                    if (itemDef.tags != null) {
                        s.tags.addAll(Arrays.asList(itemDef.tags));
                    }

                    s.armorValue += itemDef.armorValue;
                    s.powerValue += itemDef.powerValue;

                    /* item effects */
                    if (itemDef.effects != null) {
                        for (int j = 0; j < itemDef.effects.size; j++) {
                            // Every effect on the item becomes a stat modifier through
                            // applyEffect.
                            applyEffect(itemDef.effects.get(j), s);
                        }
                    }

                    /* queue the item's use event */
                    if (itemDef.powerId > 0) {
                        // The power id is always recorded, but its trigger fires only when the
                        // hero's effects report ready.
                        s.itemPowers.add(itemDef.powerId);
                        if (s.effects.ready) {
                            currentScreen.mapState.trigger(s, itemDef.powerId);
                        }
                    }
                }
            }
        }
        // Flags the hotkey bar for a refresh, since item powers may have changed.
        currentScreen.hud.hotkeys.dirty = true;
    }

    /**
     * Counts equipped pieces per set id, then applies every set effect whose piecesNeeded is at
     * most that count. With 3 pieces and effects at 2 and 4, only the 2-piece effect applies.
     */
    private void applyItemSets(HeroStats s) {
        final Array<Integer> setIds = new Array<>();
        final Array<Integer> counts = new Array<>();

        // Gather item set sizes
        for (int i = 0; i < 10; i++) {
            final int itemId = inventory.stacks[i].itemId;
            if (itemDb.itemTypes.get(itemId) != null) {
                // indexOf with identity true compares boxed Integers by reference.
                final int index = setIds.indexOf(itemDb.itemTypes.get(itemId).setId, true);
                if (itemDb.itemTypes.get(itemId).setId > 0 && index != -1) {
                    counts.set(index, counts.get(index) + 1);
                } else if (itemDb.itemTypes.get(itemId).setId > 0) {
                    setIds.add(itemDb.itemTypes.get(itemId).setId);
                    counts.add(1);
                }
            }
        }

        // Apply set effects
        for (int i = 0; i < setIds.size; i++) {
            final SetDef def = itemDb.sets.get(setIds.get(i));
            for (int j = 0; j < def.effects.size; j++) {
                if (def.effects.get(j).piecesNeeded <= counts.get(i)) {
                    applyEffect(def.effects.get(j), s);
                }
            }
        }
    }

    /**
     * The first matching kind sets the modifier key: speed, then statKey, primaryAttr (full name),
     * secondaryAttr (short name), resistance (name plus "_resist"), then a custom stat in range.
     * If none matches, key and label keep the StatModifier defaults.
     */
    private static void applyEffect(ItemEffect effect, HeroStats s) {
        final StatModifier mod = new StatModifier();
        if (effect.isSpeed) {
            mod.label = "speed";
            mod.key = mod.label;
        } else if (effect.statKey != -1) {
            mod.key = StatDefs.keys[effect.statKey];
            mod.label = mod.key;
        } else if (effect.primaryAttr != -1) {
            mod.key = GameConfig.attributes.get(effect.primaryAttr).name;
            mod.label = mod.key;
        } else if (effect.secondaryAttr != -1) {
            mod.key = GameConfig.attributes.get(effect.secondaryAttr).shortName;
            mod.label = mod.key;
        } else if (effect.resistIndex != -1) {
            mod.key = GameConfig.resistances.get(effect.resistIndex).name + "_resist";
            mod.label = mod.key;
        } else if (effect.customStat >= 0 && effect.customStat < GameConfig.statList.size()) {
            mod.key = GameConfig.statList.get(effect.customStat).key;
            mod.label = mod.key;
        }
        // The effect's amount is passed in as a modifier on the hero's effect list.
        s.effects.add(mod,
                0,
                effect.amount, true,
                -1, 0, 0);
    }

    /**
     * True only when the item's slotName matches the slot's name, the hero meets the item's
     * requirements and is alive, and the slot is not disabled by a conflicting item.
     */
    final boolean canUseSlot(int dstSlot, int itemId) {
        return (slotNames[dstSlot].equals(itemDb.itemTypes.get(itemId).slotName))
                && itemDb.meetsRequirements(player.state, itemId)
                && player.state.alive
                && !slots[dstSlot].isDisabled();
    }

    @Override
    public final void onStateChanged(int slot, boolean fullRefresh) {
        // While hidden, the panel is activated instead of updating widgets. While shown, the count
        // always updates; the tooltip updates only for a non-empty count, and the icon only when
        // fullRefresh is true.
        if (!root.isVisible()) {
            // While hidden, the panel activates itself with the same argument the constructor
            // passes to super.
            activate(2);
        } else {
            final int newCount = inventory.stacks[slot].count;
            slots[slot].setCount(newCount);
            if (newCount > 0) {
                slots[slot].setTooltipText(itemDb.tooltipFor(inventory.stacks[slot], player.state, 2));
                if (fullRefresh) {
                    slots[slot].setIcon(itemDb.itemTypes.get(inventory.stacks[slot].itemId).icon);
                }
            }
        }
    }
}
