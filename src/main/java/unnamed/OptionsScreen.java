/*
 * Builds a tabbed settings screen in which the widgets edit a pending OptionsData object, which is
 * committed to preferences and GameConfig only when the screen is disposed after Apply. The
 * constructor creates every widget from the live GameConfig values. Each listener writes one field
 * of settings, then recomputes whether Apply is enabled by comparing all fifteen pending fields
 * with GameConfig. Five panel tables are filled, and the tab buttons swap them into a single
 * content table. Back, Apply and the Back or Escape key all set nextState to 0, but only Apply
 * sets dirty. dispose then writes preferences, copies settings into GameConfig and, for language,
 * font size or mod changes, rebuilds mods, assets and items.
 */
package unnamed;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;

public final class OptionsScreen extends BaseScreen {
	/**
	 * Indexes into the five-element panels array built in the constructor; each tab listener swaps
	 * in the panel at its own index, and each panel section below fills the table at its index.
	 */
	private final int tabMods = 0;
	private final int tabVideo = 1;
	private final int tabAudio = 2;
	private final int tabInterface = 3;
	private final int tabServices = 4;
	
	/**
	 * Owns the viewport and batch created in the constructor; it is the input processor while the
	 * screen is up and is disposed at the start of dispose.
	 */
	private GameStage stage;
	/**
	 * Pending values edited by the widgets; nothing reaches GameConfig or preferences until
	 * dispose finds dirty set. It is set to null at the end of dispose.
	 */
	private OptionsData settings = new OptionsData();
	/**
	 * Set only by an enabled Apply click; dispose writes and applies settings only when it is
	 * true, so leaving through Back, Escape or the Back key discards every pending change.
	 */
	private boolean dirty = false;
	
