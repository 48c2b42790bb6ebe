/*
 * A scene2d button with an image child scaled to fit, an optional label overlaid on it, and a
 * preferred size fixed at construction. The first constructor builds an interactive button tied to
 * a hotkey, with a label. The second builds a non-touchable display icon with no label or
 * listener. The icon's tint follows the disabled state. draw paints a tinted strip over the bottom
 * of the icon, with its height set by updateClip, and then draws the label above everything.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton.ImageTextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

/**
 * A button with an image.
 * <p>
 * The preferred size of the button is fixed when it is constructed.
 */
public final class IconButton extends Button {
	
	private final Image icon;
	Label label;
	private final Color enabledColor;
	private final Color clipColor;
	/**
	 * Tint for a disabled icon. draw also restores it after the clip pass while the button is
	 * disabled.
	 */
	private final Color dimColor = new Color(0.75f, 0.75f, 0.75f, 0.9f);
	/**
	 * Only the listener writes this. It becomes true on an accepted touchDown or hotkey keyDown,
	 * and false on any touchUp or keyUp.
	 */
	boolean pressed;
	private ImageTextButtonStyle buttonStyle;
	int count;
	/**
	 * getPrefWidth and getPrefHeight return these fields, so table layout can never resize the
	 * button. Both constructors give the two the same value, which makes the button square.
	 */
	private float prefWidth;
	private float prefHeight;
	@Override
	public final ButtonStyle getStyle() {
		return this.buttonStyle;
	}

	/**
	 * buttonSize fills both preferred dimensions, and the icon cell gets half of it: buttonSize 64
	 * gives a 32 by 32 icon cell.
	 */
	public IconButton(final int hotkey, final ImageTextButtonStyle style, final float buttonSize) {
		// A negative hotkey gives a button with no input listener.
		if (hotkey >= 0) {
			this.setTouchable(Touchable.enabled);
			addListener(new ClickListener() {
				@Override
				public final boolean touchDown(final InputEvent event, final float x, final float y, final int pointer,
						final int button) {
					// Returning false leaves the touch unhandled, so a disabled button never
					// becomes pressed.
					if (IconButton.this.isDisabled()) {
						return false;
					}
					IconButton.this.pressed = true;
					return super.touchDown(event, x, y, pointer, button);
				}

				@Override
				public final void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
					IconButton.this.pressed = false;
					super.touchUp(event, x, y, pointer, button);
				}

				@Override
				public final boolean keyDown(final InputEvent event, final int keycode) {
					// Only the key whose code equals hotkey starts a press. Every other key passes
					// through unhandled.
					if (IconButton.this.isDisabled() || keycode != hotkey) {
						return false;
					}
					IconButton.this.pressed = true;
					return super.keyDown(event, keycode);
				}

				@Override
				public final boolean keyUp(final InputEvent event, final int keycode) {
					IconButton.this.pressed = false;
					return super.keyUp(event, keycode);
				}
			});
		}
		setStyle(style);
		this.prefHeight = buttonSize;
		this.prefWidth = buttonSize;
		// Sets 3 units of space between table cells for cells added after this call.
		defaults().space(3);

		this.count = 1;
		// The label is never added as a table cell. layout positions it and draw renders it by
		// hand.
		this.label = new Label("", new LabelStyle(
				style.font,
				style.fontColor));
		this.icon = new Image();
		this.icon.setScaling(Scaling.fit);
		add(this.icon).size(this.prefWidth * 0.5f);

		// Both dimensions use the preferred width, which is safe here because prefWidth and
		// prefHeight were just set equal.
		setSize(getPrefWidth(), getPrefWidth());

