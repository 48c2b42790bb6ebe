/*
 * Builds a hidden shared-stash window: an 8 by 10 grid of 80 slot buttons backed by an 80-entry
 * SlotArray, a gold label showing the stash's count of the currency item, and title and close
 * bars. Every slot is both a drag source and a drop target on the shared MenuPanel.dragDrop, so
 * stacks move between the stash, the inventory passed in and its overflow list. A drag out of the
 * stash sets MenuPanel.inputFlags to 16, which makes stash targets accept the drop without
 * inventory checks. A drop merges, places or swaps stacks, and onStateChanged redraws a slot's
 * count, tooltip and icon.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Align;

public final class StashWindow extends MenuPanel
{
    public SlotArray stash;
    private SlotButton[] slots;
    /**
     * Set at drag start when the dragged stack is the currency item, so dragStop knows to rewrite
     * the counter label.
     */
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
        // Created before the slot loop because the drag listeners capture it to rewrite the
        // currency total after moves.
        final Label counter = new Label(this.localizer.translate("%d %s", this.stash.countOf(GameConfig.currencyItemId), GameConfig.currencyName), this.skin);
        final Table tabHolder = new Table();
        tabHolder.defaults().grow().uniform();
        tabHolder.setBackground(this.skin.getDrawable("tab_border"));
        // The grid box is 8 by 10 rowHeight cells, matching the 80 slots broken into rows of 8
        // below.
        this.root.add(tabHolder).fill().size(GameConfig.rowHeight * 8, GameConfig.rowHeight * 10);
        for (int s = 0; s < 80; ++s) {
            final SlotButton slot = new SlotButton(s, this.skin, panelBit);
            this.slots[s] = slot;
            // Starts a new row before slots 8, 16 and so on up to 72, giving 10 rows of 8. Slot 0
            // is skipped so the first row is not empty.
            if (s != 0 && s % 8 == 0) {
                tabHolder.row();
            }
            tabHolder.add(slot);
            // Copied to a final local so each anonymous listener keeps its own slot index.
            final int slotIndex = s;
            StashWindow.dragDrop.addSource(new DragAndDrop.Source(slot) {
                @Override
                public DragAndDrop.Payload dragStart(final InputEvent event, final float x, final float y, final int pointer) {
                    DragAndDrop.Payload payload = null;
                    // A slot with item id 0 or below returns a null payload, so DragAndDrop starts
                    // no drag.
                    if (StashWindow.this.stash.stacks[slotIndex].itemId > 0) {
                        StashWindow.this.showCount = (StashWindow.this.stash.stacks[slotIndex].itemId == GameConfig.currencyItemId);
                        payload = new DragAndDrop.Payload();
                        payload.setObject(StashWindow.this.stash.stacks[slotIndex]);
                        final Image image = new Image(StashWindow.this.skin.getDrawable(slot.key));
                        image.setSize(GameConfig.iconSize, GameConfig.iconSize);
                        payload.setDragActor(image);
                        // quantity holds the count being dragged. With split on and more than one
                        // item, one item is dragged and the icon stays. Otherwise the whole stack
                        // is dragged and the slot icon is cleared.
                        if (inventory.dragButton.isChecked()) {
                            if (StashWindow.this.stash.stacks[slotIndex].count != 1) {
                                StashWindow.this.stash.stacks[slotIndex].quantity = 1;
                            } else {
                                slot.hideCount();
                                StashWindow.this.stash.stacks[slotIndex].quantity = StashWindow.this.stash.stacks[slotIndex].count;
                            }
                        } else {
                            slot.hideCount();
                            StashWindow.this.stash.stacks[slotIndex].quantity = StashWindow.this.stash.stacks[slotIndex].count;
                        }
                        // Marks the drag as coming from the stash. Stash targets then accept it at
                        // once, and their drag check passes.
                        MenuPanel.inputFlags = 16;
                    }
                    return payload;
                }

                @Override
                public void dragStop(final InputEvent event, final float x, final float y, final int pointer, final DragAndDrop.Payload payload, final DragAndDrop.Target target) {
                    // A null target means the drag ended on no target. A new stack of the dragged
                    // quantity is added to inventory.overflow, and this stack is cleared.
                    if (target == null) {
                        final ItemStack stack = (ItemStack)payload.getObject();
                        inventory.overflow.add(new ItemStack(stack.itemId, stack.quantity));
                        stack.clear();
                        // After clear, the slot shows the cleared stack's count.
                        StashWindow.this.slots[slotIndex].setCount(stack.count);
                    }
                    if (StashWindow.this.showCount) {
                        counter.setText(StashWindow.this.localizer.translate("%d %s", StashWindow.this.stash.countOf(GameConfig.currencyItemId), GameConfig.currencyName));
                    }
                    // Restores the count hidden at drag start, whether or not the drop took place.
                    slot.showCount();
                    super.dragStop(event, x, y, pointer, payload, target);
                }
            });
            StashWindow.dragDrop.addTarget(new DragAndDrop.Target(slot) {
                @Override
                public void drop(final DragAndDrop.Source source, final DragAndDrop.Payload payload, final float x, final float y, final int pointer) {
                    final ItemStack stack = (ItemStack)payload.getObject();
                    final ItemDef item = BaseStage.currentScreen.items.itemTypes.get(stack.itemId);
                    // A stack whose item slotName is quest is never taken in. The drop then
                    // changes neither stack.
                    if (!item.slotName.equals("quest")) {
                        final int toId = StashWindow.this.stash.stacks[slotIndex].itemId;
                        boolean accepts;
                        // Drags from the stash, and stacks with slot 10 or more, are always
                        // accepted. For other stacks, acceptance fails only when this slot holds
                        // an item that inventory.canUseSlot rejects for the stack's slot.
                        // Otherwise inventory.changed is set and the stack is accepted.
                        if (MenuPanel.inputFlags == 16) {
                            accepts = true;
                        } else if (stack.slot >= 10) {
                            accepts = true;
                        } else if (!StashWindow.this.stash.stacks[slotIndex].isEmpty() && !inventory.canUseSlot(stack.slot, toId)) {
                            accepts = false;
                        } else {
                            inventory.changed = true;
                            accepts = true;
                        }
                        if (accepts) {
                            // Equal ids whose maxStack is 1 or less fall through with no change,
                            // so an unstackable copy is not merged onto this slot.
                            if (toId == stack.itemId) {
                                // Same item ids merge only when the item can stack. Overflow from
                                // insert goes back to inventory.overflow.
                                if (BaseStage.currentScreen.items.itemTypes.get(toId).maxStack > 1) {
                                    final ItemStack leftOver = StashWindow.this.stash.insert(stack, slotIndex, 0);
                                    if (leftOver != null) {
                                        inventory.overflow.add(leftOver);
                                    }
                                    ((SlotButton)source.getActor()).setCount(stack.count);
                                }
                            } else if (StashWindow.this.stash.stacks[slotIndex].isEmpty()) {
                                StashWindow.this.stash.put(slotIndex, stack);
                                ((SlotButton)source.getActor()).setCount(stack.count);
                            } else {
                                // For a swap, the dragged stack's id and count are saved because
                                // stack.set overwrites them. The source button reads this slot's
                                // icon key before onStateChanged replaces that icon, so it gets
                                // the old one.
                                final int oldId = stack.itemId;
                                final int oldCount = stack.count;
                                stack.set(toId, StashWindow.this.stash.stacks[slotIndex].count);
                                ((SlotButton)source.getActor()).setCountAndIcon(stack.count, StashWindow.this.slots[slotIndex].key);
                                StashWindow.this.stash.stacks[slotIndex].set(oldId, oldCount);
                                StashWindow.this.onStateChanged(slotIndex, true);
                            }
                            // The counter is checked only against this slot's new item, for
                            // example after currency is merged or placed here.
                            if (StashWindow.this.stash.stacks[slotIndex].itemId == GameConfig.currencyItemId) {
                                counter.setText(StashWindow.this.localizer.translate("%d %s", StashWindow.this.stash.countOf(GameConfig.currencyItemId), GameConfig.currencyName));
                            }
                        }
                    }
                }
                
                @Override
                public boolean drag(final DragAndDrop.Source source, final DragAndDrop.Payload payload, final float x, final float y, final int pointer) {
                    // The drop is allowed while inputFlags has bit 0x10, set by stash drags, or
                    // bit 0x02.
                    return (MenuPanel.inputFlags & 0x12) != 0x0;
                }
                
                @Override
                public void reset(final DragAndDrop.Source source, final DragAndDrop.Payload payload) {
                    super.reset(source, payload);
                }
            });
        }
        this.root.row();
        counter.setColor(Color.GOLD);
        this.root.add(counter).left().expandX().padLeft(GameConfig.margin);
        this.root.row();
        this.root.add(createCloseBar()).growX().height(GameConfig.rowHeight);
        this.root.setBackground(this.skin.getDrawable("black_a40"));
        this.root.pack();
        // Align.topLeft puts the window's top-left corner one rowHeight below the stage top.
        this.root.setPosition(GameConfig.menuRight ? GameConfig.mirroredPanelX : GameConfig.iconSize, stage.bounds.height - GameConfig.rowHeight, Align.topLeft);
        stage.addPanel(this.root);
    }

    @Override
    public void onStateChanged(final int slot, final boolean fullRefresh) {
        // Redraws one slot from its stack. The count is always set, the tooltip only for a
        // non-empty stack, and the icon only when fullRefresh is set, as the swap in drop does.
        final int count = this.stash.stacks[slot].count;
        this.slots[slot].setCount(count);
        if (count > 0) {
            this.slots[slot].setTooltipText(BaseStage.currentScreen.items.tooltipFor(this.stash.stacks[slot], player.state, 2));
        }
        if (fullRefresh) {
            this.slots[slot].setIcon(BaseStage.currentScreen.items.itemTypes.get(this.stash.stacks[slot].itemId).icon);
        }
    }
}
