/*
 * Holds the game's fixed values: the locale names that GameConfig.language indexes, the fallback
 * locale, and whether the hero shows a target marker.
 */
package unnamed;

/** Fixed values of the game. */
public final class Constants {

    /** Locale names of the translation files, in the order of the options screen's language list. */
    public static final String[] LOCALES = {
            "en", "vi", "cs", "de", "el", "fi", "fr", "gd", "gl", "it",
            "nb", "nl", "pl", "pt", "sv", "ru", "uk", "ja", "zh"
    };
    public static final String DEFAULT_LOCALE = "en";
    /** The hero shows a marker where a power lands (animations/target.fl). */
    public static final boolean showTargetMarker = true;

    /**
     * Private so the class is never instantiated; only its static values are used.
     */
    private Constants() {
    }
}
