/*
 * Empty menu panel: its root is a hidden table with no content, its panel bit is 0, and update
 * does nothing.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public final class PlaceholderPanel extends MenuPanel {

    String text = "";

    public PlaceholderPanel() {
        super(0);
        this.root = new Table();
        // set frames invisible
        root.setVisible(false);
    }

    @Override
    public final void update() {
    }
}
