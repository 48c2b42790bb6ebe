/*
 * Builds the new-character screen: a portrait picker that cycles through hero options read from
 * engine/hero_options.fl, a class selector whose description label follows the selection, a name
 * field and a permadeath checkbox. The constructor fills the option lists through loadHeroOptions
 * before anything reads them, lays every widget onto one GameStage and routes input to it. Cancel,
 * Back or Escape set nextState to 1. Create with a non-blank name copies the selected option, the
 * name, the class index and the permadeath flag into the hero fields and sets nextState to 2.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;

public final class CharacterCreationScreen extends BaseScreen {
    /**
     * ids, heads, folders and labels are parallel lists filled together by loadHeroOptions, so
     * index k of each describes the same hero option and selectedIndex reads all four at once.
     */
    private Array<String> ids;
    private Array<String> heads;
    private Array<String> folders;
    private Array<String> labels;

    private GameStage stage;

    /**
     * Index into the parallel option lists; the arrow buttons wrap it so it stays within 0 to
     * folders.size - 1.
     */
    private int selectedIndex;
    /**
     * Set by the name field's change listener; once true, the arrow buttons stop overwriting the
     * name with the option label unless the field is blank.
     */
    private boolean nameEdited;

    public CharacterCreationScreen() {
        var assets = BaseStage.currentScreen.assets;
        // init
        ScalingViewport vp = new ScalingViewport(Scaling.fit, GameConfig.worldWidth, GameConfig.worldHeight);
        SpriteBatch batch = new SpriteBatch();
        // The projection maps world units one to one onto the same GameConfig world size that the
        // viewport uses.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, GameConfig.worldWidth, GameConfig.worldHeight);
        stage = new GameStage(vp, batch) {

            @Override
            public boolean keyDown(int keycode) {
                boolean keyPressed = true;
                // Back and Escape both return to the load screen; keyPressed stays true so the key
                // counts as handled, and every other key gets the stage's default handling.
                if (keycode == Keys.BACK || keycode == Keys.ESCAPE)
                    nextState = 1;
                else
                    keyPressed = super.keyDown(keycode);
                return keyPressed;
            }
        };

        var skin = assets.skin;
        var translator = BaseStage.currentScreen.translator;

        // Hero vars
        ids = new Array<>();
        heads = new Array<>();
        folders = new Array<>();
        labels = new Array<>();

        // Permadeath
        CheckBox permadeathInput = new CheckBox("[RED] " + translator.translate("Permadeath?"), skin);
        // When permadeath is forced, the box is checked and locked, so the Create handler always
        // reads true.
        if (GameConfig.PERMADEATH_FORCED) {
            permadeathInput.setDisabled(true);
            permadeathInput.setChecked(true);
        }

        // Cancel button
        TextButton backButton = new TextButton(translator.translate("Cancel"), skin, "default_title");
        backButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Back to load game screen
                nextState = 1;
                super.clicked(event, x, y);
            }
        });

        // Hero name field
        TextField nameInput = new TextField("", skin);
        // Names are capped at 20 characters.
        nameInput.setMaxLength(20);
        nameInput.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                nameEdited = true;
            }
        });

        // hero class selector
        SelectBox<SaveSlotInfo> classInput = new SelectBox<>(skin);
        // Index 0 is selected now so that getSelected() is non-null when the description label
        // first reads it.
        classInput.setItems(GameConfig.CLASSES);
        classInput.setSelectedIndex(0);

        TextButton confirmButton = new TextButton(translator.translate("Create"), skin, "default_title");
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Verify name
                if (Geometry.isBlank(nameInput.getText())) {
                    // A name that Geometry.isBlank rejects opens a modal notice instead of
                    // proceeding; nextState is left alone, so the screen stays open.
                    @SuppressWarnings("serial")
                    Dialog nameDialog = new Dialog("", skin) {
                        @Override
                        public void hide() {
                            // Calling hide(null) makes closing remove the dialog at once, with no
                            // fade-out action.
                            hide(null);
                        }
                    }.text(translator.translate("Require character name !"), skin.get("title", Label.LabelStyle.class));
                    nameDialog.getButtonTable().pad(GameConfig.UNIT).defaults();
                    nameDialog.button(translator.translate("Close"), skin.get("default_title", TextButton.TextButtonStyle.class));
                    // The dialog is shown without an entry action and then centred on the stage
                    // explicitly.
                    nameDialog.show(stage, null);
                    nameDialog.setPosition(stage.bounds.width / 2.0f, stage.bounds.height / 2.0f, Align.center);
                } else {
                    // Ready to play
                    heroId = ids.get(selectedIndex);
                    heroHead = heads.get(selectedIndex);
                    heroFolder = folders.get(selectedIndex);
                    heroName = nameInput.getText();
                    heroClass = classInput.getSelectedIndex();
                    permadeath = permadeathInput.isChecked();
                    nextState = 2;
                    super.clicked(event, x, y);
                }
            }
        });

        // Load options
        loadHeroOptions(translator);

        Table portraitPicker = new Table();
        // loadHeroOptions must have run before this line, because the initial background is the
        // texture of the first option's folder.
        portraitPicker.setBackground(new TextureRegionDrawable(assets.loadTexture(folders.first())));

        // left and right buttons
        ImageButton leftButton = new ImageButton(skin, "left");
        leftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Stepping left from index 0 gives -1, which wraps to the last option: with three
                // options, 0 becomes 2.
                selectedIndex -= 1;
                if (selectedIndex == -1)
                    selectedIndex = folders.size - 1;

                portraitPicker.setBackground(new TextureRegionDrawable(assets.loadTexture(folders.get(selectedIndex))));
                // An untouched or blank name follows the portrait, taking the label of the newly
                // shown option.
                if (Geometry.isBlank(nameInput.getText()) || !nameEdited)
                    nameInput.setText(labels.get(selectedIndex));
                super.clicked(event, x, y);
            }
        });

        ImageButton rightButton = new ImageButton(skin, "right");
        rightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Stepping right past the end wraps to the start: with three options, 2 becomes 3
                // and then 0.
                selectedIndex += 1;
                if (selectedIndex == folders.size)
                    selectedIndex = 0;

                portraitPicker.setBackground(new TextureRegionDrawable(assets.loadTexture(folders.get(selectedIndex))));
                if (Geometry.isBlank(nameInput.getText()) || !nameEdited)
                    nameInput.setText(labels.get(selectedIndex));
                super.clicked(event, x, y);
            }
        });

        var classInfoLabel = new Label("", skin, "tooltip");
        classInfoLabel.setWrap(true);
        classInfoLabel.setAlignment(Align.bottomLeft);
        // The label is also set directly below, because re-selecting the already selected index 0
        // may not fire this listener.
        classInput.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                classInfoLabel.setText(translator.translate(classInput.getSelected().description));
            }
        });
        classInput.setSelectedIndex(0);
        classInfoLabel.setText(translator.translate(classInput.getSelected().description));

        // automatically choose first portrait
        if (folders.size == 0)
            folders.add("");
        // These placeholders give labels.first() an element to return when no option was loaded.
        if (labels.size == 0)
            labels.add("");
        // The starting name is the first option's label, matching the initial selectedIndex of 0.
        nameInput.setText(labels.first());

        // init
        Table root = new Table();
        root.top().setFillParent(true);
        root.setBackground(new TextureRegionDrawable(BaseStage.currentScreen.assets.getBackground()));

        // create title
        Label title = new Label(translator.translate("Choose a Portrait"), skin, "title");
        root.add(title);
        root.row();

        // load portrait area

        portraitPicker.add(leftButton).bottom().size(GameConfig.BUTTON_ICON);
        portraitPicker.add(rightButton).expand().right().bottom().size(GameConfig.BUTTON_ICON);
        portraitPicker.row();
        portraitPicker.add(classInfoLabel).expand().fillX().colspan(2).bottom();

        Table portraitPickerWrapper = new Table();
        portraitPickerWrapper.setBackground(skin.getDrawable("tab_border"));
        // The portrait area is a square half the stage width across, inside a bordered wrapper.
        portraitPickerWrapper.add(portraitPicker).size(stage.bounds.width * 0.5f).fill();

        // center portrait picker
        root.add(portraitPickerWrapper);

        // Bottom area
        Table bottom = new Table();

        // create bottom table
        bottom.defaults().pad(GameConfig.spacing).left();

        // choose class
        bottom.add(new Label(translator.translate("Choose a Class"), skin));
        bottom.add(classInput);
        bottom.row();

        // set name field
        bottom.add(new Label(translator.translate("Name"), skin));
        bottom.add(nameInput);

        bottom.row();
        bottom.add(permadeathInput).colspan(2);
        bottom.row();

        // expandY lets the Create button take the table's spare vertical space, with two units of
        // padding above it.
        bottom.add(confirmButton).expandY().colspan(2).center().padTop(GameConfig.UNIT * 2);
        bottom.row();

        // add cancel button
        bottom.add(backButton).right().colspan(2).center();

        root.add(bottom);
        root.pack();
        stage.addActor(root);

        // route input to the stage
        Gdx.input.setInputProcessor(stage);
    }

    /**
     * Adds one entry to each parallel list for every "option" line, whose value must hold at least
     * four comma-separated tokens: id, head, folder and a label that is translated. Other keys are
     * ignored, and if the file cannot be opened the lists stay empty.
     */
    private void loadHeroOptions(Translator translator) {
        FlareTextReader reader = new FlareTextReader();

        if (reader.open("engine/hero_options.fl", "Could not open text file")) {
            while (reader.next()) {
                if (reader.key.equals("option")) {
                    String[] tokens = reader.value.split(",");
                    ids.add(tokens[0]);
                    heads.add(tokens[1]);
                    folders.add(tokens[2]);
                    labels.add(translator.translate(tokens[3]));
                }
            }
            reader.close();
        }
    }

    /**
     * Clears the frame to opaque black, then advances and draws the stage.
     */
    @Override
    public final void render(float deltaTime) {
        // clear the screen
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // update & draw all the renderables
        stage.act(deltaTime);
        stage.draw();
    }

    @Override
    public final void dispose() {
        // Disposing the stage ends its input and drawing; the option lists are then emptied.
        stage.dispose();
        ids.clear();
        heads.clear();
        folders.clear();
        labels.clear();
    }
}
