/*
 * Button that shows one inventory-style slot: an icon drawn as the background of a count label,
 * count text when the count is above one, and a tooltip on hover. setCount, setIcon,
 * setCountAndIcon and setTooltipText change the icon key, count and tooltip text, and a count of
 * zero routes to clearSlot, which resets all of them. While the count is zero, the click listener
 * refuses touches and hovering shows no tooltip. The tooltip is placed beside the button in stage
 * coordinates and handed to a slide controller taken from the current screen, which clear
 * releases.
 */
package unnamed;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public final class SlotButton extends Button {

    /**
     * Static scratch vector shared by all instances and overwritten on each hover, so its value
     * holds only within one enter call.
     */
    private static Vector2 tmpPosition = new Vector2();
    /**
     * When true, draw renders the button two extra times with additive blending, brightening it.
     */
    boolean doubleDraw;
    private final int index;
    private final Label countLabel;
    /**
     * Drawable name of the current icon, empty when the slot is clear; setCountAndIcon compares
     * against it to detect a change.
     */
    String key;
    private SlideController tooltipManager;
    private TooltipContainer tooltip;
    /**
     * Item count; zero means empty and blocks both touches and the tooltip.
     */
    private int count;
    private ImageTextButton.ImageTextButtonStyle textStyle;

    @Override
    public final Button.ButtonStyle getStyle() {
        // Returns the narrower ImageTextButtonStyle that setStyle keeps in step with the
        // superclass style.
        return textStyle;
    }

    public SlotButton(int index, Skin skin, int panelBit) {
        this(index, skin, "slot", panelBit);
    }

    public SlotButton(int index, Skin skin, String slotName, int panelBit) {
        // Looks up the style registered under slotName; setStyle below applies it once countLabel
        // exists.
        this.textStyle = skin.get(slotName, ImageTextButton.ImageTextButtonStyle.class);
	// Takes the slide controller of whatever screen is current while the button is built; a later
	// screen change does not update it.
	this.tooltipManager = BaseStage.currentScreen.slideController;
        this.index = index;
        setSkin(skin);
        key = "";
        countLabel = new Label("", new Label.LabelStyle(textStyle.font, textStyle.fontColor));
        countLabel.setAlignment(Align.topLeft);
        add(countLabel).grow();
        tooltip = new TooltipContainer(skin, panelBit);
        // Runs after countLabel is created, so the label branch in setStyle runs and the label
        // gets the style's font, color and image.
        setStyle(textStyle);
	addListener(new ClickListener() {
            @Override
            public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		// Returning false leaves the touch unhandled, so the listener never reports a click on an
		// empty slot.
		if (count > 0) {
                    return super.touchDown(event, x, y, pointer, button);
		} else return false;
            }

            @Override
            public final void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
		if (count > 0) {
                    // Places the tooltip just right of the button with its top edge level with the
                    // button's top, then converts to stage coordinates; for example, button 40 by
                    // 40 and tooltip height 60 give the local point (40 + margin, -20).
                    localToStageCoordinates(tmpPosition.set(getWidth() + GameConfig.SLOT_MARGIN, getHeight() - tooltip.getHeight()));
                    // Beyond FLIP_X the tooltip moves to the left side: subtracting width + 2 ×
                    // margin + tooltip width shifts it from one margin right of the button to one
                    // margin left, with its right edge at the button's x minus the margin.
                    if (tmpPosition.x > GameConfig.FLIP_X) tmpPosition.x -= getWidth() + GameConfig.SLOT_MARGIN * 2 + tooltip.getWidth();
                    tooltip.setPosition(tmpPosition.x, tmpPosition.y);
                    tooltipManager.show(tooltip);
		}
		// Called for empty slots too, so the listener's hover state is still tracked.
		super.enter(event, x, y, pointer, fromActor);
            }
        });
	// Sizes the button to its preferred size once the label has been added.
	setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public final void setStyle(Button.ButtonStyle style) {
        // Any other style type is rejected, because getStyle and the image selection read
        // ImageTextButtonStyle fields.
        if (style instanceof ImageTextButton.ImageTextButtonStyle == false) {
            throw new IllegalArgumentException("style must be a ImageTextButtonStyle.");
        }
        super.setStyle(style);
        this.textStyle = (ImageTextButton.ImageTextButtonStyle) style;
        // countLabel is null if setStyle runs before the constructor has created it; then only the
        // style is stored.
        if (countLabel != null) {
            ImageTextButton.ImageTextButtonStyle buttonStyle = (ImageTextButton.ImageTextButtonStyle) style;
            final Label.LabelStyle labelStyle = countLabel.getStyle();
            labelStyle.font = buttonStyle.font;
            labelStyle.fontColor = buttonStyle.fontColor;
            countLabel.setStyle(labelStyle);
            Drawable drawable = null;
            // Chooses the image by state priority (disabled, then pressed, then over, then up),
            // passing over states whose image is null; if imageUp is also null, the background
            // becomes null.
            if (isDisabled() && this.textStyle.imageDisabled != null) {
                drawable = this.textStyle.imageDisabled;
            } else if (isPressed() && this.textStyle.imageDown != null) {
                drawable = this.textStyle.imageDown;
            } else if (isOver() && this.textStyle.imageOver != null) {
                drawable = this.textStyle.imageOver;
            } else if (this.textStyle.imageUp != null) {
                drawable = this.textStyle.imageUp;
            }
            // The label background is where the slot's icon appears; setIcon and setCountAndIcon
            // replace it the same way.
            countLabel.getStyle().background = drawable;
	}
    }

    public final void setCount(int count) {
        this.count = count;
        // Counts above one show formatted text, exactly one shows no number, and zero or a
        // negative count clears the whole slot and stores 0.
        if (this.count > 1) countLabel.setText(Geometry.formatCount(this.count));
        else if (this.count == 1) countLabel.setText("");
        else clearSlot();
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (doubleDraw) {
            // highlight: draw twice more with GL_ONE blending, then restore GL_ONE_MINUS_SRC_ALPHA
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            // Two extra passes under GL_ONE blending add the button's colors onto what is already
            // drawn.
            super.draw(batch, parentAlpha);
            super.draw(batch, parentAlpha);
            // Restores ordinary alpha blending so later draws on the same batch are not additive.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    final void clearSlot() {
        count = 0;
        countLabel.setText("");
        key = "";
        // Puts the style's empty image back as the label background, replacing the icon.
        countLabel.getStyle().background = textStyle.imageUp;
        tooltip.setMessage("");
    }

    public final void setIcon(String icon) {
        // When Geometry.isBlank accepts the name, the background resets to the empty image but key
        // keeps its old value.
        if (Geometry.isBlank(icon)) {
            countLabel.getStyle().background = textStyle.imageUp;
        } else {
            this.key = icon;
            countLabel.getStyle().background = getSkin().getDrawable(icon);
        }
    }

    public final void hideCount() {
        countLabel.setVisible(false);
    }

    public final void showCount() {
        countLabel.setVisible(true);
    }

    /** @return whether something changed */
    public final boolean setCountAndIcon(int count, String icon) {
        // Zero clears the slot and reports a change even if the slot was already empty.
        if (count == 0) {
            clearSlot();
            return true;
        }
        // icon must be non-null, since equals is called on it; a different icon replaces the key,
        // background and count together.
        if (!icon.equals(key)) {
            this.key = icon;
            countLabel.getStyle().background = getSkin().getDrawable(icon);
            this.count = count;
            if (this.count > 1) {
                countLabel.setText(Geometry.formatCount(this.count));
            } else {
                countLabel.setText("");
            }
            return true;
        } else {
            // For the same icon, only a differing count counts as a change: with key "a" and count
            // 3, (3, "a") returns false and (5, "a") updates the text and returns true.
            if (count != this.count) {
                this.count = count;
                if (this.count > 1) {
                    countLabel.setText(Geometry.formatCount(this.count));
                } else {
                    countLabel.setText("");
                }
                return true;
            } else {
                return false;
            }
        }
    }

    final void setTooltipText(CharSequence tooltipText) {
        tooltip.setMessage(tooltipText);
    }

    @Override
    public final void clear() {
        super.clear();
        // Also empties the tooltip's children and releases the slide controller captured at
        // construction.
        tooltip.clear();
        tooltipManager = null;
    }
}
