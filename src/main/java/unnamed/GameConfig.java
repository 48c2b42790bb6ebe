/*
 * Holds the game's settings as statics: user settings that load reads from the "flareconfig2"
 * preferences and save writes back, fixed rules, and layout sizes. The static block fills the
 * attribute and resistance lists and sets the world size for the default resolution. load and save
 * both call setWorldSize again, so the derived layout values follow the zoom setting. load should
 * run before anything reads mobile, useMouse or the world size.
 */
package unnamed;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.ArrayList;

/**
 * Game settings. The user settings are loaded from the preferences "flareconfig2" and written back
 * by save(); the rest are fixed rules and layout sizes. Sizes are in stage units.
 */
public final class GameConfig {
    /** A primary attribute: its name, and the short name used as a stat key. */
    public static final class Attribute {
        public final String name;
        public final String shortName;

        Attribute(String name, String shortName) {
            this.name = name;
            this.shortName = shortName;
        }
    }

    /** A damage resistance; "<name>_resist" is its stat key. */
    public static final class Resistance {
        public final String name;

        Resistance(String name) {
            this.name = name;
        }
    }

    /** A custom stat that items can raise. */
    public static final class CustomStat {
        public final String key;

        CustomStat(String key) {
            this.key = key;
        }
    }

    // user settings (preferences)
    public static float musicVolume = 1;
    public static float soundVolume = 1;
    /** The menu column sits on the right, and the panels and tooltip swap sides. */
    public static boolean menuRight = false;
    public static boolean combatText = true;
    public static boolean useMouse;
    public static boolean showTouchpad;
    public static boolean vsync = true;
    /** 0 off, 1 mipmaps. */
    public static int antiAlias = 1;
    public static boolean showFps = false;
    public static boolean lootTooltips = true;
    /** Index into Constants.LOCALES; 0 is English. */
    public static int language = 0;
    /** 0 to 4 for font sizes 12 to 16. */
    public static int fontSize = 2;
    public static boolean offlineMode = true;
    /** 0 or 1, the campaign of ModManager. */
    public static int modId = 0;
    /** -1, 0 or 1 for the world sizes 480x240, 800x480 and 1280x800 (key "zoom"). */
    public static int resolution = 0;

    // platform
    public static boolean mobile;
    /** Saves go to local files rather than cloud snapshots; follows offlineMode when loaded. */
    public static boolean useLocalSave = true;
    public static String saveDirectory = "";
    public static final String savePrefix = "slot";
    public static final boolean SKIP_SILENT_SIGN_IN = false;

    // hero and rules
    public static final SaveSlotInfo[] CLASSES = {
            new SaveSlotInfo("Adventurer", "A hero without a specialty."),
            new SaveSlotInfo("Warrior", "Strong in melee, wears heavy armor."),
            new SaveSlotInfo("Ranger", "Fights from afar with bows."),
            new SaveSlotInfo("Mage", "Casts powerful spells.")
    };
    public static boolean PERMADEATH_FORCED = false;
    public static final ArrayList<Attribute> attributes = new ArrayList<>();
    public static final ArrayList<Resistance> resistances = new ArrayList<>();
    public static final ArrayList<CustomStat> statList = new ArrayList<>();
    static {
        attributes.add(new Attribute("Strength", "str"));
        attributes.add(new Attribute("Dexterity", "dex"));
        attributes.add(new Attribute("Intellect", "int"));
        attributes.add(new Attribute("Vitality", "vit"));
        resistances.add(new Resistance("fire"));
        resistances.add(new Resistance("ice"));
        setWorldSize();
    }
    public static final int currencyItemId = 1;
    public static final String currencyName = "Gold";
    public static final boolean deathPenaltyEnabled = true;
    /** Percent of the gold held that a death (deathState 2) costs. */
    public static final int deathGoldPercent = 0;
    public static final int deathXpPercent = 0;
    public static final int deathLevelXpPercent = 10;
    public static final boolean dropItemsOnDeath = true;
    public static final boolean COLLISION_CHECKS = true;
    public static final boolean autoCast = true;
    public static final boolean dragDisabled = false;
    public static final float dragThreshold = 16;
    public static final float aimOffset = 1;
    /** Seconds before a tooltip shows. */
    public static final float tooltipDelay = 0.5f;