		pack();
		this.label.setBounds(getX(), getY(), getPrefWidth(),
				getPrefWidth());
		this.label.setAlignment(5);
		// This constructor tints the clip strip dark grey and the enabled icon white. The
		// display-only constructor swaps the two colours.
		this.clipColor = Color.DARK_GRAY;
		this.enabledColor = Color.WHITE;
	}
	

    /**
     * Display-only variant: not touchable, no listener and no label, so the label branches in
     * layout, setStyle and draw are skipped. The icon cell is left at the image's own size.
     */
    public IconButton(final ImageTextButtonStyle style) {
        super();
        setStyle(style);
        this.prefHeight = GameConfig.iconSize;
        this.prefWidth = this.prefHeight;
		this.icon = new Image();
        add(this.icon);
		this.setSize(getPrefWidth(), getPrefWidth());
		this.pack();
        this.setTouchable(Touchable.disabled);
        this.clipColor = Color.WHITE;
        this.enabledColor = Color.DARK_GRAY;
    }

	@Override
	public final void layout() {
		super.layout();
		
		if (this.label != null) {
			// The label box starts at seven eighths of the button's height and is prefHeight tall.
			// For example, prefHeight 64, y 100 and top pad 4 give a box from y 152 that reaches
			// well above the button.
			this.label.setBounds(
					getX(),
					(getY() + this.prefHeight * 0.875f) - getPadTop(),
					this.prefHeight,
					this.prefHeight);
		}
	}

	@Override
	public final float getPrefWidth() {
		return this.prefWidth;
	}

	@Override
	public final float getPrefHeight() {
		return this.prefHeight;
	}

	@Override
	public final void setStyle(final ButtonStyle style) {
		// getStyle casts nothing itself; it relies on this check to hold only ImageTextButtonStyle
		// values in buttonStyle.
		if (!(style instanceof ImageTextButtonStyle)) {
			throw new IllegalArgumentException("style must be a ImageTextButtonStyle.");
		}
		super.setStyle(style);
		this.buttonStyle = (ImageTextButtonStyle)style;
		// In the first constructor this runs before the label exists, so that label gets its style
		// separately. Later calls copy the font and colour into the label's existing LabelStyle.
		if (this.label != null) {
			final ImageTextButtonStyle imagestyle = (ImageTextButtonStyle)style;
			final LabelStyle textstyle = this.label.getStyle();
			textstyle.font = imagestyle.font;
			textstyle.fontColor = imagestyle.fontColor;
			this.label.setStyle(textstyle);
		}
	}

	@Override
	public final void draw (final Batch batch, final float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Redraws the children clipped to the bottom clipHeight of the icon, tinted with
		// clipColor. The icon then goes back to its enabled or dimmed colour.
		if (this.clipHeight > 0) {
			// Flushing here renders everything super.draw batched before the scissor area is
			// applied, so the earlier drawing is not clipped.
			batch.flush();
			if (clipBegin(getX() + this.icon.getX(), getY() + this.icon.getY(), this.icon.getWidth(), this.clipHeight)) {
				this.icon.setColor(this.clipColor);
				// Redraws every child inside the clip area, with the icon tinted clipColor. The
				// label is not a child, so it is not drawn here.
				drawChildren(batch, parentAlpha);
				batch.flush();
				clipEnd();
				this.icon.setColor(isDisabled() ? this.dimColor : this.enabledColor);
			}
		}
		if (this.label != null) {
			// Drawn last, so the label sits above the icon and the clip strip.
			this.label.draw(batch, parentAlpha);
		}
	}

	public final void setIcon(final Drawable drawable) {
		this.icon.setDrawable(drawable);
	}

	private float clipHeight;
	/**
	 * Sets the strip height as a share of the icon's height: an icon 40 high with current 3 and
	 * maximum 10 gives 12. A current of 1 or less removes the strip.
	 */
	final void updateClip(final int current, final int maximum) {
		if (current <= 1) {
			this.clipHeight = 0;
			return;
		}
		this.clipHeight = this.icon.getHeight() * current / maximum;
	}

    @Override
    public final void setDisabled(final boolean disabled) {
        super.setDisabled(disabled);
        // Only the icon's tint changes. The label keeps its style colour.
        this.icon.setColor(disabled ? this.dimColor : this.enabledColor);
    }
}
