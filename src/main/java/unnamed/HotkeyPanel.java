/*
 * Builds the HUD's action area: a column of menu buttons that open the character, inventory,
 * powers and journal panels or flag a settings request, and a bottom row of six power slots.
 * Drag-and-drop targets on the slots store dropped power ids in hotkeys, swap the slot icon and
 * set dirty. refreshSlots turns slot presses and mouse presses into entries in the map state's
 * power list, deferring targeted powers through pendingSlot until the next primary press. load and
 * save move the six hotkey ids as ints in slot order, and replaceSlotPower swaps or adds a power
 * id on the slots.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class HotkeyPanel extends MenuPanel {

    // hotkeys
    final int slotCount = 6;
    /**
     * Slots 0-3 are the hotbar, bound to the number keys 1 to 4; slots 4 and 5 are the two larger
     * power slots, and all six sit in the bottom row.
     */
    IconButton[] slots = new IconButton[slotCount];
    // hotkey arrays
    public int[] hotkeys = new int[slotCount];
    /**
     * Written by save in place of hotkeys while the hero is transformed; load always reads into
     * hotkeys.
     */
    int[] altHotkeys = new int[slotCount];
    /**
     * Power id that refreshSlots casts for each slot; refreshSlots reads this array, not hotkeys.
     */
    int[] slotPowers = new int[slotCount];
    public boolean[] slotEnabled = new boolean[slotCount];
    /**
     * -1 marks a slot with no charge count; setSlotCharges stores the real value.
     */
    int[] slotCharges = new int[slotCount];
    // temp stuff
    int pendingSlot;
    /**
     * dirty is raised whenever a drop, load or replaceSlotPower changes a hotkey;
     * settingsRequested is raised only by the settings button.
     */
    boolean dirty, settingsRequested;

    public HotkeyPanel(final HudManager hud, GameStage hudStage) {
        super(0);
        // no charges set
        for (int n = 0; n < slotCount; n++) {
            slotCharges[n] = -1;
        }

        // hotkey/button style
        ImageTextButton.ImageTextButtonStyle buttonStyle = skin.get("default", ImageTextButton.ImageTextButtonStyle.class);
        // -1 means no slot is waiting for a target press in refreshSlots.
        pendingSlot = -1;

        // === hotkeys
        Table rightTable = new Table();
        // Every cell of the menu column defaults to a buttonSize square with mediumPad padding.
        rightTable.defaults().pad(GameConfig.mediumPad).size(GameConfig.buttonSize);
        // character
        ImageButton characterButton = new ImageButton(skin, "character");
        // The extra top padding pushes the whole column down from the top edge.
        rightTable.add(characterButton).padTop(GameConfig.iconSize * 4);
        characterButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                // refreshPrimary runs either way. The character panel is shown only if it was hidden,
                // so a second click does not show it again.
                if (hud.character.isShown()) {
                    hud.refreshPrimary();
                } else {
                    hud.refreshPrimary();
                    hud.character.show();
                }
                super.clicked(event, x, y);
            }
        });
        // inventory
        ImageButton inventoryButton = new ImageButton(skin, "inventory");
        rightTable.row();
        rightTable.add(inventoryButton);
        // Same pattern as the character button, but inventory belongs to the secondary group and
        // refreshes that instead.
        inventoryButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                if (hud.inventory.isShown()) {
                    hud.refreshSecondary();
                } else {
                    hud.refreshSecondary();
                    hud.inventory.show();
                }
                super.clicked(event, x, y);
            }
        });
        // power slot
        ImageButton powersButton = new ImageButton(skin, "power");
        rightTable.row();
        rightTable.add(powersButton);
        powersButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                // While the hero is transformed the click is ignored completely, including the
                // call to super.clicked.
                if (!player.state.transformed) {
                    if (hud.powers.root.isVisible()) {
                        hud.refreshSecondary();
                    } else {
                        hud.refreshSecondary();
                        hud.powers.show();
                    }
                    super.clicked(event, x, y);
                }
            }
        });
        // journal
        ImageButton journalButton = new ImageButton(skin, "log");
        rightTable.row();
        rightTable.add(journalButton);
        journalButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                if (hud.journal.isShown()) {
                    hud.refreshPrimary();
                } else {
                    hud.refreshPrimary();
                    hud.journal.show();
                }
                super.clicked(event, x, y);
            }
        });
        // settings
        ImageButton settingsButton = new ImageButton(skin, "setting");
        rightTable.row();
        rightTable.add(settingsButton);
        settingsButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                // Only raises the flag; nothing in this class opens settings or clears it.
                settingsRequested = true;
                super.clicked(event, x, y);
            }
        });

        // add fast slots
        Table bottomTable = new Table();
        bottomTable.defaults().bottom().pad(GameConfig.smallPadding);
        // Creates only the hotbar slots 0-3 here, each keyed to NUM_1 plus its index and given its
        // own copy of the default button style.
        for (int n = 0; n < 4; n++) {
            slots[n] = new IconButton(Input.Keys.NUM_1 + n, new ImageTextButton.ImageTextButtonStyle(buttonStyle), GameConfig.iconSize * 3);
            if (n != 0) {
                bottomTable.add(slots[n]);
            } else {
                bottomTable.add(slots[0]).expandX().right();
            } // hotkey 0 is right-adjusted to spread out slots 0-3, and 4-5
            // add drag and drop target
            final int slotIndex = n;
            dragDrop.addTarget(new DragAndDrop.Target(slots[n]) {
                @Override
                public final void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                    // Bit 2 of inputFlags marks an item payload, whose item type's powerId becomes
                    // the hotkey; bit 4 marks a power payload carrying the power id itself as an
                    // Integer.
                    if ((inputFlags & 2) != 0) {
                        hotkeys[slotIndex] = (BaseStage.currentScreen.items.itemTypes
                                .get(((ItemStack) payload.getObject()).itemId)).powerId;
                    } else if ((inputFlags & 4) != 0)
                        hotkeys[slotIndex] = (Integer) payload.getObject();
                    ((IconButton) getActor()).setIcon(((Image) payload.getDragActor()).getDrawable());
                    dirty = true;
                }

                @Override
                public final boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                    // Accepts any power, and an item only if its type has a powerId above 0; the
                    // dragged image is tinted white when accepted and red when not. Example: an
                    // item whose type has powerId 0 turns red and is refused.
                    boolean accepted = false;
                    if ((inputFlags & 4) != 0) {
                        payload.getDragActor().setColor(Color.WHITE);
                        accepted = true;
                    } else if ((inputFlags & 2) != 0) {
                        ItemStack itemStack = (ItemStack) payload.getObject();
                        if (BaseStage.currentScreen.items.itemTypes.get(itemStack.itemId).powerId > 0) {
                            payload.getDragActor().setColor(Color.WHITE);
                            accepted = true;
                        } else {
                            payload.getDragActor().setColor(Color.RED);
                        }
                    } else
                        payload.getDragActor().setColor(Color.RED);
                    return accepted;
                }

                @Override
                public final void reset(DragAndDrop.Source source, DragAndDrop.Payload payload) {
                    // Restores the slot's tint to white when the drag leaves or ends.
                    getActor().setColor(Color.WHITE);
                    super.reset(source, payload);
                }
            });
        }

        // power slots
        slots[4] = new IconButton(0, new ImageTextButton.ImageTextButtonStyle(buttonStyle), GameConfig.iconSize * 6);
        slots[5] = new IconButton(1, new ImageTextButton.ImageTextButtonStyle(buttonStyle), GameConfig.iconSize * 4);
        // drag and drop target
        dragDrop.addTarget(new DragAndDrop.Target(slots[4]) {
            @Override
            public final void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                if ((inputFlags & 4) != 0) {
                    hotkeys[4] = (Integer) payload.getObject();
                    player.autoCast = (BaseStage.currentScreen.mapState.getPower(hotkeys[4]).activation == 0);
                    ((IconButton) getActor()).setIcon(((Image) payload.getDragActor()).getDrawable());
                    dirty = true;
                }
            }

            @Override
            public final boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                boolean accepted = false;
                if ((inputFlags & 4) != 0) {
                    getActor().setColor(Color.GREEN);
                    accepted = true;
                } else
                    getActor().setColor(Color.RED);
                return accepted;
            }

            @Override
            public final void reset(DragAndDrop.Source source, DragAndDrop.Payload payload) {
                getActor().setColor(Color.WHITE);
                super.reset(source, payload);
            }
        });
        // Slot 5 works like slot 4 but leaves autoCast alone and tints the dragged image rather
        // than the slot.
        dragDrop.addTarget(new DragAndDrop.Target(slots[5]) {
            @Override
            public final void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                if ((inputFlags & 4) != 0) {
                    hotkeys[5] = (Integer) payload.getObject();
                    ((IconButton) getActor()).setIcon(((Image) payload.getDragActor()).getDrawable());
                    dirty = true;
                }
            }

            @Override
            public final boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                boolean accepted = false;
                if ((inputFlags & 4) != 0) {
                    payload.getDragActor().setColor(Color.WHITE);
                    accepted = true;
                } else
                    payload.getDragActor().setColor(Color.RED);
                return accepted;
            }

            @Override
            public final void reset(DragAndDrop.Source source, DragAndDrop.Payload payload) {
                getActor().setColor(Color.WHITE);
                super.reset(source, payload);
            }
        });

        // root fills its parent: the menu column on top, then the bottom row stretched across the
        // width.
        this.root = new Table();
        this.root.setFillParent(true);
        // The row ends with slot 5 pushed right by expandX and slot 4 in the last cell, so the two
        // power slots sit at the right edge.
        bottomTable.add(slots[5]).right().expandX();
        bottomTable.add(slots[4]);
        // menuRight decides which screen edge the menu column hugs.
        if (GameConfig.menuRight) {
            this.root.add(rightTable).expandY().right();
        } else {
            this.root.add(rightTable).expandY().left();
        }
        this.root.row();
        this.root.add(bottomTable).growX();
        this.root.pack();
        hudStage.addActor(this.root);

        // the rest of the panel rejects drops
        dragDrop.addTarget(new DragAndDrop.Target(this.root) {
            @Override
            public final void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {

            }

            @Override
            public final boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                payload.getDragActor().setColor(Color.LIME);
                return false;
            }
        });
    }

    // refreshSlots - updates slot state based on user input, or auto-casts
    final void refreshSlots() {
        // True when the cast aims at the cursor; otherwise computePowerPosition aims one unit
        // ahead of the hero.
        boolean slotActivated;
        for (int n = 0; n < slotCount; n++) {
            // entry to be added if a spell slot is clicked
            MapState.Entry newEntry = currentScreen.mapState.new Entry();
            newEntry.slot = n;
            // slot validation
            if (slots[n] != null && !slots[n].isDisabled()) {
                // default state
                slotActivated = false;

                // actions taken if the spell for this slot was pressed
                if (pendingSlot == n && currentScreen.input.pressed[0] && !currentScreen.input.handled[0]) {
                    // Second half of a deferred cast: the slot was pressed earlier for a targeted
                    // power and the primary press is not yet handled. The power is therefore cast
                    // at the cursor and the press is consumed.
                    newEntry.powerId = slotPowers[n];
                    pendingSlot = -1;
                    slotActivated = true;
                    currentScreen.input.handled[0] = true; // mark the primary press as handled by the slot
                } else if (slots[n].pressed) {
                    // A slot press casts at once unless the power has targetMode 1 or needsTarget.
                    // In that case the slot becomes pendingSlot and powerId is zeroed, so this
                    // pass removes the slot's entry. Example: pressing slot 2 holding such a power
                    // sets pendingSlot to 2, and the next unhandled primary press casts it through
                    // the branch above.
                    newEntry.powerId = slotPowers[n];
                    if (newEntry.powerId > 0) {
                        // if slot associated with a directional spell, defer until a tile is pressed
                        PowerInfo power = currentScreen.mapState.getPower(newEntry.powerId);
                        if (power.targetMode == 1 || power.needsTarget) {
                            pendingSlot = n;
                            newEntry.powerId = 0;
                        } else
                            pendingSlot = -1;
                    }
                } else if (GameConfig.autoCast) {
                    // autocast if the hotkey was pressed, by context
                    if (n == 4 && player.autoCast && currentScreen.input.pressed[0] && !currentScreen.input.handled[0]) {
                        // With GameConfig.autoCast on, a primary press casts slot 4 when
                        // player.autoCast is set, and a secondary press casts slot 5; neither
                        // marks the press handled.
                        newEntry.powerId = slotPowers[4];
                        slotActivated = true;
                        pendingSlot = -1;
                    }
                    // secondary action
                    else if (n == 5 && currentScreen.input.pressed[1] && !currentScreen.input.handled[1]) {
                        newEntry.powerId = slotPowers[5];
                        slotActivated = true;
                        pendingSlot = -1;
                    }
                }
            } else
                slotActivated = false;
            // update mapState's power list
            ArrayList<MapState.Entry> pwrList = currentScreen.mapState.entries;
            if (newEntry.powerId > 0) {
                // update power's click position and is-cooldown-flag
                PowerInfo power = currentScreen.mapState.getPower(newEntry.powerId);
                // Counts as cooldown only when useMode is 1 and cooldownTime > 0.
                newEntry.cooldown = (power.useMode == 1 && power.cooldownTime > 0);
                // update click position in the spell list, add it if it doesn't exist
                boolean addNew = true;
                // An entry already listed for this slot only gets a new target. Otherwise a
                // non-cooldown power is not added if the scan first meets another slot's
                // non-cooldown entry, while cooldown powers can be added beside others. Example:
                // slot 1 holds a non-cooldown entry and slot 2 fires another non-cooldown power,
                // so slot 2 is not added.
                for (int i = 0; i < pwrList.size(); i++) {
                    if (pwrList.get(i).slot == n) {
                        pwrList.get(i).target = computePowerPosition(slotActivated, power);
                        addNew = false;
                        break;
                    } else if (!newEntry.cooldown && !pwrList.get(i).cooldown) {
                        addNew = false;
                        break;
                    }
                }
                if (addNew) {
                    newEntry.target = computePowerPosition(slotActivated, power);
                    pwrList.add(newEntry);
                }
            }
            // remove slot from spell list
            else {
                // No power for this slot on this pass, so its entries are removed; an entry stays
                // listed only while its slot keeps firing.
                for (int i = 0; i < pwrList.size(); i++)
                    if (pwrList.get(i).slot == n)
                        pwrList.remove(i);
            }
        }
    }

    // setSlotCharges - updates a slot's charge count and its label
    final void setSlotCharges(int slot, int value) {
        // Slots past slotCount or without a button are ignored. A value of 0 disables the slot,
        // and no value here enables it again. The label is blank for 0 or below, including the -1
        // no-count default, and shows Geometry.formatCount of the count otherwise.
        if (slot < slotCount && slots[slot] != null) {
            slotCharges[slot] = value;
            if (value == 0 && !slots[slot].isDisabled())
                slots[slot].setDisabled(true);
            IconButton button = slots[slot];
            button.count = value;
            if (button.count <= 0)
                button.label.setText("");
            else
                button.label.setText(Geometry.formatCount(button.count));
        }
    }

    // replaceSlotPower - removes a spell and adds another, in the same slot
    final void replaceSlotPower(int powerId, int replacedId) {
        // check if this power should be added to the slot list
        if (!currentScreen.mapState.getPower(powerId).hidden) {
            // a new power that is already on a slot is not added again
            if (replacedId == 0)
                for (int k = 0; k < slotCount; k++)
                    if (hotkeys[k] == powerId)
                        return;
            // check if the replaced power is on the power slots
            for (int k = 4; k < 6; k++)
                if (hotkeys[k] == replacedId) {
                    // Hidden powers are never slotted. With replacedId 0 the call adds a power: it
                    // returns early if the power is already on any slot, otherwise it fills the
                    // first empty slot (hotkey 0), checking power slots 4 and 5 before hotbar
                    // slots 0-3, and stops. With a nonzero replacedId every slot holding that id
                    // is switched and the loops run on. Example: replaceSlotPower(7, 3) with
                    // hotkeys {3,0,0,0,3,0} puts 7 in slots 0 and 4.
                    hotkeys[k] = powerId;
                    slots[k].setIcon(skin.getDrawable(currentScreen.mapState.getPower(hotkeys[k]).icon));
                    dirty = true;
                    if (k == 4) // update auto cast, as a drop and load() do
                        player.autoCast = (currentScreen.mapState.getPower(powerId).activation == 0);
                    if (replacedId == 0)
                        return;
                }
            // check if the replaced power is on the hotbars
            for (int k = 0; k < 4; k++)
                if (hotkeys[k] == replacedId) {
                    hotkeys[k] = powerId;
                    slots[k].setIcon(skin.getDrawable(currentScreen.mapState.getPower(hotkeys[k]).icon));
                    dirty = true;
                    if (replacedId == 0)
                        return;
                }
        }
    }

    // computePowerPosition - finds the target position for a power slot
    private static FloatPoint computePowerPosition(boolean manualTarget, PowerInfo power) {
        // The method is static, so it reads the hero from currentScreen rather than the inherited
        // player field.
        Creature player = currentScreen.player;
        FloatPoint clickPos;
        // Manual casts aim at the cursor, converted into map coordinates around the hero's
        // position; other casts aim one unit ahead along the hero's moveDir.
        if (manualTarget) {
            if (power.aimHigh) {
                // aimHigh powers shift the cursor's y by aimOffset before the conversion.
                clickPos = Geometry.screenToMap(currentScreen.input.cursor.x,
                        currentScreen.input.cursor.y + GameConfig.aimOffset,
                        player.state.position.x,
                        player.state.position.y);
            } else {
                clickPos = Geometry.screenToMap(currentScreen.input.cursor.x,
                        currentScreen.input.cursor.y,
                        player.state.position.x,
                        player.state.position.y);
            }
            // use a found target, if the power has a range
            if (power.range > 0) {
                // Powers with a range snap to the enemy target, or to the ally target for friendly
                // powers, when MapState.hasTarget reports one; otherwise the cursor point stands.
                if (!power.friendly && MapState.hasTarget(
                        power,
                        player.state,
                        false))
                    clickPos = player.state.enemyTarget.position;
                else if (power.friendly && MapState.hasTarget(
                        power,
                        player.state,
                        true))
                    clickPos = player.state.allyTarget.position;
            }
        } else
            clickPos = Geometry.pointAt(player.state.position, player.state.moveDir, 1.0F);
        return clickPos;
    }

    /**
     * Nothing to refresh per frame; the slot work happens in refreshSlots.
     */
    @Override
    public final void update() {
    }

    // load - loads hotkeys
    public final void load(DataInputStream inputStream) throws IOException {
        // Reads the six ids in slot order, the same layout save writes.
        MapState powers = currentScreen.mapState;
        // loop to read hotkeys
        for (int n = 0; n < slotCount; n++) {
            // read hotkey
            hotkeys[n] = inputStream.readInt();
            // A positive id sets the slot icon, and on slot 4 also sets autoCast; an id of 0
            // leaves the slot as it is.
            if (hotkeys[n] > 0) { // set icon
                slots[n].setIcon(skin.getDrawable(powers.getPower(hotkeys[n]).icon));
                if (n == 4) // update auto cast
                    player.autoCast = (powers.getPower(hotkeys[n]).activation == 0);
            } else if (hotkeys[n] < 0) {
                // A negative id is logged and cleared to 0 so it never reaches getPower.
                Gdx.app.error("Empyrean", "SaveLoad: Hotkey power id (" + hotkeys[n] + ") <0");
                hotkeys[n] = 0;
            }
        }
        // Raised once after all six slots are read, even if every id was 0.
        dirty = true;
    }

    // save - writes hotkeys
    public final void save(DataOutputStream outputStream) throws IOException {
        // While the hero is transformed the stored ids come from altHotkeys, yet load always fills
        // hotkeys.
        int[] hotKeys = player.state.transformed ? altHotkeys : hotkeys;
        // save hotkeys
        for (int n = 0; n < (slotCount); n++)
            outputStream.writeInt(hotKeys[n]);
    }

    public static void initStatic() {
    }

    public static void clearStatic() {
    }
}
