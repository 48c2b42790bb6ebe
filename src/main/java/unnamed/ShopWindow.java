package unnamed;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import unnamed.DragDrop.Payload;
import unnamed.DragDrop.Source;
import unnamed.DragDrop.Target;

/**
 * Vendor panel with two tabs of 80 slots: shop (0) and buyback (1). Items dropped on the window
 * are sold for currency and moved into buyback.
 */
public final class ShopWindow extends MenuPanel {

    public PowerDef conversation;
    /**
     * 80 slots at 8 per row gives 10 rows, which matches the CELL_SIZE * 8 by CELL_SIZE * 10 size
     * set in showTab.
     */
    private final int slotCount = 80;
    private Table contentTable = new Table();
    private Table[] tabTables = new Table[2];

    // Shop and buyback slots
    public SlotArray[] inventories = new SlotArray[2];
    SlotButton[][] slotButtons = new SlotButton[2][slotCount];

    // Items available for buyback
    public SlotArray buybackInventory;
    ButtonGroup<Button> tabGroup;

    public ShopWindow(GameStage stage, final HudManager hudManager) {
        super(8);
        root = new Table();
        root.setVisible(false);
        buybackInventory = new SlotArray();

        // Create window tabs
        final TextButton shopButton =
                new TextButton(localizer.translate("Shop"), skin, "tab2");
        shopButton.addListener(
                new ClickAction() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        showTab(0);
                        super.clicked(event, x, y);
                    }
                });

        final TextButton buybackButton =
                new TextButton(localizer.translate("Buyback"), skin, "tab2");
        buybackButton.addListener(
                new ClickAction() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        showTab(1);
                        super.clicked(event, x, y);
                    }
                });

        root.add(createTitleBar("Vendor"))
                .colspan(2)
                .growX()
                .height(Constants.CELL_SIZE);
        root.row();
        root.add(shopButton).growX().padRight(Constants.TAB_PADDING).uniformX();
        root.add(buybackButton).growX().padRight(Constants.TAB_PADDING).uniformX();

        // Set up tab button group
        tabGroup = new ButtonGroup<Button>();
        tabGroup.add(shopButton, buybackButton);
        // With at most one tab checked, checking one unchecks the other. This lets getCheckedIndex
        // in onStateChanged name the visible tab.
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
            // A new row starts before every eighth slot after the first, so slots 8 and 16 begin
            // rows 2 and 3.
            if (i != 0 && i % 8 == 0) {
                tabTables[0].row();
            }
            tabTables[0].add(button);

            final int slot = i;
            dragDrop.addSource(
                    new Source(button) {
                        @Override
                        public Payload createPayload() {
                            final Payload pl;
                            // A slot with id 0 or below is empty and yields no payload.
                            if (inventories[0].slots[slot].id > 0) {
                                pl = new Payload();
                                pl.object = inventories[0].slots[slot];
                                final Image ico =
                                        new Image(skin.getDrawable(button.key));
                                ico.setSize(Constants.ICON_SIZE, Constants.ICON_SIZE);
                                pl.actor = ico;

                                /* With the drag button checked, a single item is taken from a stack; otherwise the whole stack. */
                                if (!hudManager.skills.dragButton.isChecked()
                                        || inventories[0].slots[slot].maxCount == 1) {
                                    button.hideCount();
                                    inventories[0].slots[slot].count =
                                            inventories[0].slots[slot].maxCount;
                                } else {
                                    inventories[0].slots[slot].count = 1;
                                }
                                // Marks the drag as coming from this shop. This window's target
                                // accepts only bit 2, and 8 & 2 is 0, so a shop slot dropped back
                                // on the window is rejected.
                                MenuPanel.flags = 8;
                            } else {
                                pl = null;
                            }
                            return pl;
                        }

                        @Override
                        public void onDragStop(
                                InputEvent event,
                                float x,
                                float y,
                                int ptr,
                                Payload pl,
                                Target target) {
                            // Restores the count label hidden in createPayload, whether or not the
                            // drop was accepted.
                            button.showCount();
                            super.onDragStop(event, x, y, ptr, pl, target);
                        }
                    });
        }

        // Buyback
        tabTables[1] = new Table();
        tabTables[1].defaults().grow().uniform();

        // Same setup as the shop loop, bound to inventories[1]. A change to one loop must be
        // mirrored in the other.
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
                        public Payload createPayload() {
                            final Payload pl;
                            if (inventories[1].slots[slot].id > 0) {
                                pl = new Payload();
                                pl.object = inventories[1].slots[slot];
                                final Image ico =
                                        new Image(skin.getDrawable(button.key));
                                ico.setSize(Constants.ICON_SIZE, Constants.ICON_SIZE);
                                pl.actor = ico;

                                /* With the drag button checked, a single item is taken from a stack; otherwise the whole stack. */
                                if (!hudManager.skills.dragButton.isChecked()
                                        || inventories[1].slots[slot].maxCount == 1) {
                                    button.hideCount();
                                    inventories[1].slots[slot].count =
                                            inventories[1].slots[slot].maxCount;
                                } else {
                                    inventories[1].slots[slot].count = 1;
                                }
                                MenuPanel.flags = 8;
                            } else {
                                pl = null;
                            }
                            return pl;
                        }

                        @Override
                        public void onDragStop(
                                InputEvent event,
                                float x,
                                float y,
                                int ptr,
                                Payload pl,
                                Target target) {
                            button.showCount();
                            super.onDragStop(event, x, y, ptr, pl, target);
                        }
                    });
        }

        // Make window a drop target
        dragDrop.addTarget(
                new Target(root) {
                    @Override
                    public boolean accepts(Payload pl) {
                        return (MenuPanel.flags & 2) != 0;
                    }

                    @Override
                    public void onDrop(Source source, Payload pl) {
                        if ((MenuPanel.flags & 2) != 0) {
                            final ItemStack cargo = (ItemStack) pl.object;
                            int itemId = cargo.id;
                            int count = cargo.count;
                            boolean sold;
                            // Credit the sale unless the item can't be sold
                            if (itemId == Constants.UNSELLABLE_ITEM_ID) {
                                sold = false;
                            } else if (hudManager.skills.itemDb.defs.get(itemId).getPrice() == 0) {
                                sold = false;
                            } else {
                                hudManager.skills.addCurrency(
                                        hudManager.skills.itemDb.defs.get(itemId).getSellPrice() * count);
                                sold = true;
                            }
                            if (sold) {
                                showTab(1);
                                // When buyback cannot take the cargo, the entry in slot 0 is
                                // dropped and the rest are shifted forward to free a slot.
                                if (inventories[1].isFull(
                                        cargo.id, cargo.count, 0)) {
                                    inventories[1].slots[0].clear();
                                    compactInventory(1);
                                }
                                inventories[1].add(cargo, -1, 0);
                                hudManager.skills.onStateChanged(
                                        cargo.slot, false);
                                // Both tabs are mirrored slot by slot into the conversation's
                                // stock and buybackInventory. These assignments share the same
                                // ItemStack objects rather than copying them.
                                for (int i = 0; i < slotCount; i++) {
                                    if (conversation != null) {
                                        conversation.stock.slots[i] =
                                                inventories[0].slots[i];
                                    }
                                    buybackInventory.slots[i] =
                                            inventories[1].slots[i];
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
                .height(Constants.CELL_SIZE);
        root.setBackground(skin.getDrawable("black_a40"));
        root.pack();
        // Anchored top-left, with the top edge one cell below the screen top. The left margin is
        // WIDE_MARGIN on wide layouts and ICON_SIZE otherwise.
        root.setPosition(
                Constants.WIDE_LAYOUT ? Constants.WIDE_MARGIN : Constants.ICON_SIZE,
                stage.screen.height - Constants.CELL_SIZE,
                Align.topLeft);

        // Add to the stage
        stage.addPanel(root);
    }

    /**
     * Pulls the next non-empty slot into each empty one and resets the button it left, keeping
     * item order. For example [A, -, B, -, C] becomes [A, B, C, -, -].
     */
    final void compactInventory(int idx) {
        for (int i = 0; i < slotCount; i++) {
            if (inventories[idx].slots[i].isEmpty()) {
                for (int j = i; j < slotCount; j++) {
                    if (!inventories[idx].slots[j].isEmpty()) {
                        inventories[idx].slots[i].copyFrom(
                                inventories[idx].slots[j]);
                        inventories[idx].slots[j].clear();
                        slotButtons[idx][j].reset();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void update() {}

    /**
     * Checking the button keeps the group in step when called from code. The content table is
     * cleared first, so only one tab grid is attached at a time. index must be 0 or 1.
     */
    final void showTab(int index) {

        ((Button) tabGroup.getButtons().get(index)).setChecked(true);
        contentTable.clear();
        contentTable
                .add(tabTables[index])
                .fill()
                .size(Constants.CELL_SIZE * 8,
                      Constants.CELL_SIZE * 10);
    }

    @Override
    public void show() {
        if (!isShown()) {
            super.show();
            // conversation must be set before show. runFrom and the reset to the shop tab happen
            // only on the hidden-to-shown transition.
            conversation.runFrom(0, -1);
            ((Button) tabGroup.getButtons().get(0)).setChecked(true);
        }
    }

    @Override
    public void hide() {
        super.hide();
        // After hide, later sales skip mirroring into a conversation's stock.
        conversation = null;
    }

    @Override
    public void onStateChanged(int slot, boolean fullRefresh) {
        // Acts on the currently checked tab only; slot is in 0 to 79. The icon is updated only for
        // a positive count, so an emptied slot keeps its old icon.
        int count = inventories[tabGroup.getCheckedIndex()].slots[slot].maxCount;
        slotButtons[tabGroup.getCheckedIndex()][slot].setCount(count);

        if (count > 0) {
            slotButtons[tabGroup.getCheckedIndex()][slot].setIcon(
                    GameContext2.items.getIcon(
                            inventories[tabGroup.getCheckedIndex()].slots[slot],
                            hudManager.stats, tabGroup.getCheckedIndex()));
        }

        if (fullRefresh) {
            slotButtons[tabGroup.getCheckedIndex()][slot]
                    .setTooltipText(GameContext2.items.defs.get(
                            inventories[tabGroup.getCheckedIndex()].slots[slot].id).tooltip);
        }
    }
}