    // layout (stage units)
    public static float worldWidth;
    public static float worldHeight;
    public static final float UNIT = 32;
    public static final float spacing = 8;
    public static final float padding = 4;
    public static final float smallPadding = 2;
    public static final float mediumPad = 6;
    public static final float cellPadding = 4;
    public static final float panelPadding = 8;
    public static final float margin = 16;
    public static final float iconSize = 32;
    public static final float ICON_PADDING = 2;
    public static final float BUTTON_ICON = 48;
    public static final float buttonSize = 40;
    public static final float rowHeight = 32;
    public static final float SLOT_MARGIN = 4;
    public static final float slotSizeLarge = 48;
    public static final float slotSizeSmall = 32;
    public static final boolean useLargeSlots = false;
    public static final float barWidth = 200;
    public static final float barHeight = 12;
    public static final float panelX = 32;
    public static final float panelWidth = 280;
    public static final float panelHeight = 360;
    public static final float mirroredTooltipX = 0;
    public static final float TOOLTIP_MAX_WIDTH = 300;
    public static final float noteWidth = 360;
    public static final int minimapSize = 128;
    /** Follow the world size. */
    public static float mirroredPanelX;
    public static float FLIP_X;
    public static float dialogX;
    public static float dialogY;
    public static int minimapRight;
    public static int minimapY;

    /**
     * Never instantiated; every member is static.
     */
    private GameConfig() {
    }

    /** Reads the settings; a missing key keeps its default. */
    public static void load() {
        // Only Android and iOS count as mobile; desktop and web do not.
        mobile = Gdx.app.getType() == Application.ApplicationType.Android
                || Gdx.app.getType() == Application.ApplicationType.iOS;
        // load and save open the same store by name, so every key written by save is read back
        // here.
        final Preferences prefs = Gdx.app.getPreferences("flareconfig2");
        musicVolume = prefs.getFloat("music_volume", musicVolume);
        soundVolume = prefs.getFloat("sound_volume", soundVolume);
        menuRight = prefs.getBoolean("menu_right", menuRight);
        combatText = prefs.getBoolean("combat_text", combatText);
        // The defaults chain: with nothing stored, a mobile device gets useMouse false and so a
        // visible touchpad, while a desktop gets the reverse.
        useMouse = prefs.getBoolean("use_mouse", !mobile);
        showTouchpad = prefs.getBoolean("show_touchpad", !useMouse);
        vsync = prefs.getBoolean("vsync", vsync);
        antiAlias = prefs.getInteger("anti_alias", antiAlias);
        showFps = prefs.getBoolean("show_fps", showFps);
        lootTooltips = prefs.getBoolean("loot_tooltips", lootTooltips);
        language = prefs.getInteger("language", language);
        fontSize = prefs.getInteger("font_size", fontSize);
        offlineMode = prefs.getBoolean("offline_mode", offlineMode);
        modId = prefs.getInteger("mod_id", modId);
        // The resolution is stored under the key "zoom" and must be read before setWorldSize uses
        // it.
        resolution = prefs.getInteger("zoom", resolution);
        // The save mode follows offlineMode on every load; useLocalSave itself is never written to
        // the store.
        useLocalSave = offlineMode;
        setWorldSize();
    }

    /** Writes the settings and applies the resolution. */
    public static void save() {
        final Preferences prefs = Gdx.app.getPreferences("flareconfig2");
        prefs.putFloat("music_volume", musicVolume);
        prefs.putFloat("sound_volume", soundVolume);
        prefs.putBoolean("menu_right", menuRight);
        prefs.putBoolean("combat_text", combatText);
        prefs.putBoolean("use_mouse", useMouse);
        prefs.putBoolean("show_touchpad", showTouchpad);
        prefs.putBoolean("vsync", vsync);
        prefs.putInteger("anti_alias", antiAlias);
        prefs.putBoolean("show_fps", showFps);
        prefs.putBoolean("loot_tooltips", lootTooltips);
        prefs.putInteger("language", language);
        prefs.putInteger("font_size", fontSize);
        prefs.putBoolean("offline_mode", offlineMode);
        prefs.putInteger("mod_id", modId);
        prefs.putInteger("zoom", resolution);
        // flush makes the put values persist in the store.
        prefs.flush();
        // Applies a resolution changed on the options screen at once, without a reload.
        setWorldSize();
    }

    private static void setWorldSize() {
        // Any negative value picks the smallest size and any value above 0 the largest, so both 1
        // and 5 give 1280 by 800.
        if (resolution < 0) {
            worldWidth = 480;
            worldHeight = 240;
        } else if (resolution == 0) {
            worldWidth = 800;
            worldHeight = 480;
        } else {
            worldWidth = 1280;
            worldHeight = 800;
        }
        // Example at 800 by 480: mirroredPanelX is 800 - 32 - 280 = 488, FLIP_X and dialogX are
        // 400, dialogY is 120, minimapRight is 784 and minimapY is 480 - 128 - 16 = 336.
        mirroredPanelX = worldWidth - iconSize - panelWidth;
        FLIP_X = worldWidth / 2;
        dialogX = worldWidth / 2;
        dialogY = worldHeight / 4;
        minimapRight = (int) (worldWidth - margin);
        minimapY = (int) (worldHeight - minimapSize - margin);
    }
}
