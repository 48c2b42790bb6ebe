/*
 * Shows four save slots in a vertical scroll list beside a portrait frame and Load or New, Delete
 * and Exit buttons, and draws each saved hero's animated avatar over its row. The constructor only
 * builds the stage and asks the launcher to reload slots; render builds the widgets on the first
 * frame after the launcher stops loading, then clears needsLayout. createSlotButton decodes each
 * saved slot into a SlotEntry and the button text; a null entry in slots marks an empty slot and
 * drives button labels, whether Delete is enabled, and whether an avatar is drawn. nextState 0
 * returns to the title, 2 loads and 3 starts a new game.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.soldevia.game.flare.Animation;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class SaveSlotScreen extends BaseScreen {
    /**
     * Holds the data of one existing save: its animated avatar, its draw position once layout is
     * done, and its portrait image.
     */
    final class SlotEntry {
        AvatarSprite avatar;
        FloatPoint position;
        public TextureRegionDrawable portrait;
    }

    GameStage stage;
    /**
     * Indexed 0 to 3 by slot; an entry stays null for an empty or unreadable save.
     */
    SlotEntry[] slots;
    /**
     * Zero-based; the launcher and BaseScreen.slotNumber receive selectedSlot + 1.
     */
    int selectedSlot;
    private TextureRegion backgroundTexture;
    private ScrollPane slotScroll;
    /**
     * Fixed at 1 and used only in the avatar x offset.
     */
    private final float scale = 1f;
    /**
     * Stays true until render has built the widgets, which waits until the launcher has finished
     * loading.
     */
    private boolean needsLayout;

    public SaveSlotScreen() {
        // init vars
        slots = new SlotEntry[4];

        // init
        ScalingViewport vp = new ScalingViewport(Scaling.fit, GameConfig.worldWidth, GameConfig.worldHeight);
        SpriteBatch batch = new SpriteBatch();
        batch.getProjectionMatrix().setToOrtho2D(0, 0, GameConfig.worldWidth, GameConfig.worldHeight);
        stage = new GameStage(vp, batch) {

            @Override
            public boolean keyDown(int keycode) {
                boolean keyPressed = true;
                // Back and Escape return to the title; removing the input processor stops this
                // stage from taking further input during the switch.
                if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
                    nextState = 0;
                    Gdx.input.setInputProcessor(null);
                } else {
                    keyPressed = super.keyDown(keycode);
                }
                return keyPressed;
            }
        };

        needsLayout = true;

        // The reload runs here, and render polls isLoading before any slot data is read.
        AppManager.getInstance().launcher.reloadSlots();
    }

    @Override
    public final void render(float deltaTime) {
        // clear the screen
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The batch is begun before either branch, and each branch ends it.
        stage.getBatch().begin();
        // Draw background
        if (needsLayout) {
            // Until the layout is built, only the menu background is drawn; the stage is neither
            // acted nor drawn.
            stage.getBatch().draw(BaseStage.currentScreen.assets.getMenuBackground(), 0, 0, stage.bounds.width, stage.bounds.height);

            if (!AppManager.getInstance().launcher.isLoading()) {
                // Load save slot images
                var skin = BaseStage.currentScreen.assets.skin;
                var translator = BaseStage.currentScreen.translator;

                // The item database is created on demand because createSlotButton checks item ids
                // against it.
                if (BaseStage.currentScreen.items == null) {
                    BaseStage.currentScreen.items = new ItemDatabase();
                }
                backgroundTexture = BaseStage.currentScreen.assets.getBackground();

                TextButton exitButton = new TextButton(translator.translate("Exit to Title"), skin, "default_title");
                exitButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Return to main menu
                        nextState = 0;
                        Gdx.input.setInputProcessor(null);
                        super.clicked(event, x, y);
                    }
                });

                TextButton loadButton = new TextButton("", skin, "default_title");
                loadButton.addListener(new ClickListener() {

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Slot numbers are one-based, so the first slot is 1; an empty slot starts
                        // a new game (3), a saved one loads (2).
                        BaseScreen.slotNumber = selectedSlot + 1;
                        if (slots[selectedSlot] == null)
                            nextState = 3;
                        else
                            nextState = 2;
                        Gdx.input.setInputProcessor(null);
                    }
                });

                Image frame = new Image();

                TextButton deleteButton = new TextButton(translator.translate("Delete Save"), skin, "default_title");

                // Load slots list

                // create the table that the scroll pane will scroll
                Table slotTable = new Table();
                slotTable.top();
                // Each cell is at least 40% of the stage width or the actor's own width if larger;
                // the rows added below also set their own width of half the stage.
                slotTable.defaults().growX().uniform().width(new Value() {
                    @Override
                    public float get(Actor actor) {
                        return Math.max(actor.getWidth(), stage.bounds.width * 0.4f);
                    }
                });

                // used to control the selected slot
                final ButtonGroup<TextButton> group = new ButtonGroup<>();

                Table right = new Table();
                right.setBackground(skin.getDrawable("tab_border"));
                right.add(frame).fill().expand().size(stage.bounds.width * 0.3f).uniform();

                // one button per save slot
                for (int i = 0; i < 4; i++) {
                    // Besides building the button, createSlotButton fills slots[i] when a readable
                    // save exists.
                    final TextButton slot = createSlotButton(i, skin);

                    // select the slot and update the side buttons
                    slot.addListener(new ClickListener() {

                        @Override
                        public void clicked(InputEvent event, float x, float y) {

                            // stop the previous slot's avatar
                            if (null != slots[selectedSlot]) {
                                slots[selectedSlot].avatar.setPlaying(false);
                            }

                            // The new selection comes from the group, not from the loop variable.
                            selectedSlot = group.getCheckedIndex();
                            // A saved slot animates its avatar, shows its portrait, offers Load
                            // Game and enables Delete; an empty slot offers New Game, clears the
                            // frame and disables Delete.
                            if (null != slots[selectedSlot]) {

                                slots[selectedSlot].avatar.setPlaying(true);
                                frame.setDrawable(slots[selectedSlot].portrait);
                                loadButton.setText(translator.translate("Load Game"));
                                // save game file exists, enable delete button
                                if (deleteButton.isDisabled())
                                    deleteButton.setDisabled(false);
                            } else {
                                loadButton.setText(translator.translate("New Game"));
                                frame.setDrawable(null);
                                if (!deleteButton.isDisabled())
                                    deleteButton.setDisabled(true);
                            }
                            super.clicked(event, x, y);
                        }
                    });

                    // Each row is three units high, the same height the avatar positions below are
                    // derived from.
                    slotTable.add(slot).height(GameConfig.UNIT * 3).width(stage.bounds.width * 0.5f);
                    group.add(slot);
                    slotTable.row();
                }

                // delete button launch a confirmation dialog box
                deleteButton.addListener(new ClickListener() {

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Returning false on a disabled button rejects the touch, so no click and
                        // no dialog follow.
                        if (deleteButton.isDisabled())
                            return false;
                        return super.touchDown(event, x, y, pointer, button);
                    }

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        @SuppressWarnings("serial")
                        Dialog deleteDialog = new Dialog("", skin) {

                            @Override
                            protected void result(Object object) {
                                // The object is the value attached to the pressed button: true for
                                // Delete Save, false for Close.
                                if (object.equals(true)) {
                                    // On success the entry is dropped, so render stops drawing its
                                    // avatar, and the checked button's children are replaced by a
                                    // single Empty Slot label.
                                    if (AppManager.getInstance().launcher.deleteSlot(selectedSlot + 1)) {
                                        slots[selectedSlot] = null;
                                        frame.setDrawable(null);
                                        loadButton.setText(translator.translate("New Game"));
                                        deleteButton.setDisabled(true);

                                        // reset the selected slot button text
                                        group.getChecked().clearChildren();
                                        group.getChecked()
                                                .add(new Label(translator.translate("Empty Slot"), skin, "title")).expand();
                                    } else {
                                        // When the launcher reports failure the slot stays as it
                                        // was, and an error dialog is shown.
                                        var dialog = new Dialog("", skin).text("Error!\n Can't delete save game.").button("Close");
                                        dialog.show(stage);
                                    }
                                }
                            }

                            @Override
                            public void hide() {
                                hide(null);
                            }
                        }.text(translator.translate("Delete this save?"), skin.get("title", Label.LabelStyle.class));
                        // The two dialog buttons share uniform sizing and padding of one unit.
                        deleteDialog.getButtonTable().pad(GameConfig.UNIT).defaults().pad(GameConfig.UNIT).uniform().fill();
                        deleteDialog.button(translator.translate("Close"), false, skin.get("default_title", TextButton.TextButtonStyle.class));
                        deleteDialog.button(translator.translate("Delete Save"), true, skin.get("default_title", TextButton.TextButtonStyle.class));
                        deleteDialog.show(stage, null);
                        deleteDialog.setPosition(stage.bounds.width / 2.0f, stage.bounds.height / 2.0f, Align.center);
                        super.clicked(event, x, y);
                    }
                });

                // Disable deleteButton if no savegame exists
                if (slots[0] != null) {
                    frame.setDrawable(slots[0].portrait);
                    loadButton.setText(translator.translate("Load Game"));
                } else {
                    loadButton.setText(translator.translate("New Game"));
                    deleteButton.setDisabled(true);
                }

                slotScroll = new ScrollPane(slotTable, skin, "default_v");
                // Horizontal scrolling is off; only vertical scrolling remains.
                slotScroll.setScrollingDisabled(true, false);

                // create root level
                Table table = new Table();
                table.setFillParent(true);
                table.add(slotScroll).growY();

                // store frame and buttons in table
                VerticalGroup rightColumn = new VerticalGroup();
                rightColumn.addActor(right);

                Table subTable = new Table();
                subTable.defaults().uniform().pad(GameConfig.padding);
                subTable.add(loadButton);
                subTable.row();
                subTable.add(deleteButton);
                subTable.row();
                subTable.add(exitButton);
                rightColumn.addActor(subTable);

                table.add(rightColumn).expand();
                table.pack();

                stage.addActor(table);

                // route input to the stage
                Gdx.input.setInputProcessor(stage);

                // set all positions in advance
                for (int i = 0; i < 4; i++) {
                    // Positions are worked out once here, from the packed layout, and render does
                    // not recompute them.
                    if (slots[i] != null) {
                        // The avatar sits near the right edge of its row. If UNIT were 32 and the
                        // viewport 720 high, slot 1 would get y = 720 - 2*96 + spacing = 528 +
                        // spacing.
                        slots[i].position = new FloatPoint(
                                slotScroll.getWidth() - GameConfig.UNIT * scale * 1.7f,
                                stage.bounds.height - ((i + 1) * GameConfig.UNIT * 3) + GameConfig.spacing);
                    }
                }

                // From the next frame on, render takes the drawing branch instead of this one.
                needsLayout = false;
            }

            // The frame that builds the layout ends here without drawing the stage or the avatars.
            stage.getBatch().end();
        } else {
            // The batch is ended before stage.draw, which runs its own batch, and begun again
            // afterwards for the avatars.
            stage.getBatch().draw(backgroundTexture, 0.0f, 0.0f, stage.bounds.width, stage.bounds.height);
            stage.getBatch().end();

            // update actors
            stage.act(deltaTime);
            stage.draw();

            // render avatars with positions
            stage.getBatch().begin();
            for (int i = 0; i < 4; i++) {
                if (slots[i] != null) {
                    var avatar = slots[i].avatar;
                    var batch = stage.getBatch();
                    float x = slots[i].position.x;
                    float y = slots[i].position.y;

                    // Each frame the avatar is prepared and its base animation and every non-null
                    // layer animation are advanced.
                    avatar.prepare();

                    // advance animations
                    avatar.baseAnimation.advance();
                    for (Animation ani : avatar.animations)
                        if (ani != null)
                            ani.advance();

                    // step the frame index each time the timer runs out
                    if (avatar.frameTimer > 0) {
                        // The timer counts down only while positive; when it reaches zero it
                        // resets to 1 and frameIndex steps through 0 to 7. For example, at 0.01
                        // with a delta of 0.016 it drops to -0.006, resets to 1.0, and index 7
                        // becomes 0.
                        avatar.frameTimer -= deltaTime;
                        if (avatar.frameTimer <= 0) {
                            avatar.frameTimer = 1.0f;
                            avatar.frameIndex++;
                            if (avatar.frameIndex > 7)
                                avatar.frameIndex = 0;
                        }
                    }

                    // render avatar at x and y position
                    for (int j = 0; j < avatar.frames.size(); j++) {
                        // Each layer frame is drawn at its offsets with origin (0, height / 2) and
                        // scale (s, -s); the negative y scale flips the frame vertically about
                        // that origin.
                        final AnimationFrame frame = avatar.frames.get(j);
                        float flipScale = avatar.scale;
                        batch.draw(frame.texture, x - frame.offsetX, y + frame.offsetY - frame.height, 0, frame.height / 2,
                                frame.width, frame.height, flipScale, -flipScale, 0);
                    }
                }
            }

            stage.getBatch().end();
        }
    }

    /**
     * Reads the save in a fixed order: permadeath flag, module name, two ignored ints, an item
     * count with id and count pairs, hero name, portrait folder, head name, portrait texture path,
     * level, two strings, and the module title looked up from the module name. Every read must
     * stay in this order for the stream to stay in step; on IOException the slot entry is reset to
     * null.
     */
    private TextButton createSlotButton(int i, Skin skin) {
        TextButton slot = new TextButton(BaseStage.currentScreen.translator.translate("Empty Slot"), skin, "game_slot");
        slot.left();

        // if savegame file exists read metadata and update the slot button
        if (AppManager.getInstance().launcher.hasSlot(i + 1)) {
            try {
                byte[] data = AppManager.getInstance().launcher.readSlot(i + 1);
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));

                // prepare slot
                var slotEntity = slots[i] = new SlotEntry();

                boolean isPermadeath = input.readBoolean();

                // module name
                var moduleName = input.readUTF();

                // skip two unused values
                input.readInt();
                input.readInt();

                // read inventory
                int[] itemIds = new int[input.readInt()];
                // Every pair is read to keep the stream aligned, but an id is zeroed when its
                // count is zero or less or its index is 10 or more; with 12 entries, indices 10
                // and 11 are dropped.
                for (int j = 0; j < itemIds.length; j++) {
                    itemIds[j] = input.readInt();
                    int count = input.readInt();
                    if (count <= 0 || j >= 10)
                        itemIds[j] = 0;
                }

                // slot description
                String name = input.readUTF();
                // Names longer than ten characters are cut and marked, so "Adventurer12" shows as
                // "Adventurer...".
                if (name.length() > 10)
                    name = name.substring(0, 10) + "...";

                String portraitName = input.readUTF();
                String headName = input.readUTF();

                // Create base sprite
                ArrayList<String> avatarNames = new ArrayList<>();

                slotEntity.avatar = new AvatarSprite();

                // get avatar layers
                ArrayList<String> layerNames = slotEntity.avatar.layerNames;
                // avatarNames gets exactly one entry per layer, in layer order: the folder's
                // default file for that layer when it exists, the head name for the head layer,
                // otherwise an empty string. Items below overwrite entries by this index.
                for (String layerName : layerNames) {
                    if (BaseStage.currentScreen.assets.exists(BaseStage.currentScreen.mods.resolveModPath("animations/avatar/" + portraitName + "/default_" + layerName + ".fl"))) {
                        avatarNames.add(portraitName + "/default_" + layerName);
                    } else if (layerName.equals("head")) {
                        avatarNames.add(portraitName + "/" + headName);
                    } else {
                        avatarNames.add("");
                    }
                }

                // Each valid item replaces the entry of the first layer whose name matches the
                // item's layer; zeroed ids and ids missing from the database are skipped.
                for (int id : itemIds) {
                    // empty slot => skip
                    if (id == 0)
                        continue;

                    // verify item index
                    if (!BaseStage.currentScreen.items.contains(id)) {
                        Gdx.app.error("GameStateLoad", "Item in save slot " + i + " with id=" + id + " is out of bounds.");
                        continue;
                    }

                    // search for layer
                    for (int j = 0; j < layerNames.size(); j++) {

                        // set item in that layer
                        if (layerNames.get(j).equals((BaseStage.currentScreen.items.itemTypes.get(id)).layer)) {
                            avatarNames.set(j, portraitName + "/" + BaseStage.currentScreen.items.itemTypes.get(id).spriteName);
                            break;
                        }
                    }
                }

                // The next string in the save is the path of the portrait texture.
                var portrait = BaseStage.currentScreen.assets.loadTexture(input.readUTF(), true);
                slotEntity.portrait = new TextureRegionDrawable(new TextureRegion(portrait));

                // update avatar layers
                slotEntity.avatar.setLayers(avatarNames);

                // read level and slot description
                StringBuilder description = new StringBuilder();
                // Level comes first, followed by a red Permadeath tag in colour markup when
                // flagged, then the two strings joined by " / " on a second line, and the module
                // title on a third.
                description.append(BaseStage.currentScreen.translator.translate("Level %d", input.readInt()));
                if (isPermadeath) {
                    description.append(",[RED]").append(BaseStage.currentScreen.translator.translate("Permadeath")).append("[]");
                }
                description.append("\n").append(input.readUTF());
                description.append(" / ").append(input.readUTF());
                description.append("\n").append(readTitle(moduleName));

                // The button's own label shows the shortened name; the description spans four
                // columns, and the unit-sized spacer leaves room for the avatar drawn in render.
                slot.setText(name);
                slot.add(new Label(description.toString(), skin, "split_left")).grow().left().colspan(4);

                // spacer for the avatar
                slot.add(new Actor()).size(GameConfig.UNIT);
                slot.pack();
            } catch (IOException e) {
                // File exists but error loading it
                Gdx.app.error("Empyrean", "can't load slot" + (i + 1), e);
                // The entry was created before reading began, so it is cleared here and the slot
                // is treated as empty.
                slots[i] = null;
            }
        }

        return slot;
    }

    /**
     * Scans the module file until a non-blank "title" value turns up or the file ends, returning
     * null if none is found and "Unknow" if the file cannot be opened.
     */
    private static String readTitle(String moduleName) {

        FlareTextReader reader = new FlareTextReader();
        if (reader.open(moduleName, "")) {
            String header = "title";
            String title = null;
            // A blank title value keeps the scan going to later lines.
            while (Geometry.isBlank(title)) {
                if (!reader.next())
                    break;
                if (reader.key.equals(header))
                    title = reader.value;
            }
            reader.close();
            return title;
        } else
            return "Unknow";
    }

    @Override
    public final void dispose() {
        // dispose stage
        slotScroll = null;
        for (int i = 0; i < 4; i++) {

            // dispose thumbnail
            if (null != slots[i]) {
                var slot = slots[i];
                // Each filled slot's avatar is updated before every reference in the entry is
                // dropped.
                slot.avatar.update();
                slot.avatar = null;
                slot.position = null;
                slot.portrait = null;
                slots[i] = null;
            }
            slots[i] = null;
        }

        this.backgroundTexture = null;

        // The stage is disposed last, after every slot reference has been cleared.
        stage.dispose();
    }
}
