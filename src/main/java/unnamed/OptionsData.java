/*
 * Each field copies the matching GameConfig option when an instance is created. The options screen
 * can then change these copies without touching GameConfig, and a new instance always starts from
 * the current GameConfig values.
 */
package unnamed;

/**
 * The settings edited on the options screen, starting as a copy of GameConfig.
 */
final class OptionsData {
    float musicVolume = GameConfig.musicVolume;
    float soundVolume = GameConfig.soundVolume;
    boolean menuRight = GameConfig.menuRight;
    boolean combatText = GameConfig.combatText;
    boolean useMouse = GameConfig.useMouse;
    boolean showTouchpad = GameConfig.showTouchpad;
    boolean vsync = GameConfig.vsync;
    int antiAlias = GameConfig.antiAlias;
    boolean showFps = GameConfig.showFps;
    boolean lootTooltips = GameConfig.lootTooltips;
    int language = GameConfig.language;
    int fontSize = GameConfig.fontSize;
    boolean offlineMode = GameConfig.offlineMode;
    int modId = GameConfig.modId;
    int resolution = GameConfig.resolution;
}
