/*
 * Scroll pane that scrolls only vertically around a top-left-aligned wrapping label, holding a
 * list of lines with a limit of 50.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;

import java.util.LinkedList;

/** Vertically scrolling pane around a wrapping label. */
public final class WrappedTextPane extends ScrollPane {

	int limit;
	LinkedList<String> lines;
	Label label;

	public WrappedTextPane(Skin skin) {
		super(new Label("", skin), skin);
		this.limit = 50;
		this.lines = new LinkedList<>();
		// Reads back the label passed to the superclass constructor, because it cannot be stored
		// in a field before the super call.
		this.label = (Label) getActor();
		label.setAlignment(Align.topLeft);
		label.setWrap(true);
		setScrollingDisabled(true, false);
	}

	@Override
	public final void clear() {
		// Empties the line list and the label text without calling super.clear, so the label stays
		// as the pane's actor.
		lines.clear();
		label.setText("");
	}
}
