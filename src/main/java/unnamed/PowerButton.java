/*
 * A scene2d button that holds a scaled icon and shows a TooltipContainer beside itself when the
 * pointer enters, through the current screen's SlideController. The constructor builds the icon
 * cell, the tooltip and the enter listener. draw keeps the icon tinted like the button, and
 * setIconDrawable changes the picture.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public final class PowerButton extends Button {

    /**
     * Static scratch vector shared by every PowerButton and reused on each enter instead of
     * allocating a new one.
     */
    private static Vector2 tmpPosition = new Vector2();
    TooltipContainer tooltip;
    private SlideController tooltipManager;
    Image icon;
    private String iconName;

    public PowerButton(Skin skin, ImageTextButton.ImageTextButtonStyle imageStyle, int panelBit) {
        this.icon = new Image();
        icon.setScaling(Scaling.fit);
        setStyle(imageStyle);
        tooltip = new TooltipContainer(skin, panelBit);
        // The icon cell is the icon size plus padding on both sides.
        add(icon).size(GameConfig.iconSize + GameConfig.ICON_PADDING * 2f);
	this.iconName = "";
	// Read from BaseStage.currentScreen at construction, so a screen must already exist when the
	// button is built.
	this.tooltipManager = BaseStage.currentScreen.slideController;
	setStyle(imageStyle);
        addListener(new ClickListener() {
            @Override
            public final void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // The position starts one margin right of the button, with the tooltip's top level
                // with the button's top, and is then converted to stage coordinates. For a 64 tall
                // button and a 100 tall tooltip, the local y is 64 - 100 = -36.
                localToStageCoordinates(tmpPosition.set(getWidth() + GameConfig.SLOT_MARGIN, getHeight() - tooltip.getHeight()));
                // In the right half of the screen the tooltip flips to the button's left side.
                if (tmpPosition.x > GameConfig.worldWidth / 2)
		    tmpPosition.x -= getWidth() + GameConfig.SLOT_MARGIN * 2 + tooltip.getWidth();
                // Keeps the tooltip from going below the bottom of the stage.
                if (tmpPosition.y < 0) tmpPosition.y = 0;
                tooltip.setPosition(tmpPosition.x, tmpPosition.y);
                tooltipManager.show(tooltip);
                // Calling super keeps ClickListener's own hover and press tracking up to date.
                super.enter(event, x, y, pointer, fromActor);
            }
        });
	// A fixed size of two icon widths square, whatever the preferred size is.
	setSize(GameConfig.iconSize * 2, GameConfig.iconSize * 2);
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        // The icon follows the button's tint, including fades applied to the button.
        icon.setColor(getColor());
        super.draw(batch, parentAlpha);
    }

    public final void setIconDrawable(Drawable drawable) {
        icon.setDrawable(drawable);
	// Centres the origin so scaling and rotation turn about the icon's middle; drawable must
	// not be null.
	icon.setOrigin(drawable.getMinWidth() / 2f, drawable.getMinHeight() / 2f);
    }
}
