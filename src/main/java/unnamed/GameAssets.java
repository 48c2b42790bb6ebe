/*
 * Owns the game's shared art. Construction builds a blank texture and the UI skin; textures are
 * loaded from mod-resolved paths, and the two menu backgrounds are made on first request and then
 * cached. reload rebuilds the skin and the translations after a language or font size change, and
 * needs BaseStage.currentScreen's mods and translator.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * The game's shared art: the UI skin, a blank texture and the menu backgrounds. Textures are
 * looked up through the mods.
 */
public final class GameAssets {
    public Skin skin;
    /** A 1x1 transparent texture, drawn where an animation has no image. */
    public final Texture blankTexture;
    private TextureRegion background;
    private TextureRegion menuBackground;

    public GameAssets() {
        final Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.CLEAR);
        pixmap.fill();
        blankTexture = new Texture(pixmap);
        // The pixmap is only needed to fill the texture, so it is disposed of right away.
        pixmap.dispose();
        loadSkin();
    }

    /** Loads the skin, its fonts scaled to GameConfig.fontSize (index 2 is the fonts' own size). */
    private void loadSkin() {
        skin = new Skin(Gdx.files.internal("uiskin/uiskin.json"));
        for (BitmapFont font : skin.getAll(BitmapFont.class).values()) {
            // Example: fontSize 0 gives 12/14, about 0.86, and fontSize 4 gives 16/14, about 1.14.
            font.getData().setScale((12 + GameConfig.fontSize) / 14f);
        }
    }

    /** Loads a texture from the mods; mipmaps are used only when anti-aliasing is on. */
    public Texture loadTexture(String path, boolean useMipMaps) {
        // Mipmaps need both the caller's request and antiAlias 1; only then is the trilinear
        // minification filter set.
        final boolean mipMaps = useMipMaps && GameConfig.antiAlias == 1;
        final Texture texture = new Texture(Gdx.files.internal(BaseStage.currentScreen.mods.resolveModPath(path)), mipMaps);
        if (mipMaps) texture.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
        return texture;
    }

    public Texture loadTexture(String path) {
        return loadTexture(path, false);
    }

    public boolean exists(String path) {
        // Unlike loadTexture, this does not resolve the path through the mods, so callers pass an
        // already resolved path.
        return Gdx.files.internal(path).exists();
    }

    /** Background of the menu screens. */
    public TextureRegion getBackground() {
        // Loaded on the first call and then kept for the life of this object.
        if (background == null) background = new TextureRegion(loadTexture("images/menus/background.png"));
        return background;
    }

    /** Background shown while a menu screen is being prepared. */
    public TextureRegion getMenuBackground() {
        if (menuBackground == null) menuBackground = new TextureRegion(loadTexture("images/menus/loading.png"));
        return menuBackground;
    }

    /** Reloads the skin and the translations after the language or font size changed. */
    public void reload() {
        // The old skin is disposed of before the new one is loaded, so its textures and fonts are
        // freed.
        skin.dispose();
        loadSkin();
        BaseStage.currentScreen.translator.loadLanguage(GameConfig.language);
        // Stat names are filled again from the translator that was just reloaded.
        StatDefs.populate(BaseStage.currentScreen.translator);
        // the inventory makes its tooltips again in the new language when it shows
        MenuPanel.activate(2);
    }
}
