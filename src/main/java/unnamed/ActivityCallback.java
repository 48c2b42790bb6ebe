/*
 * Drives the app through the libGDX lifecycle. create() builds one GameScreen as
 * BaseStage.currentScreen and attaches the shared services to it before the title screen appears.
 * render() draws the current screen and, once that screen sets nextState, disposes it and builds
 * the next one. The play screen survives its trips to the options screen, so a running game is
 * resumed rather than rebuilt.
 */
package unnamed;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.soldevia.game.flare.CursorManager;

/**
 * The game's main class: loads the settings, mods, translations, skin and game data, then shows
 * the screens and switches them on their state: 0 title, 1 save slots, 2 play, 3 hero creation,
 * 4 options.
 */
public class ActivityCallback implements ApplicationListener {
    /** The screen shown now. */
    public BaseScreen screen;
    /** Play opened the options screen: it is kept (neither saved nor freed) and shown again after. */
    private boolean playKept;

    @Override
    public void create() {
        GameConfig.load();
        // The screens handle Back themselves: the activity does not close on it.
        Gdx.input.setCatchKey(Keys.BACK, true);
        // Online mode signs in at start; its saves go to the cloud (GameConfig.useLocalSave).
        if (!GameConfig.offlineMode) AppManager.getInstance().launcher.startSignIn();
        GameScreen game = new GameScreen();
        BaseStage.currentScreen = game;
        game.mods = new ModManager();
        game.translator = new Translator();
        game.translator.loadLanguage(GameConfig.language);
        // The translator must have loaded its language before StatDefs.populate reads from it.
        StatDefs.populate(game.translator);
        game.assets = new GameAssets();
        game.animations = new AnimationCache();
        game.soundManager = new SoundManager();
        game.input = new TouchInputHandler();
        game.cursorManager = new CursorManager();
        game.items = new ItemDatabase();
        screen = new TitleScreen();
    }

    @Override
    public void resize(int width, int height) {
        // Without game data create() shows a dialog instead, and there is no screen.
        if (screen == null) return;
        screen.resize(width, height);
    }

    @Override
    public void render() {
        if (screen == null) return;
        screen.render(Gdx.graphics.getDeltaTime());
        int state = screen.nextState;
        if (state == -1) return;
        screen.nextState = -1;
        // Leaving play for options keeps the play screen alive. Leaving any other screen, or
        // leaving play for anything other than options, disposes it.
        if (screen == BaseStage.currentScreen && state == 4) playKept = true;
        else screen.dispose();
        // At this point screen still refers to the screen just left. When that is an options
        // screen opened from play, any exit from it returns to play, whatever state it asked for.
        if (playKept && screen instanceof OptionsScreen) {
            playKept = false;
            state = 2;
        }
        switch (state) {
            case 1: screen = new SaveSlotScreen(); break;
            // Play reuses the single GameScreen and calls start() on it, both for a new game and
            // when coming back from options.
            case 2: screen = BaseStage.currentScreen; BaseStage.currentScreen.start(); break;
            case 3: screen = new CharacterCreationScreen(); break;
            case 4: screen = new OptionsScreen(); break;
            default: screen = new TitleScreen(); break;
        }
        screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void pause() {
        if (screen != null) screen.pause();
    }

    @Override
    public void resume() {
        if (screen != null) screen.resume();
    }

    @Override
    public void dispose() {
        if (screen != null) screen.dispose();
        // While options is open, the kept play screen is not the current screen, so it has to be
        // disposed separately.
        if (playKept) BaseStage.currentScreen.dispose();
    }
}
