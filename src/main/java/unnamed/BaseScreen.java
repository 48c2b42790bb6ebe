/*
 * Gives every screen empty Screen callbacks to override, plus a nextState field that the main
 * render loop polls after each frame. The static fields carry the chosen slot and the new hero's
 * choices from the save slot and creation screens on to later screens, because each screen is a
 * separate object.
 */
package unnamed;

import com.badlogic.gdx.Screen;

/**
 * Base of the screens. The screen sets nextState to leave; the caller then switches screens:
 * 0 title, 1 save slots, 2 play, 3 hero creation.
 */
public abstract class BaseScreen implements Screen {
    /** 1-based save slot chosen on the save slot screen. */
    public static int slotNumber;
    /** Hero chosen on the creation screen for a new game. */
    public static String heroId;
    public static String heroHead;
    public static String heroFolder;
    public static String heroName;
    public static int heroClass;
    public static boolean permadeath;

    /** -1 while the screen stays. */
    public int nextState = -1;

    @Override
    public void show() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }
}
