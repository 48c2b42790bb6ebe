package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public final class StashWindow extends MenuPanel
{
    public SlotArray stash;
    private SlotButton[] slots;
    private boolean showCount;

    public StashWindow(final InventoryPanel inventory, final GameStage stage) {
        super(16);
        this.slots = new SlotButton[80];
        this.root = new Table();
        this.stash = new SlotArray(this, 80);
        this.root = new Table();
        this.root.setVisible(false);
        this.root.add(createTitleBar("Shared Stash")).growX().height(GameConfig.rowHeight);
        this.root.row();
        final Label counter = new Label(this.localizer.get("%d %s", this.stash.countOf(GameConfig.currencyItemId), GameConfig.currencyName), this.skin);
        final Table tabHolder = new Table();
        tabHolder.defaults().grow().uniform();
        tabHolder.setBackground(this.skin.getDrawable("tab_border"));
        // An 8-by-10 grid of rowHeight cells holds the 80 slots.
        this.root.add(tabHolder).fill().size(GameConfig.rowHeight * 8, GameConfig.rowHeight * 10);
        for (int s = 0; s < 80; ++s) {
            final SlotButton slot = new SlotButton(s, this.skin, textStyle);
            this.slots[s] = slot;
            // A new row starts every 8 slots, so slots 0 to 7 form row 0 and 8 to 15 form row 1.
            if (s != 0 && s % 8 == 0) {
                tabHolder.row();
            }
            tabHolder.add(slot);
            final int slotIndex = s;
            StashWindow.dragDrop.addSource(new DragDrop.Source(slot) {
                @Override
                public DragDrop.Payload createPayload() {
                    DragDrop.Payload payload = null;
                    // Slots with id 0 or less return no payload, so no drag starts.
                    if (StashWindow.this.stash.items[slotIndex].id > 0) {
                        // Remembered so dragStop refreshes the currency counter only for currency
                        // drags.
                        StashWindow.this.showCount = (StashWindow.this.stash.items[slotIndex].id == GameConfig.currencyItemId);
                        payload = new DragDrop.Payload();
                        payload.slot = StashWindow.this.stash.items[slotIndex];
                        final Image image = new Image(StashWindow.this.skin.getDrawable(slot.key));
                        image.setSize(GameConfig.iconSize, GameConfig.iconSize);
                        payload.dragActor = image;
                        // flag holds the quantity being dragged. With split on and more than one
                        // item, one item is dragged and the icon stays. Otherwise the whole stack
                        // is dragged and the slot icon is cleared.
                        if (inventory.splitButton.isChecked()) {
                            if (StashWindow.this.stash.items[slotIndex].count != 1) {
                                StashWindow.this.stash.items[slotIndex].flag = 1;
                            } else {
                                slot.clearIcon();
                                StashWindow.this.stash.items[slotIndex].flag = StashWindow.this.stash.items[slotIndex].count;
                            }
                        } else {
                            slot.clearIcon();
                            StashWindow.this.stash.items[slotIndex].flag = StashWindow.this.stash.items[slotIndex].count;
                        }
                        // 16 marks a drag as coming from this stash. drop() accepts it
                        // unconditionally.
                        MenuPanel.inputFlags = 16;
                    }
                    return payload;
                }

                @Override
                public void dragStop(final InputEvent event, final float x, final float y, final int pointer, final DragDrop.Payload payload, final DragDrop.Target target) {
                    // A null target means the drag ended on no target. A new stack of the flagged
                    // quantity is added to inventory.stash, and this stack is cleared.
                    if (target == null) {
                        final ItemStack stack = (ItemStack)payload.slot;
                        inventory.stash.addItem(new ItemStack(stack.id, stack.flag));
                        stack.clear();
                        StashWindow.this.slots[slotIndex].setCount(stack.count);
                    }
                    if (StashWindow.this.showCount) {
                        counter.setText(StashWindow.this.localizer.get("%d %s", StashWindow.this.stash.countOf(GameConfig.currencyItemId), GameConfig.currencyName));
                    }
                    slot.reset();
                    super.dragStop(event, x, y, pointer, payload, target);
                }
            });
            StashWindow.dragDrop.addTarget(new DragDrop.Target(slot) {
                @Override
                public void drop(final DragDrop.Source source, final DragDrop.Payload payload) {
                    final ItemStack stack = (ItemStack)payload.slot;
                    final Item item = BaseStage.currentScreen.data.items.get(stack.id);
                    // Items in the "quest" category are never stored; the drop is ignored.
                    if (!item.category.equals("quest")) {
                        final int toId = StashWindow.this.stash.items[slotIndex].id;
                        boolean accepts;
                        // A stash drag or source slot 10 and above is always accepted. An occupied
                        // target needs inventory.canUseSlot. Any other accepted drop marks the
                        // inventory as changed.
                        if (MenuPanel.inputFlags == 16) {
                            accepts = true;
                        } else if (stack.slot >= 10) {
                            accepts = true;
                        } else if (!StashWindow.this.stash.items[slotIndex].isEmpty() && !inventory.canUseSlot(stack.slot, toId)) {
                            accepts = false;
                        } else {
                            inventory.changed = true;
                            accepts = true;
                        }
                        if (accepts) {
                            if (toId == stack.id) {
                                // Same item ids merge only when the item can stack. Overflow from
                                // splitStack goes back to inventory.stash.
                                if (BaseStage.currentScreen.data.items.get(toId).maxStack > 1) {
                                    final ItemStack leftOver = StashWindow.this.stash.splitStack(stack, slotIndex, 0);
                                    if (leftOver != null) {
                                        inventory.stash.addItem(leftOver);
                                    }
                                    final SlotButton target = (SlotButton)source.actor;
                                    target.setCount(stack.count);
                                }
                            } else if (StashWindow.this.stash.items[slotIndex].isEmpty()) {
                                StashWindow.this.stash.placeStack(slotIndex, stack);
                                final SlotButton target = (SlotButton)source.actor;
                                target.setCount(stack.count);
                            } else {
                                // Read before the inventory slot is rewritten, so the swap puts
                                // the dragged item into this slot.
                                final int oldId = stack.id;
                                final int oldCount = stack.count;
                                inventory.inventory.items[stack.slot].set(toId, StashWindow.this.stash.items[slotIndex].count);
                                final SlotButton target2 = (SlotButton)source.actor;
                                target2.setIcon(stack.count, StashWindow.this.slots[slotIndex].key);
                                StashWindow.this.stash.items[slotIndex].set(oldId, oldCount);
                                StashWindow.this.onStateChanged(slotIndex, true);
                            }
                            // The counter is refreshed only when this slot now holds currency.
                            if (StashWindow.this.stash.items[slotIndex].id == GameConfig.currencyItemId) {
                                counter.setText(StashWindow.this.localizer.get("%d %s", StashWindow.this.stash.countOf(GameConfig.currencyItemId), GameConfig.currencyName));
                            }
                        }
                    }
                }
                
                @Override
                public boolean accepts(final DragDrop.Payload payload) {
                    // Accepts while input flag bit 16 or bit 2 is set.
                    return (MenuPanel.inputFlags & 0x12) != 0x0;
                }
                
                @Override
                public void reset(final DragDrop.Source source, final DragDrop.Payload payload) {
                    super.reset(source, payload);
                }
            });
        }
        this.root.row();
        counter.setColor(Color.t);
        this.root.add(counter).left().expandX().padLeft(GameConfig.margin);
        this.root.row();
        this.root.add(createCloseBar()).growX().height(GameConfig.rowHeight);
        this.root.setBackground(this.skin.getDrawable("black_a40"));
        this.root.pack();
        this.root.setPosition(GameConfig.mirrored ? GameConfig.mirroredPanelX : GameConfig.iconSize, stage.bounds.height - GameConfig.rowHeight, 10);
        stage.addPanel(this.root);
    }

    @Override
    public void onStateChanged(final int slot, final boolean arg) {
        final int count = this.stash.items[slot].count;
        this.slots[slot].setCount(count);
        if (count > 0) {
            this.slots[slot].setIcon(BaseStage.currentScreen.data.compute(this.stash.items[slot], settings.iconStyle, 2));
        }
        if (arg) {
            this.slots[slot].setTooltipText(BaseStage.currentScreen.data.items.get(this.stash.items[slot].id).tooltip);
        }
    }
}
