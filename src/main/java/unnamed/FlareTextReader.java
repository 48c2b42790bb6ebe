/*
 * Streams a mod data file as key and value pairs and keeps track of the current section name.
 * Callers call open, loop on next while reading key, value or readWord, and then call close. All
 * of these share one reader, so next and close need a successful open first.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Reads a data file of "[section]" headers and "key=value" lines through the mods. Blank lines and
 * lines starting with '#' are skipped.
 */
public final class FlareTextReader {

    public String sectionName = "";
    /** True for the first pair after a new section header. */
    public boolean isNewSection;
    public String key = "";
    public String value = "";
    private BufferedReader reader;

    /** @return false, after logging errorMessage, when the file does not exist */
    public boolean open(String path, String errorMessage) {
        // The path is resolved through the mods, so a mod's copy of the file is the one read.
        final FileHandle file = Gdx.files.internal(BaseStage.currentScreen.mods.resolveModPath(path));
        if (!file.exists()) {
            Gdx.app.error("FlareTextReader", errorMessage + " " + path);
            return false;
        }
        // The file is read through a 256-character buffer and decoded as UTF-8.
        reader = file.reader(256, "UTF-8");
        return true;
    }

    /** Moves to the next key=value pair; false at the end of the file. */
    public boolean next() {
        // Reset on every call, so isNewSection is true only for the first pair after a header; a
        // header with no pairs after it is simply passed over.
        isNewSection = false;
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    // Example: the line "[stats]" sets sectionName to "stats".
                    sectionName = line.substring(1, line.length() - 1);
                    isNewSection = true;
                    continue;
                }
                final int split = line.indexOf('=');
                if (split < 0) {
                    // A line with no equals sign is skipped without a message.
                    continue;
                }
                key = line.substring(0, split).trim();
                value = line.substring(split + 1).trim();
                return true;
            }
        } catch (IOException e) {
            // A read failure is logged and ends the loop, exactly as the end of the file does.
            Gdx.app.error("FlareTextReader", e.getMessage());
        }
        return false;
    }

    /** Takes the value up to the next comma off the value. */
    public String readWord() {
        // Example: the value "3, 4,map" gives "3" and leaves " 4,map"; after the last word the
        // value is empty, and further calls return empty strings.
        final int comma = value.indexOf(',');
        final String word = comma < 0 ? value : value.substring(0, comma);
        value = comma < 0 ? "" : value.substring(comma + 1);
        return word.trim();
    }

    public void close() {
        try {
            reader.close();
        } catch (IOException e) {
            Gdx.app.error("FlareTextReader", e.getMessage());
        }
    }
}
