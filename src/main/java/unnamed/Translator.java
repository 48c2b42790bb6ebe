/*
 * Loads gettext-style .po translation files for one locale from every mod into a single map, then
 * serves translate lookups from it. loadLanguage asks the mod manager for each mod's engine and
 * data .po files, and loadPoFiles parses them in that order, so a later file overwrites earlier
 * entries with the same msgid. translate returns the key itself when no translation exists, fills
 * in the first %d and %s, then turns %% into %. update empties the map until loadLanguage runs
 * again.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;

public final class Translator extends BaseStage {

    /**
     * Maps an unescaped msgid to its unescaped msgstr; only entries where both are non-empty are
     * stored.
     */
    ObjectMap<String, String> translations =
            new ObjectMap<String, String>(512);

    /**
     * index selects an entry in Constants.LOCALES. Missing files are logged only when index is not
     * 0, and loading continues with whatever lists are non-null. An IOException is logged, and
     * entries read before the failure stay in the map.
     */
    public void loadLanguage(int index) {
        translations.clear();

        // File names correspond to locale names
        try {
            String[] poFiles =
                    currentScreen.mods.listFiles(
                            "languages/engine." + Constants.LOCALES[index] + ".po");
            if (poFiles == null && index != 0) {
                Gdx.app.error(
                        "RenderDevice",
                        "Unable to open basic translation files located in languages/engine."
                                + Constants.DEFAULT_LOCALE
                                + ".po");
            }
            String[] gamePoFiles =
                    currentScreen.mods.listFiles(
                            "languages/data." + Constants.LOCALES[index] + ".po");
            if (gamePoFiles == null && index != 0) {
                Gdx.app.error(
                        "RenderDevice",
                        "Unable to open basic translation files located in languages/data."
                                + Constants.DEFAULT_LOCALE
                                + ".po");
            }
            // Engine files are loaded before data files, so a data file's entry replaces an engine
            // entry with the same msgid.
            loadPoFiles(poFiles, gamePoFiles);
        } catch (IOException e) {
            Gdx.app.error("RenderDevice", "resetFont", e);
        }
    }

    /**
     * Lines starting with # are skipped. substring(7, length - 1) removes the msgid keyword, the
     * space and both quotes, so a line reading msgid "Shop" yields Shop; msgstr uses 8 for its
     * longer keyword. msgid keeps its value until the next msgid line.
     */
    private void loadPoFiles(String[] engineFiles, String[] dataFiles)
            throws IOException {
        translations.clear();
        String line;
        BufferedReader reader;
        StringBuilder msgid =
                new StringBuilder();
        StringBuilder msgstr =
                new StringBuilder();

        // Load language resources
        if (engineFiles != null) {
            for (int i = 0; i < engineFiles.length; i++) {
                reader = Gdx.files.internal(engineFiles[i]).reader(8192);
                while ((line = reader.readLine()) != null) {
                    if (!line.startsWith("#")) {

                        // Parse msgid
                        if (line.startsWith("msgid ")) {
                            msgid.setLength(0);
                            msgid.append(
                                    line.substring(7, line.length() - 1));
                            // An empty first string means the text continues on the following
                            // lines that start with a quote; each of them has its outer quotes
                            // removed before being appended.
                            if (msgid.length() <= 0) {
                                // The line ending a multi-line msgid is checked for msgstr below
                                while ((line = reader.readLine()) != null) {
                                    if (line.startsWith("\"")) {
                                        msgid.append(
                                                line.substring(
                                                        1, line.length() - 1));
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }

                        // Parse msgstr
                        if (line.startsWith("msgstr ")) {
                            msgstr.setLength(0);
                            msgstr.append(
                                    line.substring(8, line.length() - 1));

                            // An empty msgid, as in the usual header entry, is never stored.
                            if (msgid.length() > 0) {
                                if (msgstr.length() > 0) {
                                    translations.put(
                                            unescapePoString(msgid.toString()),
                                            unescapePoString(
                                                    msgstr.toString()));
                                } else {
                                    // An empty msgstr on its own line is joined from the following
                                    // quoted lines; if the result is still empty, the entry is
                                    // skipped and translate falls back to the key.
                                    while ((line = reader.readLine()) != null) {
                                        if (line.startsWith("\"")) {
                                            msgstr.append(
                                                    line.substring(
                                                            1,
                                                            line.length() - 1));
                                        } else {
                                            break;
                                        }
                                    }
                                    if (msgstr.length() > 0) {
                                        translations.put(
                                                unescapePoString(
                                                        msgid.toString()),
                                                unescapePoString(
                                                        msgstr.toString()));
                                    }
                                }
                            }
                        }
                    }
                }
                // Each file's reader is closed before the next file is opened.
                StreamUtils.closeQuietly(reader);
            }
        }

        // Load data resources
        if (dataFiles != null) {
            // Parsed the same way as the engine files.
            for (int i = 0; i < dataFiles.length; i++) {
                reader =
                        Gdx.files.internal(
                                        dataFiles[i]).reader(8192);
                while ((line = reader.readLine()) != null) {
                    if (!line.startsWith("#")) {

                        // Parse msgid
                        if (line.startsWith("msgid ")) {
                            msgid.setLength(0);
                            msgid.append(
                                    line.substring(7, line.length() - 1));
                            if (msgid.length() <= 0) {
                                // The line ending a multi-line msgid is checked for msgstr below
                                while ((line = reader.readLine()) != null) {
                                    if (line.startsWith("\"")) {
                                        msgid.append(
                                                line.substring(
                                                        1, line.length() - 1));
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }

                        // Parse msgstr
                        if (line.startsWith("msgstr ")) {
                            msgstr.setLength(0);
                            msgstr.append(
                                    line.substring(8, line.length() - 1));

                            if (msgid.length() > 0) {
                                if (msgstr.length() > 0) {
                                    translations.put(
                                            unescapePoString(msgid.toString()),
                                            unescapePoString(
                                                    msgstr.toString()));
                                } else {
                                    while ((line = reader.readLine()) != null) {
                                        if (line.startsWith("\"")) {
                                            msgstr.append(
                                                    line.substring(
                                                            1,
                                                            line.length() - 1));
                                        } else {
                                            break;
                                        }
                                    }
                                    if (msgstr.length() > 0) {
                                        translations.put(
                                                unescapePoString(
                                                        msgid.toString()),
                                                unescapePoString(
                                                        msgstr.toString()));
                                    }
                                }
                            }
                        }
                    }
                }
                StreamUtils.closeQuietly(reader);
            }
        }
        msgid.setLength(0);
        msgstr.setLength(0);
    }

    /**
     * With no translation for "100%%", the key itself is returned and becomes "100%".
     */
    public String translate(String text) {

        String translated = translations.get(text);
        if (translated == null) {
            translated = text;
        }

        return unescapePercent(translated);
    }

    /**
     * Only the first %d is replaced, so "Level %d of %d" with 5 becomes "Level 5 of %d".
     */
    public String translate(String text, int number) {

        String translated = translations.get(text);
        if (translated == null) {
            translated = text;
        }

        return unescapePercent(translated.replaceFirst("%d", Integer.toString(number)));
    }

    /**
     * Only the first %s is replaced, and a %% inside substitute is collapsed too, because
     * unescapePercent runs after the substitution.
     */
    public String translate(String text, String substitute) {

        String translated = translations.get(text);
        if (translated == null) {
            translated = text;
        }

        // replaceFirst treats substitute as a regex replacement, so a $ or backslash in it is
        // interpreted rather than copied; quoteReplacement keeps it literal.
        return unescapePercent(translated.replaceFirst("%s", Matcher.quoteReplacement(substitute)));
    }

    /**
     * %d is filled in before substitute is inserted, so a %d inside substitute is left as it is.
     */
    public String translate(String text, int number, String substitute) {

        String translated = translations.get(text);
        if (translated == null) {
            translated = text;
        }

        return unescapePercent(translated.replaceFirst("%d", Integer.toString(number)).replaceFirst("%s", Matcher.quoteReplacement(substitute)));
    }

    /**
     * A single % is left unchanged; only a doubled one is collapsed.
     */
    static String unescapePercent(String text) {
        return text.replace("%%", "%");
    }

    /**
     * After this, translate returns every key unchanged until loadLanguage loads a locale again.
     */
    @Override
    public void update() {
        translations.clear();
    }

    /**
     * Only two escapes are handled: a backslash before a quote is dropped, and a backslash
     * followed by n becomes a newline. For example, Say \"hi\"\nBye becomes Say "hi", a line
     * break, and Bye. Quotes are handled before newlines, and any other backslash stays in the
     * text.
     */
    private static String unescapePoString(String str) {
        int index;

        // Strip excess backslashes from escaped quotation marks
        while ((index = str.indexOf("\\\"")) != -1) {
            str = str.substring(0, index) + str.substring(index + 1);
        }

        // Process new lines marked with a backslash character
        while ((index = str.indexOf("\\n")) != -1) {
            str = str.substring(0, index) + "\n" + str.substring(index + 2);
        }

        return str;
    }
}
