/*
 * Adds to libGDX's Android file handling without changing how paths resolve. Its one extra check
 * looks for a mods entry among the internal files, which the Android backend reads from the APK
 * assets.
 */
package unnamed;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.badlogic.gdx.backends.android.DefaultAndroidFiles;

/**
 * The game's files: libGDX's Android files over the APK assets, which also tell whether the game data
 * can be opened.
 */
public class ResourceArchive extends DefaultAndroidFiles {

    public ResourceArchive(AssetManager assets, ContextWrapper contextWrapper, boolean useExternalFiles) {
        super(assets, contextWrapper, useExternalFiles);
    }

    /** Whether the game data, the mods folder of the APK assets, can be opened. */
    public boolean isExpansionOpen() {
        return internal("mods").exists();
    }
}
