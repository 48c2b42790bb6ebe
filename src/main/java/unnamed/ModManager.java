/*
 * Maps game data paths onto the folders of an ordered list of mods, with later mods taking
 * priority over earlier ones. The campaign chosen by GameConfig.modId at construction fixes that
 * mod list. resolveModPath returns the copy of a file from the highest-priority mod that has one
 * and caches each hit. listFiles collects a path from every mod, in order, expanding folders
 * through their list.fl index. update empties the cache and the shared scratch list.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ObjectMap;

import java.io.File;
import java.util.ArrayList;

/** Resolves game data paths through the active mods. */
public final class ModManager extends BaseStage {
    // Possible campaigns
    static final CampaignConfig empyreanConfig = new CampaignConfig();
    /**
     * The second campaign; the static block below overwrites the empyrean defaults that
     * CampaignConfig starts with, setting label explicitly because the field default was built
     * from the old version.
     */
    private static final CampaignConfig flareConfig = new CampaignConfig();
    static {
        flareConfig.index = 1;
        flareConfig.name = "alpha";
        flareConfig.version = "0.19";
        flareConfig.label = "flare" + flareConfig.version;
        flareConfig.startMap = "maps/frontier_outpost.fl";
        flareConfig.startPosition.setXY(46.5f, 57.5f);
        // Order runs from lowest to highest priority, since resolveModPath scans from the end.
        flareConfig.modNames = new String[] { "default_mod", "fantasycore", "alpha_demo" };
    }

    // Resolved path cache
    private ObjectMap<String, String> pathCache =
        new ObjectMap<String, String>(512);
    // Mod list
    private String[] modOrder;
    /**
     * Static scratch list that every instance shares; each listFiles call clears it and copies its
     * contents out.
     */
    private static ArrayList<String> modFiles = new ArrayList<String>();

    // Campaign config
    int campaignIndex = GameConfig.modId;

    /**
     * Mod order is fixed at construction. GameConfig.modId 0 selects empyrean and any other value
     * selects flare.
     */
    public ModManager() {
        if (campaignIndex == 0) {
            modOrder = empyreanConfig.modNames;
        } else {
            modOrder = flareConfig.modNames;
        }
    }

    /**
     * Any index other than 0 returns the flare campaign.
     */
    static CampaignConfig getCampaign(int index) {
        if (index == 0) {
            return empyreanConfig;
        }
        return flareConfig;
    }

    /**
     * For example, with mods default_mod, fantasycore and alpha_demo, a file present in
     * default_mod and alpha_demo resolves to the one under mods/alpha_demo, and a file found in no
     * mod is returned unchanged. Only the separator before localPath is platform-specific; the one
     * after "mods" is always a forward slash.
     */
    public String resolveModPath(String localPath) {
        if (!pathCache.containsKey(localPath)) {
            for (int i = modOrder.length; i > 0; i--) {
                String path = "mods/" + modOrder[i - 1] + File.separator + localPath;
                if (Gdx.files.internal(path).exists()) {
                    pathCache.put(localPath, path);
                    return path;
                }
            }
            return localPath;
        }
        return pathCache.get(localPath);
    }

    public String[] listFiles(String directoryName) {
        return listFiles(directoryName, true);
    }

    /**
     * Mods are visited from lowest to highest priority. A path with no extension is treated as a
     * folder whose list.fl holds comma-separated names. With absolutePath set, every mod's match
     * is added, so duplicates across mods remain; otherwise local names are deduplicated. The
     * result is null, not an empty array, when nothing matches.
     */
    public String[] listFiles(String localPath, boolean absolutePath) {
        modFiles.clear();
        for (int i = 0; i < modOrder.length; i++) {
            String globalPath = "mods/" + modOrder[i] + File.separator + localPath;
            FileHandle list = Gdx.files.internal(globalPath);
            if (list.exists()) {
                if (Geometry.hasNoExtension(list.path())) {
                    String[] names = list.child("list.fl").readString().split(",");
                    modFiles.ensureCapacity(names.length);
                    for (int j = 0; j < names.length; j++) {
                        if (absolutePath) {
                            modFiles.add(globalPath + File.separator + names[j]);
                        } else {
                            String localName = localPath + File.separator + names[j];
                            if (!modFiles.contains(localName)) {
                                modFiles.add(localName);
                            }
                        }
                        names[j] = null;
                    }
                } else {
                    if (absolutePath) {
                        modFiles.add(globalPath);
                    } else if (!modFiles.contains(localPath)) {
                        modFiles.add(localPath);
                    }
                }
            }
        }
        String[] flatten = null;
        if (modFiles.size() != 0) {
            flatten = new String[modFiles.size()];
            for (int i = 0; i < flatten.length; i++) {
                flatten[i] = modFiles.get(i);
            }
        }
        return flatten;
    }

    /**
     * Drops cached resolutions so the next lookups search the mod folders again.
     */
    @Override
    public void update() {
        pathCache.clear();
        modFiles.clear();
    }

    /**
     * The field defaults describe the empyrean campaign, which empyreanConfig uses unchanged with
     * index 0; label is computed once from the default version.
     */
    static final class CampaignConfig {
        int index;
        String name = "empyrean";
        String subtitle = "";
        String version = "1.0";
        String label = "empyrean" + version;
        String[] modNames = new String[]{"default_mod", "fantasycore", "empyrean_campaign"};
        String startMap = "maps/arrival.fl";
        FloatPoint startPosition = new FloatPoint(20.0f, 20.0f);
    }
}