	public OptionsScreen() {
		// Taken from the screen that is current when this one is constructed; every label below is
		// translated with this translator and every widget is styled from this skin.
		final Translator translator = BaseStage.currentScreen.translator;
		final Skin skin = BaseStage.currentScreen.assets.skin;
		
		// The fit scaling keeps the fixed world size's aspect ratio inside the window, and the
		// batch projection uses the same world size, so actors are laid out and drawn in world
		// units.
		final ScalingViewport viewport = new ScalingViewport(Scaling.fit, GameConfig.worldWidth, GameConfig.worldHeight);
		final Batch batch = new SpriteBatch();
		batch.getProjectionMatrix().setToOrtho2D(0, 0, GameConfig.worldWidth, GameConfig.worldHeight);
		// Anonymous subclass so hardware Back and Escape leave the screen the same way the Back
		// button does, without touching dirty, so pending edits are dropped.
		stage = new GameStage(viewport, batch) {
			@Override
			public final boolean keyDown(int keyCode) {
				// Back and Escape leave the screen; other keys go to the normal stage handling.
				if (keyCode == Keys.BACK || keyCode == Keys.ESCAPE) {
					nextState = 0;
					return true;
				}
				else return super.keyDown(keyCode);
			}
		};
		// Starts disabled; every widget listener recomputes its state, enabling it as soon as any
		// of the fifteen compared fields of settings differs from GameConfig.
		final Button applyButton = new TextButton(translator.translate("Apply"), skin, "default_title");
		applyButton.setDisabled(true);
		applyButton.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				// A listener added to a button still receives clicks while the button is disabled,
				// so this check is what stops a disabled Apply from doing anything.
				if (!applyButton.isDisabled()) {
					// dirty tells dispose to persist and apply settings; nextState 0 is the same
					// exit value used by Back and the key handler.
					dirty = true;
					nextState = 0;
					super.clicked(event, x, y);
				}
			}
		});
		final Button backButton = new TextButton(translator.translate("Back"), skin, "default_title");
		backButton.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				// Leaves without setting dirty, so dispose skips writing preferences and
				// GameConfig and the pending settings are thrown away.
				nextState = 0;
				super.clicked(event, x, y);
			}
		});
		// Holds one panel at a time; each tab listener clears it, adds the chosen panel and packs
		// it to that panel's size.
		final Table content = new Table();
		// content panels
		final Table[] panels = new Table[5];
		// One empty table per tab, filled in the panel sections below; they persist across tab
		// switches, so widgets keep their pending state when another tab is shown.
		for (int i = 0; i < 5; i++) {
			panels[i] = new Table();
		}
		final TextButton modsTab = new TextButton(translator.translate("Mods"), skin, "title");
		modsTab.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				// clear only detaches the previous panel from content; the panel table and its
				// widgets stay alive in the panels array.
				content.clear();
				content.add(panels[tabMods]);
				content.pack();
			}
		});
		final TextButton videoTab = new TextButton(translator.translate("Video"), skin, "title");
		videoTab.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				content.clear();
				content.add(panels[tabVideo]);
				content.pack();
			}
		});
		final TextButton audioTab = new TextButton(translator.translate("Audio"), skin, "title");
		audioTab.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				content.clear();
				content.add(panels[tabAudio]);
				content.pack();
			}
		});
		final TextButton interfaceTab = new TextButton(translator.translate("Interface"), skin, "title");
		interfaceTab.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				content.clear();
				content.add(panels[tabInterface]);
				content.pack();
				super.clicked(event, x, y);
			}
		});
		final TextButton servicesTab = new TextButton(translator.translate("Game Services"), skin, "title");
		servicesTab.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				content.clear();
				// Only the services panel is given a cell as wide as the whole world, leaving room
				// for its wrapped note label.
				content.add(panels[tabServices]).width(GameConfig.worldWidth);
				content.pack();
			}
		});
		// With a maximum of one checked button the tabs act as radio buttons. With libGDX's
		// default minimum of one, the first tab added, mods, starts checked, matching the mods
		// panel that content shows first.
		final ButtonGroup tabGroup = new ButtonGroup();
		tabGroup.add(modsTab);
		tabGroup.add(videoTab);
		tabGroup.add(audioTab);
		tabGroup.add(interfaceTab);
		tabGroup.add(servicesTab);
		tabGroup.setMaxCheckCount(1);
		// mods panel
		final ImageButton alphaButton = new ImageButton(skin, "bt_alpha");
		final ImageButton empyreanButton = new ImageButton(skin, "bt_empyrean");
		// modId 0 selects the empyrean button, and any other value selects alpha. These two image
		// buttons are not in a ButtonGroup, so the listeners below keep them exclusive by hand.
		if (GameConfig.modId == 0) empyreanButton.setChecked(true);
		else alphaButton.setChecked(true);
		
		empyreanButton.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				// A click has already toggled the button through its own listener, so setting it
				// checked again keeps a click on the already-selected button from unchecking it.
				settings.modId = 0;
				empyreanButton.setChecked(true);
				alphaButton.setChecked(false);
				// Apply is disabled only when every one of the fifteen pending fields equals its
				// GameConfig value, so reverting a change disables it again. Example: with
				// GameConfig.modId 0, clicking alpha sets modId 1 and enables Apply; clicking
				// empyrean restores 0 and, with nothing else changed, disables it.
				applyButton.setDisabled(settings.resolution == GameConfig.resolution &&
				                        settings.menuRight == GameConfig.menuRight &&
				                        settings.combatText == GameConfig.combatText &&
				                        settings.lootTooltips == GameConfig.lootTooltips &&
				                        settings.showFps == GameConfig.showFps &&
				                        settings.showTouchpad == GameConfig.showTouchpad &&
				                        settings.useMouse == GameConfig.useMouse &&
				                        settings.vsync == GameConfig.vsync &&
				                        settings.antiAlias == GameConfig.antiAlias &&
				                        settings.musicVolume == GameConfig.musicVolume &&
				                        settings.soundVolume == GameConfig.soundVolume &&
				                        settings.language == GameConfig.language &&
				                        settings.fontSize == GameConfig.fontSize &&
				                        settings.offlineMode == GameConfig.offlineMode &&
				                        settings.modId == GameConfig.modId);
			}
		});
		// Mirror of the empyrean listener: it selects modId 1 and forces the pair back into a
		// one-checked state.
		alphaButton.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				settings.modId = 1;
				empyreanButton.setChecked(false);
				alphaButton.setChecked(true);
				applyButton.setDisabled(settings.resolution == GameConfig.resolution &&
				                        settings.menuRight == GameConfig.menuRight &&
				                        settings.combatText == GameConfig.combatText &&
				                        settings.lootTooltips == GameConfig.lootTooltips &&
				                        settings.showFps == GameConfig.showFps &&
				                        settings.showTouchpad == GameConfig.showTouchpad &&
				                        settings.useMouse == GameConfig.useMouse &&
				                        settings.vsync == GameConfig.vsync &&
				                        settings.antiAlias == GameConfig.antiAlias &&
				                        settings.musicVolume == GameConfig.musicVolume &&
				                        settings.soundVolume == GameConfig.soundVolume &&
				                        settings.language == GameConfig.language &&
				                        settings.fontSize == GameConfig.fontSize &&
				                        settings.offlineMode == GameConfig.offlineMode &&
				                        settings.modId == GameConfig.modId);
			}
		});
		
		final Table modsPanel = panels[tabMods];
		// Added directly so content shows the mods panel before any tab is clicked.
		content.add(modsPanel);
		modsPanel.defaults().pad(GameConfig.spacing);
		modsPanel.add(empyreanButton);
		modsPanel.add(alphaButton);
		
		// video panel
		final CheckBox vsyncBox = new CheckBox(translator.translate("V-Sync"), skin);
		// Like every widget here, it starts from the live GameConfig value rather than from
		// settings.
		vsyncBox.setChecked(GameConfig.vsync);
		vsyncBox.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				// isChecked already reflects this click, because the check box's own toggling
				// listener was registered at construction, before this one.
				settings.vsync = vsyncBox.isChecked();
				applyButton.setDisabled(settings.resolution == GameConfig.resolution &&
				                        settings.menuRight == GameConfig.menuRight &&
				                        settings.combatText == GameConfig.combatText &&
				                        settings.lootTooltips == GameConfig.lootTooltips &&
				                        settings.showFps == GameConfig.showFps &&
				                        settings.showTouchpad == GameConfig.showTouchpad &&
				                        settings.useMouse == GameConfig.useMouse &&
				                        settings.vsync == GameConfig.vsync &&
				                        settings.antiAlias == GameConfig.antiAlias &&
				                        settings.musicVolume == GameConfig.musicVolume &&
				                        settings.soundVolume == GameConfig.soundVolume &&
				                        settings.language == GameConfig.language &&
				                        settings.fontSize == GameConfig.fontSize &&
				                        settings.offlineMode == GameConfig.offlineMode &&
				                        settings.modId == GameConfig.modId);
			}
		});
		// The selected index is stored as is: 0 is the off entry and 1 is MipMap.
		final SelectBox antiAliasBox = new SelectBox(skin);
		antiAliasBox.setItems(" off ", "MipMap");
		antiAliasBox.setSelectedIndex(GameConfig.antiAlias);
		antiAliasBox.addListener(new ChangeListener() {
			@Override
			public final void changed(ChangeEvent event, Actor actor) {
				settings.antiAlias = antiAliasBox.getSelectedIndex();
				applyButton.setDisabled(settings.resolution == GameConfig.resolution &&
				                        settings.menuRight == GameConfig.menuRight &&
				                        settings.combatText == GameConfig.combatText &&
				                        settings.lootTooltips == GameConfig.lootTooltips &&
				                        settings.showFps == GameConfig.showFps &&
				                        settings.showTouchpad == GameConfig.showTouchpad &&
				                        settings.useMouse == GameConfig.useMouse &&
				                        settings.vsync == GameConfig.vsync &&
				                        settings.antiAlias == GameConfig.antiAlias &&
				                        settings.musicVolume == GameConfig.musicVolume &&
				                        settings.soundVolume == GameConfig.soundVolume &&
				                        settings.language == GameConfig.language &&
				                        settings.fontSize == GameConfig.fontSize &&
				                        settings.offlineMode == GameConfig.offlineMode &&
				                        settings.modId == GameConfig.modId);
			}
		});
		final SelectBox resolutionBox = new SelectBox(skin);
		resolutionBox.setItems("480x240", "800x480", "1280x800");
		// Stored resolution is the list index minus one, so it runs from -1 to 1: -1 is 480x240, 0
		// is 800x480 and 1 is 1280x800.
		resolutionBox.setSelectedIndex(GameConfig.resolution + 1);
		resolutionBox.addListener(new ChangeListener() {
			@Override
			public final void changed(ChangeEvent event, Actor actor) {
				// Inverse of the offset above: picking 1280x800 at index 2 stores 2 - 1 = 1.
				settings.resolution = resolutionBox.getSelectedIndex() - 1;
				applyButton.setDisabled(settings.resolution == GameConfig.resolution &&
				                        settings.menuRight == GameConfig.menuRight &&
				                        settings.combatText == GameConfig.combatText &&
				                        settings.lootTooltips == GameConfig.lootTooltips &&
				                        settings.showFps == GameConfig.showFps &&
				                        settings.showTouchpad == GameConfig.showTouchpad &&
				                        settings.useMouse == GameConfig.useMouse &&
				                        settings.vsync == GameConfig.vsync &&
				                        settings.antiAlias == GameConfig.antiAlias &&
				                        settings.musicVolume == GameConfig.musicVolume &&
				                        settings.soundVolume == GameConfig.soundVolume &&
				                        settings.language == GameConfig.language &&
				                        settings.fontSize == GameConfig.fontSize &&
				                        settings.offlineMode == GameConfig.offlineMode &&
				                        settings.modId == GameConfig.modId);
			}
		});
		final Table videoPanel = panels[tabVideo];
		// Two-column grid of label and control, left-aligned; the v-sync box spans both columns on
		// its own row.
		videoPanel.defaults().pad(GameConfig.panelPadding);
		videoPanel.defaults().align(Align.left);
		videoPanel.add(new Label(translator.translate("Resolution"), skin));
		videoPanel.add(resolutionBox);
		videoPanel.row();
		videoPanel.add(new Label(translator.translate("Anti-Alias"), skin));
		videoPanel.add(antiAliasBox);
		videoPanel.row();
		videoPanel.add(vsyncBox).colspan(2);
		videoPanel.row();
		// audio panel
		final Label musicLabel = new Label(translator.translate("Music Volume"), skin);
		// Range 0 to 1 in steps of 0.1, matching the volume range stored in GameConfig and
		// preferences.
		final Slider musicSlider = new Slider(0, 1, 0.1f, false, skin);
		musicSlider.setValue(GameConfig.musicVolume);
		musicSlider.addListener(new ChangeListener() {
			@Override
			public final void changed(ChangeEvent event, Actor actor) {
				// The slider value is compared in the Apply check with exact float equality
				// against GameConfig.musicVolume.
				settings.musicVolume = musicSlider.getValue();
				applyButton.setDisabled(settings.resolution == GameConfig.resolution &&
				                        settings.menuRight == GameConfig.menuRight &&
				                        settings.combatText == GameConfig.combatText &&
				                        settings.lootTooltips == GameConfig.lootTooltips &&
				                        settings.showFps == GameConfig.showFps &&
				                        settings.showTouchpad == GameConfig.showTouchpad &&
				                        settings.useMouse == GameConfig.useMouse &&
				                        settings.vsync == GameConfig.vsync &&
				                        settings.antiAlias == GameConfig.antiAlias &&
				                        settings.musicVolume == GameConfig.musicVolume &&
				                        settings.soundVolume == GameConfig.soundVolume &&
				                        settings.language == GameConfig.language &&
				                        settings.fontSize == GameConfig.fontSize &&
				                        settings.offlineMode == GameConfig.offlineMode &&
				                        settings.modId == GameConfig.modId);
			}
		});
		final Label soundLabel = new Label(translator.translate("Sound Volume"), skin);
		// Same range and step as the music slider, feeding soundVolume instead.
		final Slider soundSlider = new Slider(0, 1, 0.1f, false, skin);
		soundSlider.setValue(GameConfig.soundVolume);
		soundSlider.addListener(new ChangeListener() {
			@Override
			public final void changed(ChangeEvent event, Actor actor) {
				settings.soundVolume = soundSlider.getValue();
				applyButton.setDisabled(settings.resolution == GameConfig.resolution &&
				                        settings.menuRight == GameConfig.menuRight &&
				                        settings.combatText == GameConfig.combatText &&
				                        settings.lootTooltips == GameConfig.lootTooltips &&
				                        settings.showFps == GameConfig.showFps &&
				                        settings.showTouchpad == GameConfig.showTouchpad &&
				                        settings.useMouse == GameConfig.useMouse &&
				                        settings.vsync == GameConfig.vsync &&
				                        settings.antiAlias == GameConfig.antiAlias &&
				                        settings.musicVolume == GameConfig.musicVolume &&
				                        settings.soundVolume == GameConfig.soundVolume &&
				                        settings.language == GameConfig.language &&
				                        settings.fontSize == GameConfig.fontSize &&
				                        settings.offlineMode == GameConfig.offlineMode &&
				                        settings.modId == GameConfig.modId);
			}
		});
		final Table audioPanel = panels[tabAudio];
		// Label and slider pairs, one row per volume.
		audioPanel.defaults().pad(GameConfig.spacing);
		audioPanel.add(musicLabel);
		audioPanel.add(musicSlider);
		audioPanel.row();
		audioPanel.add(soundLabel);
		audioPanel.add(soundSlider);
		// interface panel
		final CheckBox menuRightBox = new CheckBox(translator.translate("Menu on the right"), skin);
		menuRightBox.setChecked(GameConfig.menuRight);
		menuRightBox.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				// Same pattern as the other check boxes: read the toggled state, store it, then
				// recompute Apply.
				settings.menuRight = menuRightBox.isChecked();
				applyButton.setDisabled(settings.resolution == GameConfig.resolution &&
				                        settings.menuRight == GameConfig.menuRight &&
				                        settings.combatText == GameConfig.combatText &&
				                        settings.lootTooltips == GameConfig.lootTooltips &&
				                        settings.showFps == GameConfig.showFps &&
				                        settings.showTouchpad == GameConfig.showTouchpad &&
				                        settings.useMouse == GameConfig.useMouse &&
				                        settings.vsync == GameConfig.vsync &&
				                        settings.antiAlias == GameConfig.antiAlias &&
				                        settings.musicVolume == GameConfig.musicVolume &&
				                        settings.soundVolume == GameConfig.soundVolume &&
				                        settings.language == GameConfig.language &&
				                        settings.fontSize == GameConfig.fontSize &&
				                        settings.offlineMode == GameConfig.offlineMode &&
				                        settings.modId == GameConfig.modId);
				super.clicked(event, x, y);
			}
		});
		final CheckBox combatTextBox = new CheckBox(translator.translate("Show combat text"), skin);
		combatTextBox.setChecked(GameConfig.combatText);
		combatTextBox.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				settings.combatText = combatTextBox.isChecked();
				applyButton.setDisabled(settings.resolution == GameConfig.resolution &&
				                        settings.menuRight == GameConfig.menuRight &&
				                        settings.combatText == GameConfig.combatText &&
				                        settings.lootTooltips == GameConfig.lootTooltips &&
				                        settings.showFps == GameConfig.showFps &&
				                        settings.showTouchpad == GameConfig.showTouchpad &&
				                        settings.useMouse == GameConfig.useMouse &&
				                        settings.vsync == GameConfig.vsync &&
				                        settings.antiAlias == GameConfig.antiAlias &&
				                        settings.musicVolume == GameConfig.musicVolume &&
				                        settings.soundVolume == GameConfig.soundVolume &&
				                        settings.language == GameConfig.language &&
				                        settings.fontSize == GameConfig.fontSize &&
				                        settings.offlineMode == GameConfig.offlineMode &&
				                        settings.modId == GameConfig.modId);
				super.clicked(event, x, y);
			}
		});
		final CheckBox fpsBox = new CheckBox(translator.translate("Show FPS"), skin);
		fpsBox.setChecked(GameConfig.showFps);
		fpsBox.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				settings.showFps = fpsBox.isChecked();
				applyButton.setDisabled(settings.resolution == GameConfig.resolution &&
				                        settings.menuRight == GameConfig.menuRight &&
				                        settings.combatText == GameConfig.combatText &&
				                        settings.lootTooltips == GameConfig.lootTooltips &&
				                        settings.showFps == GameConfig.showFps &&
				                        settings.showTouchpad == GameConfig.showTouchpad &&
				                        settings.useMouse == GameConfig.useMouse &&
				                        settings.vsync == GameConfig.vsync &&
				                        settings.antiAlias == GameConfig.antiAlias &&
				                        settings.musicVolume == GameConfig.musicVolume &&
				                        settings.soundVolume == GameConfig.soundVolume &&
				                        settings.language == GameConfig.language &&
				                        settings.fontSize == GameConfig.fontSize &&
				                        settings.offlineMode == GameConfig.offlineMode &&
				                        settings.modId == GameConfig.modId);
				super.clicked(event, x, y);
			}
		});
		// Created before the mouse box because the mouse box's listener changes this box; its
		// initial state and own listener are set after that listener exists.
		final CheckBox touchpadBox = new CheckBox(translator.translate("Show Touchpad"), skin);
		final CheckBox mouseBox = new CheckBox(translator.translate("Use mouse") + "([RED]testing[])", skin);
		mouseBox.setChecked(GameConfig.useMouse);
		mouseBox.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				settings.useMouse = mouseBox.isChecked();
				// Mouse and touchpad are kept exclusive. Turning the mouse on unchecks and locks
				// this box and clears showTouchpad. Turning it off unlocks and checks it, so
				// showTouchpad becomes true even if it was false before.
				if (settings.useMouse) {
					touchpadBox.setDisabled(true);
					touchpadBox.setChecked(false);
					settings.showTouchpad = false;
				} else {
					touchpadBox.setDisabled(false);
					touchpadBox.setChecked(true);
					settings.showTouchpad = true;
				}
				applyButton.setDisabled(settings.resolution == GameConfig.resolution &&
				                        settings.menuRight == GameConfig.menuRight &&
				                        settings.combatText == GameConfig.combatText &&
				                        settings.lootTooltips == GameConfig.lootTooltips &&
				                        settings.showFps == GameConfig.showFps &&
				                        settings.showTouchpad == GameConfig.showTouchpad &&
				                        settings.useMouse == GameConfig.useMouse &&
				                        settings.vsync == GameConfig.vsync &&
				                        settings.antiAlias == GameConfig.antiAlias &&
				                        settings.musicVolume == GameConfig.musicVolume &&
				                        settings.soundVolume == GameConfig.soundVolume &&
				                        settings.language == GameConfig.language &&
				                        settings.fontSize == GameConfig.fontSize &&
				                        settings.offlineMode == GameConfig.offlineMode &&
				                        settings.modId == GameConfig.modId);
				super.clicked(event, x, y);
			}
		});
		// Starts from GameConfig; while the mouse is in use the box is locked but still shows
		// whatever GameConfig.showTouchpad holds.
		touchpadBox.setChecked(GameConfig.showTouchpad);
		if (GameConfig.useMouse) touchpadBox.setDisabled(true);
		touchpadBox.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				// This guard reads the pending settings.useMouse.
				if (!settings.useMouse) {
					// A locked box does not toggle on click, and the guard above also skips the
					// update, so showTouchpad keeps the value set by the mouse box.
					settings.showTouchpad = touchpadBox.isChecked();
					applyButton.setDisabled(settings.resolution == GameConfig.resolution &&
					                        settings.menuRight == GameConfig.menuRight &&
					                        settings.combatText == GameConfig.combatText &&
					                        settings.lootTooltips == GameConfig.lootTooltips &&
					                        settings.showFps == GameConfig.showFps &&
					                        settings.showTouchpad == GameConfig.showTouchpad &&
					                        settings.useMouse == GameConfig.useMouse &&
					                        settings.vsync == GameConfig.vsync &&
					                        settings.antiAlias == GameConfig.antiAlias &&
					                        settings.musicVolume == GameConfig.musicVolume &&
					                        settings.soundVolume == GameConfig.soundVolume &&
					                        settings.language == GameConfig.language &&
					                        settings.fontSize == GameConfig.fontSize &&
					                        settings.offlineMode == GameConfig.offlineMode &&
					                        settings.modId == GameConfig.modId);
					super.clicked(event, x, y);
				}
			}
		});
		final CheckBox lootBox = new CheckBox(translator.translate("Always show loot labels"), skin);
		lootBox.setChecked(GameConfig.lootTooltips);
		lootBox.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				// Same store-then-recompute pattern as the other interface check boxes.
				settings.lootTooltips = lootBox.isChecked();
				applyButton.setDisabled(settings.resolution == GameConfig.resolution &&
				                        settings.menuRight == GameConfig.menuRight &&
				                        settings.combatText == GameConfig.combatText &&
				                        settings.lootTooltips == GameConfig.lootTooltips &&
				                        settings.showFps == GameConfig.showFps &&
				                        settings.showTouchpad == GameConfig.showTouchpad &&
				                        settings.useMouse == GameConfig.useMouse &&
				                        settings.vsync == GameConfig.vsync &&
				                        settings.antiAlias == GameConfig.antiAlias &&
				                        settings.musicVolume == GameConfig.musicVolume &&
				                        settings.soundVolume == GameConfig.soundVolume &&
				                        settings.language == GameConfig.language &&
				                        settings.fontSize == GameConfig.fontSize &&
				                        settings.offlineMode == GameConfig.offlineMode &&
				                        settings.modId == GameConfig.modId);
				super.clicked(event, x, y);
			}
		});
		final Label languageLabel = new Label(translator.translate("Language"), skin);
		final SelectBox languageBox = new SelectBox(skin);
		// The stored language is the position in this list, so reordering these names changes what
		// every saved index means.
		languageBox.setItems(new String[] {
				"English", "Vietnamese", "Czech", "German", "Greek",
				"Finnish", "French", "Scottish Gaelic", "Gallegan", "Italian",
				"Norwegian Bokm\u00e5l", "Dutch", "Polish", "Portuguese", "Swedish",
				"Russian", "Ukrainian", "Japanese", "Chinese"
		});
		// A saved index is used directly as the selection, starting at 0 for the first entry.
		languageBox.setSelectedIndex(GameConfig.language);
		languageBox.addListener(new ChangeListener() {
			@Override
			public final void changed(ChangeEvent event, Actor actor) {
				settings.language = languageBox.getSelectedIndex();
				applyButton.setDisabled(settings.resolution == GameConfig.resolution &&
				                        settings.menuRight == GameConfig.menuRight &&
				                        settings.combatText == GameConfig.combatText &&
				                        settings.lootTooltips == GameConfig.lootTooltips &&
				                        settings.showFps == GameConfig.showFps &&
				                        settings.showTouchpad == GameConfig.showTouchpad &&
				                        settings.useMouse == GameConfig.useMouse &&
				                        settings.vsync == GameConfig.vsync &&
				                        settings.antiAlias == GameConfig.antiAlias &&
				                        settings.musicVolume == GameConfig.musicVolume &&
				                        settings.soundVolume == GameConfig.soundVolume &&
				                        settings.language == GameConfig.language &&
				                        settings.fontSize == GameConfig.fontSize &&
				                        settings.offlineMode == GameConfig.offlineMode &&
				                        settings.modId == GameConfig.modId);
			}
		});
		final Label textSizeLabel = new Label(translator.translate("Text size "), skin);
		final SelectBox fontSizeBox = new SelectBox(skin);
		// fontSize stores the index, not the point size: index 2 is the 14 entry, which Defaults
		// picks.
		fontSizeBox.setItems(" 12", " 13", " 14", " 15", " 16");
		fontSizeBox.setSelectedIndex(GameConfig.fontSize);
		fontSizeBox.addListener(new ChangeListener() {
			@Override
			public final void changed(ChangeEvent event, Actor actor) {
				// A change here counts toward needRestart in dispose, together with a language
				// change.
				settings.fontSize = fontSizeBox.getSelectedIndex();
				applyButton.setDisabled(settings.resolution == GameConfig.resolution &&
				                        settings.menuRight == GameConfig.menuRight &&
				                        settings.combatText == GameConfig.combatText &&
				                        settings.lootTooltips == GameConfig.lootTooltips &&
				                        settings.showFps == GameConfig.showFps &&
				                        settings.showTouchpad == GameConfig.showTouchpad &&
				                        settings.useMouse == GameConfig.useMouse &&
				                        settings.vsync == GameConfig.vsync &&
				                        settings.antiAlias == GameConfig.antiAlias &&
				                        settings.musicVolume == GameConfig.musicVolume &&
				                        settings.soundVolume == GameConfig.soundVolume &&
				                        settings.language == GameConfig.language &&
				                        settings.fontSize == GameConfig.fontSize &&
				                        settings.offlineMode == GameConfig.offlineMode &&
				                        settings.modId == GameConfig.modId);
			}
		});
		final Table interfacePanel = panels[tabInterface];
		// Two side-by-side column tables, each with a label and control row followed by three
		// check box rows that span both columns.
		final Table col1 = new Table();
		col1.defaults().align(Align.left).pad(GameConfig.cellPadding);
		final Table col2 = new Table();
		col2.defaults().align(Align.left).pad(GameConfig.cellPadding);
		col1.add(languageLabel);
		col1.add(languageBox);
		col2.add(textSizeLabel);
		// The font size box is fixed at three spacing units wide, whatever the width of its item
		// text.
		col2.add(fontSizeBox).width(GameConfig.spacing * 3);
		col1.row();
		col2.row();
		col1.add(menuRightBox).colspan(2);
		col2.add(combatTextBox).colspan(2);
		col1.row().colspan(2);
		col2.row().colspan(2);
		col1.add(fpsBox).colspan(2);
		col2.add(mouseBox).colspan(2);
		col1.row();
		col2.row();
		col1.add(touchpadBox).colspan(2);
		col2.add(lootBox).colspan(2);
		// Both columns grow to share the panel's width and height, each padded by the panel
		// padding.
		interfacePanel.add(col1).grow().pad(GameConfig.panelPadding);
		interfacePanel.add(col2).grow().pad(GameConfig.panelPadding);
		// services panel
		final Table servicesPanel = panels[tabServices];
		servicesPanel.defaults().align(Align.left).pad(GameConfig.cellPadding);
		final CheckBox offlineBox = new CheckBox(translator.translate("Offline mode"), skin);
		// Only on Android is the offline box live. Its ChangeListener, unlike the click listeners,
		// also runs when setChecked is called from code, as in Defaults.
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			offlineBox.setChecked(GameConfig.offlineMode);
			offlineBox.addListener(new ChangeListener() {
				@Override
				public final void changed(ChangeEvent event, Actor actor) {
					// Stores the box state and recomputes Apply, like the other listeners.
					settings.offlineMode = offlineBox.isChecked();
					applyButton.setDisabled(settings.resolution == GameConfig.resolution &&
					                        settings.menuRight == GameConfig.menuRight &&
					                        settings.combatText == GameConfig.combatText &&
					                        settings.lootTooltips == GameConfig.lootTooltips &&
					                        settings.showFps == GameConfig.showFps &&
					                        settings.showTouchpad == GameConfig.showTouchpad &&
					                        settings.useMouse == GameConfig.useMouse &&
					                        settings.vsync == GameConfig.vsync &&
					                        settings.antiAlias == GameConfig.antiAlias &&
					                        settings.musicVolume == GameConfig.musicVolume &&
					                        settings.soundVolume == GameConfig.soundVolume &&
					                        settings.language == GameConfig.language &&
					                        settings.fontSize == GameConfig.fontSize &&
					                        settings.offlineMode == GameConfig.offlineMode &&
					                        settings.modId == GameConfig.modId);
				}
			});
		} else {
			// Elsewhere the box is shown checked, disabled and untouchable, with no listener, so
			// this box never changes settings.offlineMode.
			offlineBox.setChecked(true);
			offlineBox.setDisabled(true);
			offlineBox.setTouchable(Touchable.disabled);
		}
		servicesPanel.add(offlineBox);
		// A wrapped, light gray note beside the box, limited to the note width so it breaks into
		// lines.
		final Label offlineNote = new Label(translator.translate("(Offline mode will not be able to get new quests and sync data.)"), skin, "tooltip_no_bg");
		offlineNote.setColor(Color.LIGHT_GRAY);
		offlineNote.setWrap(true);
		servicesPanel.add(offlineNote).width(GameConfig.noteWidth);
		// bottom buttons
		final Button defaultsButton = new TextButton(translator.translate("Defaults"), skin, "default_title");
		defaultsButton.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				// Defaults only fills settings and the widgets; nothing is saved until Apply is
				// clicked and the screen is disposed.
				settings.vsync = true;
				settings.antiAlias = 1;
				settings.musicVolume = 1;
				settings.soundVolume = 1;
				settings.menuRight = false;
				settings.combatText = true;
				settings.showFps = false;
				settings.lootTooltips = true;
				// Non-mobile builds default to the mouse and mobile builds to the touchpad;
				// showTouchpad is derived from that choice so the two stay exclusive.
				settings.useMouse = !GameConfig.mobile;
				settings.showTouchpad = !settings.useMouse;
				settings.language = 0;
				settings.fontSize = 2;
				// 0 maps to list index 1, the 800x480 entry.
				settings.resolution = 0;
				settings.offlineMode = true;

				// Slider and select box setters fire change events, so their ChangeListeners run
				// here and copy the widget values back into settings. The check box setters do not
				// trigger the click handlers.
				musicSlider.setValue(settings.musicVolume);
				soundSlider.setValue(settings.soundVolume);
				antiAliasBox.setSelectedIndex(settings.antiAlias);
				resolutionBox.setSelectedIndex(settings.resolution + 1);
				vsyncBox.setChecked(settings.vsync);
				combatTextBox.setChecked(settings.combatText);
				fpsBox.setChecked(settings.showFps);
				touchpadBox.setChecked(settings.showTouchpad);
				// Set directly because mouseBox.setChecked below does not run the mouse box's
				// click handler; on non-mobile builds useMouse is true and the box is locked, as
				// the mouse listener would do.
				touchpadBox.setDisabled(!GameConfig.mobile);
				lootBox.setChecked(settings.lootTooltips);
				mouseBox.setChecked(settings.useMouse);
				// These literals equal settings.language and settings.fontSize set above, so the
				// select box listeners write the same values back.
				languageBox.setSelectedIndex(0);
				fontSizeBox.setSelectedIndex(2);
				menuRightBox.setChecked(settings.menuRight);
				offlineBox.setChecked(settings.offlineMode);
				// Forced on after the change listeners above have recomputed it, so Defaults can
				// always be applied, even when the defaults match GameConfig.
				applyButton.setDisabled(false);
				super.clicked(event, x, y);
			}
		});
		// setup root table
		final Table root = new Table();
		// The root fills the stage and is drawn over the shared background from the current
		// screen's assets.
		root.setFillParent(true);
		root.setBackground(new TextureRegionDrawable(BaseStage.currentScreen.assets.getBackground()));
		final Table tabs = new Table();
		// growX on each tab cell spreads the five tabs across the top row; the content row below
		// takes the remaining space.
		tabs.defaults().growX();
		tabs.add(modsTab);
		tabs.add(videoTab);
		tabs.add(audioTab);
		tabs.add(interfaceTab);
		tabs.add(servicesTab);
		root.add(tabs).growX().align(Align.topLeft);
		root.row();
		root.add(content).grow();
		root.row();
		final Table buttons = new Table();
		// uniform gives the three bottom buttons equal size; expandX on the Defaults cell pushes
		// Back to the left and Apply to the right.
		buttons.defaults().uniform().pad(GameConfig.cellPadding);
		buttons.add(backButton);
		buttons.add(defaultsButton).expandX();
		buttons.add(applyButton);
		root.add(buttons).growX();
		root.pack();
		stage.addActor(root);
		// Routes input to this stage; the Back and Escape handling above works only while the
		// stage is the input processor.
		Gdx.input.setInputProcessor(stage);
	}
	@Override
	public final void render(float delta) {
		// Clears the color buffer each frame, then advances actor actions by delta and draws the
		// stage.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
		stage.draw();
	}
	/**
	 * Nothing to do on show, because the constructor already builds the UI and takes input.
	 */
	@Override
	public final void show() {}
	@Override
	public final void dispose() {
		// The stage is disposed whether or not the changes are applied.
		stage.dispose();
		if (dirty) {
			// Computed before GameConfig is overwritten below, since afterwards these comparisons
			// would always find the values equal.
			boolean needRestart = settings.language != GameConfig.language || settings.fontSize != GameConfig.fontSize;
			// With no language or font size change, a new resolution is stored and saved at once
			// through GameConfig.save; in either case it is copied into GameConfig further down.
			if (!needRestart && settings.resolution != GameConfig.resolution) {
				GameConfig.resolution = settings.resolution;
				GameConfig.save();
			}
			// prefs
			final Preferences prefs = Gdx.app.getPreferences("flareconfig2");
			// Each setting is written under its own key, with resolution stored under zoom; the
			// writes are committed by flush.
			prefs.putFloat("music_volume", settings.musicVolume);
			prefs.putFloat("sound_volume", settings.soundVolume);
			prefs.putBoolean("menu_right", settings.menuRight);
			prefs.putBoolean("combat_text", settings.combatText);
			prefs.putBoolean("use_mouse", settings.useMouse);
			// Touchpad is stored as off whenever the mouse is in use, whatever the pending flag
			// holds.
			prefs.putBoolean("show_touchpad", !settings.useMouse && settings.showTouchpad);
			prefs.putBoolean("vsync", settings.vsync);
			prefs.putInteger("anti_alias", settings.antiAlias);
			prefs.putBoolean("show_fps", settings.showFps);
			prefs.putBoolean("loot_tooltips", settings.lootTooltips);
			prefs.putInteger("language", settings.language);
			prefs.putInteger("font_size", settings.fontSize);
			prefs.putBoolean("offline_mode", settings.offlineMode);
			prefs.putInteger("mod_id", settings.modId);
			prefs.putInteger("zoom", settings.resolution);
			prefs.flush();
			// A changed campaign reads its data through its own mods.
			final boolean modChanged = settings.modId != GameConfig.modId;
			// apply changes
			GameConfig.vsync = settings.vsync;
			// Copies each pending field into the live config; this must follow the needRestart and
			// modChanged comparisons above.
			GameConfig.antiAlias = settings.antiAlias;
			GameConfig.musicVolume = settings.musicVolume;
			GameConfig.soundVolume = settings.soundVolume;
			GameConfig.menuRight = settings.menuRight;
			GameConfig.combatText = settings.combatText;
			GameConfig.showFps = settings.showFps;
			GameConfig.showTouchpad = settings.showTouchpad;
			GameConfig.lootTooltips = settings.lootTooltips;
			GameConfig.useMouse = settings.useMouse;
			GameConfig.language = settings.language;
			GameConfig.fontSize = settings.fontSize;
			GameConfig.offlineMode = settings.offlineMode;
			GameConfig.modId = settings.modId;
			GameConfig.resolution = settings.resolution;
			// The order matters: the new mod manager exists before assets reload, and the item
			// database is rebuilt last. A language or font size change alone reloads assets but
			// keeps the existing mods and items.
			if (modChanged) BaseStage.currentScreen.mods = new ModManager();
			if (needRestart || modChanged) BaseStage.currentScreen.assets.reload();
			if (modChanged) BaseStage.currentScreen.items = new ItemDatabase();
		}
		// Drops the pending settings after they have been applied or discarded.
		settings = null;
	}
}
