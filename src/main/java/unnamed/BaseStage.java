/*
 * Gives subclasses an update hook and one static currentScreen shared by all of them.
 */
package unnamed;

public abstract class BaseStage {
    public static GameScreen currentScreen;

    public abstract void update();

}
