/*
 * Tooltip panel that shows a wrapping message label on the skin's tooltip background; setMessage
 * replaces the text and packs the container to fit it. The message label's preferred width is
 * capped at TOOLTIP_MAX_WIDTH, so long text wraps instead of widening the panel. Clicking the
 * tooltip resets the slide controller of whichever screen is current at that moment.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class TooltipContainer extends Container<Label> {

    boolean instant;
    boolean pinned;
    int panelBit;
    private Label titleLabel;
    private Label messageLabel;

    public TooltipContainer(Skin skin, int panelBit) {
        this.panelBit = panelBit;
        this.titleLabel = new Label("Title", skin);
        titleLabel.setWrap(true);
        this.messageLabel = new Label("", skin, "tooltip_no_bg") {
            @Override
            public final float getPrefWidth() {
                // Width of the laid-out text up to the cap, so short text gives a narrow tooltip
                // and long text wraps at the cap.
                return Math.min(GameConfig.TOOLTIP_MAX_WIDTH, getGlyphLayout().width);
            }
        };
        messageLabel.setWrap(true);
        setActor(messageLabel);
        setBackground(skin.getDrawable("tooltip"));
        addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
		BaseStage.currentScreen.slideController.reset();
            }
        });
    }

    /** Sets the tooltip text and resizes the container to fit it. */
    public final void setMessage(CharSequence text) {
        messageLabel.setText(text);
        // Lays out the label for the new text before pack reads its preferred size; without it,
        // pack could size the panel from the old text.
        messageLabel.validate();
        pack();
    }

    @Override
    public final void clear() {
        messageLabel.clear();
        titleLabel.clear();
        super.clear();
    }
}
