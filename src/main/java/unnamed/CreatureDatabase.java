/*
 * Reads every creature file the mods list under creatures once, at construction, and keeps each
 * file's type and level. lookup then answers with the first file that matches a type and a level
 * range. Construction reads BaseStage.currentScreen.mods, so that must be set before a
 * CreatureDatabase is made.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The creature files of the mods (creatures/list.fl), by type and level.
 */
public final class CreatureDatabase {
    private final ArrayList<Entry> entries = new ArrayList<>();

    public static final class Entry {
        /** The creature file; empty when nothing matched. */
        public String name = "";
        String type = "";
        int level;
    }

    public CreatureDatabase() {
        final String[] files = BaseStage.currentScreen.mods.listFiles("creatures", false);
        // A null file list leaves the database empty, so every later lookup returns a blank Entry.
        if (files == null) {
            return;
        }
        for (String file : files) {
            final FlareTextReader reader = new FlareTextReader();
            if (reader.open(file, "Could not open creature file")) {
                final Entry entry = new Entry();
                entry.name = file;
                while (reader.next()) {
                    if (reader.key.equals("type")) {
                        entry.type = reader.value;
                    } else if (reader.key.equals("level")) {
                        // A file with no level line keeps level 0; a value that is not a number
                        // throws NumberFormatException out of the constructor.
                        entry.level = Integer.parseInt(reader.value);
                    }
                }
                reader.close();
                // A file that fails to open is logged by the reader and left out of the list.
                entries.add(entry);
            }
        }
    }

    /** The first creature of the type within the levels; a maxLevel of 0 takes any level. */
    public Entry lookup(String type, int minLevel, int maxLevel) {
        for (Entry entry : entries) {
            // Example: with minLevel 3 and maxLevel 5 a level-2 entry is skipped and a level-4 one
            // returned; with maxLevel 0 the first entry of the type wins, whatever its level.
            if (entry.type.equals(type) && (maxLevel == 0 || (entry.level >= minLevel && entry.level <= maxLevel))) {
                return entry;
            }
        }
        // No match gives a fresh Entry whose name is empty rather than null.
        return new Entry();
    }
}
