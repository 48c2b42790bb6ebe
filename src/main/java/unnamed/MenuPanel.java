package unnamed;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Scaling;

/**
 * Base for HUD panels. Each panel is identified by one bit: the bit in openMask asks for the panel
 * to open, and the bit in activeMask marks it active. A panelBit of 0 never changes either mask.
 */
public abstract class MenuPanel extends BaseStage {

    // static
    public static int openMask = 0, activeMask = 0;
    /**
     * Drop targets read bit 2 as "payload is an ItemStack" and bit 4 as "payload is an Integer
     * power id".
     */
    static int inputFlags = 0;
    static DragAndDrop dragDrop = new DragAndDrop();
    // dynamic
    public long lastUpdateTime = 0;
    Table root;

    /**
     * These are read from currentScreen when the panel is built, so currentScreen must be set up
     * before any panel is constructed.
     */
    public Translator localizer = currentScreen.translator;
    public SoundManager soundManager = currentScreen.soundManager;
    public Creature player = currentScreen.player;
    public Skin skin = currentScreen.assets.skin;
    final int panelBit;

    public MenuPanel(int mask) {
        this.panelBit = mask;
    }

    // open - requests the panel to open by setting its bit in openMask
    final void open() {
        // Only records the request; show() clears the bit again.
        if (!isShown() && (openMask & panelBit) == 0)
            openMask |= panelBit;
    }

    public void onStateChanged(int slot, boolean fullRefresh) {
    }

    // isShown - true for panels that are visible
    public boolean isShown() {
        // Subclasses must assign root in their constructor before this is called.
        return root.isVisible();
    }

    // returns the number of UI panels open
    public static int openCount() {
        // Counts only bits 0, 2 and 5. Each term is divided by its own bit value to give 0 or 1,
        // so openMask 0b100101 gives 1+1+1 = 3. Other bits are ignored.
        return (openMask & 1) + (openMask & (1 << 5)) / (1 << 5) + (openMask & (1 << 2)) / (1 << 2);
    }

    public void show() {
        // The XOR clears the bit only because it is known to be set here; an unconditional XOR
        // would set a clear bit.
        if ((openMask & this.panelBit) != 0)
            openMask ^= this.panelBit; // clear open flag
        root.setVisible(true);
    }

    public void hide() {
        // A slide tied to this panel is closed first. The match is by panelBit, so panels sharing
        // a bit share the slide.
        if (currentScreen.slideController != null) {
            SlideController slide = currentScreen.slideController;
            int mask = this.panelBit;
            if (slide.current != null && slide.current.panelBit == mask)
                slide.hide(slide.current);
        }
        root.setVisible(false);
    }

    // isActive - true if the panel bit is set in activeMask
    public final boolean isActive() {
        return (panelBit & activeMask) != 0;
    }

    // activate - set panel mask in activeMask
    public static void activate(int mask) {
        activeMask |= mask;
    }

    // toggleActive - flip the panel mask in activeMask
    public final void toggleActive() {
        // Calling this twice restores the previous state.
        activeMask ^= panelBit;
    }

    // createTitleBar - helper function to create a panel's title bar
    public final Table createTitleBar(String title) {

        Table tableBar;
        Label titleLabel = new Label(localizer.translate(title), skin, "default");

        tableBar = new Table();
        tableBar.setTouchable(Touchable.enabled);
        tableBar.setBackground(skin.getDrawable("title_bg"));
        tableBar.add(new Image(skin.getDrawable("shape1_left"), Scaling.fill, 8)).growY();
        tableBar.add(titleLabel).expandX();
        tableBar.add(new Image(skin.getDrawable("shape1_right"), Scaling.fill, 16)).growY();

        // click listener
        tableBar.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                // move the panel to the front
                root.toFront();
                super.clicked(event, x, y);
            }
        });
        return tableBar;
    }

    // createCloseBar - helper function to create a panel's close bar
    public final Table createCloseBar() {

        Label label = new Label(localizer.translate("Close"), skin);
        Table tableBar = new Table();
        tableBar.setTouchable(Touchable.enabled);
        tableBar.setBackground(skin.getDrawable("title_bg"));
        tableBar.add(new Image(skin.getDrawable("shape2"), Scaling.fill)).growY();
        tableBar.add(label);
        tableBar.add(new Image(skin.getDrawable("shape2"), Scaling.fill)).growY();

        // add listener and return
        tableBar.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                hide();
                super.clicked(event, x, y);
            }
        });
        return tableBar;
    }

    @Override
    public void update() {
    }
}
