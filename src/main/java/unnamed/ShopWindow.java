/*
 * Vendor panel with two tabs, shop stock and buyback, each an 80-slot grid eight slots wide. Every
 * slot is a drag source that carries its ItemStack, and the whole panel is a drop target that
 * sells items dropped on it while bit 2 of MenuPanel.inputFlags is set. A sale credits gold to the
 * player inventory, moves the item into the buyback tab and copies both tabs' stacks back into the
 * conversation stock and buybackInventory. onStateChanged redraws slot buttons for whichever tab
 * is checked. show needs conversation to be set first, and hide clears it.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Payload;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Source;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Target;

public final class ShopWindow extends MenuPanel {

    /**
     * Must be set before show, which calls runFrom on it; hide sets it back to null.
     */
    public PowerDef conversation;
    /**
     * 80 slots at 8 per row gives 10 rows, which matches the rowHeight * 8 by rowHeight * 10 size
     * set in showTab.
     */
    private final int slotCount = 80;
    private Table contentTable = new Table();
    /**
     * Index 0 holds the shop grid and index 1 the buyback grid; showTab puts one of them into
     * contentTable.
     */
    private Table[] tabTables = new Table[2];

    // Shop and buyback slots
    public SlotArray[] inventories = new SlotArray[2];
    /**
     * Parallel to inventories: slotButtons[tab][slot] displays inventories[tab].stacks[slot].
     */
    SlotButton[][] slotButtons = new SlotButton[2][slotCount];

    // Items available for buyback
    public SlotArray buybackInventory;
    ButtonGroup<Button> tabGroup;

    public ShopWindow(GameStage stage, final HudManager hudManager) {
        super(8);
        root = new Table();
        root.setVisible(false);
        buybackInventory = new SlotArray(this, slotCount);

        // Create window tabs
        final TextButton shopButton =
                new TextButton(localizer.translate("Shop"), skin, "tab2");
        shopButton.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        showTab(0);
                        super.clicked(event, x, y);
                    }
                });

        final TextButton buybackButton =
                new TextButton(localizer.translate("Buyback"), skin, "tab2");
        buybackButton.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        showTab(1);
                        super.clicked(event, x, y);
                    }
                });

        root.add(createTitleBar("Vendor"))
                .colspan(2)
                .growX()
                .height(GameConfig.rowHeight);
        root.row();
        root.add(shopButton).growX().padRight(GameConfig.smallPadding).uniformX();
        root.add(buybackButton).growX().padRight(GameConfig.smallPadding).uniformX();

        // Set up tab button group
        tabGroup = new ButtonGroup<Button>();
        tabGroup.add(shopButton, buybackButton);
        // Only one tab can be checked at a time, and onStateChanged uses the checked index to
        // choose which inventory and buttons to update.
        tabGroup.setMaxCheckCount(1);

        // Create tab contents
        // Shop
        inventories[0] = new SlotArray(this, slotCount);
        inventories[1] = new SlotArray(this, slotCount);

        buybackInventory.clear();

        // Configure tabs
        tabTables[0] = new Table();
        tabTables[0].defaults().grow().uniform();

        // Add content table
        root.row();
        root.add(contentTable).colspan(2);

        for (int i = 0; i < slotCount; i++) {
            final SlotButton button = new SlotButton(i, skin, panelBit);
            slotButtons[0][i] = button;
            // A new row starts at slots 8, 16 and so on, giving ten rows of eight.
            if (i != 0 && i % 8 == 0) {
                tabTables[0].row();
            }
            tabTables[0].add(button);

            final int slot = i;
            dragDrop.addSource(
                    new Source(button) {
                        @Override
                        public Payload dragStart(InputEvent event, float x, float y, int pointer) {
                            final Payload pl;
                            // A stack counts as occupied only when itemId is positive; returning a
                            // null payload for any other slot stops an empty slot from starting a
                            // drag.
                            if (inventories[0].stacks[slot].itemId > 0) {
                                pl = new Payload();
                                pl.setObject(inventories[0].stacks[slot]);
                                final Image ico =
                                        new Image(skin.getDrawable(button.key));
                                ico.setSize(GameConfig.iconSize, GameConfig.iconSize);
                                pl.setDragActor(ico);

                                /* With the drag button checked, a single item is taken from a stack; otherwise the whole stack. */
                                if (!hudManager.inventory.dragButton.isChecked()
                                        || inventories[0].stacks[slot].count == 1) {
                                    // quantity tells the drop target how many to move. For a stack
                                    // of 5, the whole 5 is taken with the drag button unchecked,
                                    // and 1 with it checked. The count label is hidden only when
                                    // the whole stack leaves.
                                    button.hideCount();
                                    inventories[0].stacks[slot].quantity =
                                            inventories[0].stacks[slot].count;
                                } else {
                                    inventories[0].stacks[slot].quantity = 1;
                                }
                                // 8 has no bit 2 set, so this panel's own drop target turns down a
                                // drag that starts here.
                                MenuPanel.inputFlags = 8;
                            } else {
                                pl = null;
                            }
                            return pl;
                        }

                        @Override
                        public void dragStop(
                                InputEvent event,
                                float x,
                                float y,
                                int ptr,
                                Payload pl,
                                Target target) {
                            // Restores the count label hidden in dragStart, whether or not the
                            // drop was accepted.
                            button.showCount();
                            super.dragStop(event, x, y, ptr, pl, target);
                        }
                    });
        }

        // Buyback
        tabTables[1] = new Table();
        tabTables[1].defaults().grow().uniform();

        for (int i = 0; i < slotCount; i++) {
            final SlotButton button = new SlotButton(i, skin, panelBit);
            slotButtons[1][i] = button;
            if (i != 0 && i % 8 == 0) {
                tabTables[1].row();
            }
            tabTables[1].add(button);

            final int slot = i;
            dragDrop.addSource(
                    new Source(button) {
                        @Override
                        public Payload dragStart(InputEvent event, float x, float y, int pointer) {
                            final Payload pl;
                            if (inventories[1].stacks[slot].itemId > 0) {
                                pl = new Payload();
                                pl.setObject(inventories[1].stacks[slot]);
                                final Image ico =
                                        new Image(skin.getDrawable(button.key));
                                ico.setSize(GameConfig.iconSize, GameConfig.iconSize);
                                pl.setDragActor(ico);

                                /* With the drag button checked, a single item is taken from a stack; otherwise the whole stack. */
                                if (!hudManager.inventory.dragButton.isChecked()
                                        || inventories[1].stacks[slot].count == 1) {
                                    button.hideCount();
                                    inventories[1].stacks[slot].quantity =
                                            inventories[1].stacks[slot].count;
                                } else {
                                    inventories[1].stacks[slot].quantity = 1;
                                }
                                MenuPanel.inputFlags = 8;
                            } else {
                                pl = null;
                            }
                            return pl;
                        }

                        @Override
                        public void dragStop(
                                InputEvent event,
                                float x,
                                float y,
                                int ptr,
                                Payload pl,
                                Target target) {
                            button.showCount();
                            super.dragStop(event, x, y, ptr, pl, target);
                        }
                    });
        }

        // Make window a drop target
        dragDrop.addTarget(
                new Target(root) {
                    @Override
                    public boolean drag(Source source, Payload pl, float x, float y, int pointer) {
                        // Accepts a drop only while another drag source has set bit 2 of the
                        // shared inputFlags.
                        return (MenuPanel.inputFlags & 2) != 0;
                    }

                    @Override
                    public void drop(Source source, Payload pl, float x, float y, int pointer) {
                        if ((MenuPanel.inputFlags & 2) != 0) {
                            // quantity was set by the source's dragStart, so it may be less than
                            // the stack's count.
                            final ItemStack cargo = (ItemStack) pl.getObject();
                            int itemId = cargo.itemId;
                            int count = cargo.quantity;
                            boolean sold;
                            // Credit the sale unless the item can't be sold
                            if (itemId == GameConfig.currencyItemId) {
                                sold = false;
                            } else if (hudManager.inventory.itemDb.itemTypes.get(itemId).buyPrice() == 0) {
                                sold = false;
                            } else {
                                hudManager.inventory.giveGold(
                                        hudManager.inventory.itemDb.itemTypes.get(itemId).sellPrice() * count);
                                sold = true;
                            }
                            if (sold) {
                                // The buyback tab is checked first because onStateChanged, which
                                // insert and compactInventory may trigger, updates only the
                                // checked tab.
                                showTab(1);
                                // When the item would not fit, the first buyback slot is emptied
                                // and the rest are moved up to leave room.
                                if (inventories[1].wouldOverflow(
                                        cargo.itemId, cargo.quantity, 0)) {
                                    inventories[1].stacks[0].reset();
                                    compactInventory(1);
                                }
                                // an item sold off an equipment slot no longer counts
                                hudManager.inventory.changed |= cargo.slot < 10;
                                inventories[1].insert(cargo, -1, 0);
                                // Notifies the player inventory about the slot the item came from.
                                hudManager.inventory.onStateChanged(
                                        cargo.slot, false);
                                // Copies each of the 80 references, so the conversation's stock
                                // and buybackInventory share ItemStack objects with the two tabs;
                                // the stock is copied only when a conversation is set.
                                for (int i = 0; i < slotCount; i++) {
                                    if (conversation != null) {
                                        conversation.stock.stacks[i] =
                                                inventories[0].stacks[i];
                                    }
                                    buybackInventory.stacks[i] =
                                            inventories[1].stacks[i];
                                }
                            }
                        }
                    }
                });

        // Show default tab
        showTab(0);

        // Pack and position the window
        contentTable.setBackground(skin.getDrawable("tab_border"));
        root.setBackground(skin.getDrawable("tab_bg"));
        root.row();
        root.add(createCloseBar())
                .colspan(2)
                .growX()
                .height(GameConfig.rowHeight);
        root.setBackground(skin.getDrawable("black_a40"));
        root.pack();
        // Anchored top-left, with the top edge one cell below the screen top. The left margin is
        // mirroredPanelX with menuRight and iconSize otherwise.
        root.setPosition(
                GameConfig.menuRight ? GameConfig.mirroredPanelX : GameConfig.iconSize,
                stage.bounds.height - GameConfig.rowHeight,
                Align.topLeft);

        // Add to the stage
        stage.addPanel(root);
    }

    /**
     * Moves items forward into empty slots without changing their order. For example, A, empty, B,
     * empty, C becomes A, B, C, empty, empty: slot 1 takes B from slot 2, then slot 2 takes C from
     * slot 4.
     */
    final void compactInventory(int idx) {
        for (int i = 0; i < slotCount; i++) {
            if (inventories[idx].stacks[i].isEmpty()) {
                for (int j = i; j < slotCount; j++) {
                    if (!inventories[idx].stacks[j].isEmpty()) {
                        inventories[idx].stacks[i].copyFrom(
                                inventories[idx].stacks[j]);
                        inventories[idx].stacks[j].reset();
                        slotButtons[idx][j].clearSlot();
                        // the slot filled shows its new item (idx is the tab shown)
                        onStateChanged(i, true);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void update() {}

    /**
     * Checking the button unchecks the other tab through the group; the chosen grid is then sized
     * to 8 by 10 rows.
     */
    final void showTab(int index) {

        tabGroup.getButtons().get(index).setChecked(true);
        contentTable.clear();
        contentTable
                .add(tabTables[index])
                .fill()
                .size(GameConfig.rowHeight * 8,
                      GameConfig.rowHeight * 10);
    }

    /**
     * A repeated show on an open panel does nothing, so runFrom is called once per opening;
     * conversation must be non-null here.
     */
    @Override
    public void show() {
        // The shop tab button is checked on each opening.
        if (!isShown()) {
            super.show();
            conversation.runFrom(0, -1);
            tabGroup.getButtons().get(0).setChecked(true);
        }
    }

    /**
     * Clearing conversation means the next show needs a new one to be set.
     */
    @Override
    public void hide() {
        super.hide();
        conversation = null;
    }

    @Override
    public void onStateChanged(int slot, boolean fullRefresh) {
        // Acts on the currently checked tab only; slot is in 0 to 79. The tooltip is updated only
        // for a positive count, and the icon only on a full refresh.
        int count = inventories[tabGroup.getCheckedIndex()].stacks[slot].count;
        slotButtons[tabGroup.getCheckedIndex()][slot].setCount(count);

        if (count > 0) {
            // The tab index is passed to tooltipFor, so the shop and buyback tabs can describe the
            // same stack differently.
            slotButtons[tabGroup.getCheckedIndex()][slot].setTooltipText(
                    currentScreen.items.tooltipFor(
                            inventories[tabGroup.getCheckedIndex()].stacks[slot],
                            player.state, tabGroup.getCheckedIndex()));
        }

        if (fullRefresh) {
            slotButtons[tabGroup.getCheckedIndex()][slot]
                    .setIcon(currentScreen.items.itemTypes.get(
                            inventories[tabGroup.getCheckedIndex()].stacks[slot].itemId).icon);
        }
    }
}
