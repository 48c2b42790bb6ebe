/*
 * Horizontal bar actor that draws a background, a knob-before segment for the filled part and a
 * knob-after segment for the rest, using each disabled drawable when disabled is set and that
 * drawable exists. The filled width is value's fraction of the range from min to max; draw
 * computes it and keeps it in knobWidth. The range starts at 0 to 100, and setRange resets it to 0
 * to max and clamps value.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar.ProgressBarStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/** A progress bar is a widget that visually shows the progression of some activity or a value on a range.
 * @see ProgressBarStyle */
public final class StyledProgressBar extends Actor {

	/**
	 * Filled width from the last draw; when min equals max, it keeps its previous value.
	 */
	float knobWidth;
	boolean disabled;
	private ProgressBarStyle style;
	private float min;
	private float max;
	float value;

	public StyledProgressBar(ProgressBarStyle style) {
		if (style == null) throw new IllegalArgumentException("style cannot be null.");
		this.style = style;

		min = 0;
		max = 100;
		value = 0;

	}

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		ProgressBarStyle style = this.style;
		boolean disabled = this.disabled;
		final Drawable bg;
		final Drawable knob;
		final Drawable knobAfter;

		if (disabled && style.disabledBackground != null) bg = style.disabledBackground;
		else bg = style.background;

		if (disabled && style.disabledKnobBefore != null) knob = style.disabledKnobBefore;
		else knob = style.knobBefore;

		if (disabled && style.disabledKnobAfter != null) knobAfter = style.disabledKnobAfter;
		else knobAfter = style.knobAfter;

		Color color = getColor();
		final float x = getX();
		final float y = getY();
		final float width = getWidth();
		final float height = getHeight();
		final float value = this.value;
		final float min = this.min;
		final float max = this.max;

		// Fraction filled: value 25 in the range 0 to 100 gives 0.25; when min equals max, this
		// divides by zero and the result goes unused.
		float percent = (value - min) / (max - min);

		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		if (bg != null) bg.draw(batch, x, y, width, height);
		if (min != max) {
			this.knobWidth = width * percent;
			// Clamps to [0, width], so values outside the range draw as empty or full; width 200
			// with percent 1.2 gives 240, which becomes 200.
			this.knobWidth = Math.min(width, this.knobWidth);
			this.knobWidth = Math.max(0, this.knobWidth);
		}

		// Skips the filled segment when nothing is filled.
		if (this.knobWidth != 0 && knob != null) knob.draw(batch, x, y, this.knobWidth, height);
		// The remaining segment starts where the filled part ends and covers the rest of the
		// width.
		if (knobAfter != null) knobAfter.draw(batch, x + this.knobWidth, y, width - this.knobWidth, height);
	}

	/** Sets the range to [0, max] and clamps the value into it. */
	public final void setRange(float max) {
		// A max of 0 passes the check and makes min equal max, so draw leaves knobWidth unchanged.
		if (0 > max) throw new IllegalArgumentException("min must be <= max");
		this.min = 0f;
		this.max = max;
		final float value = this.value;
		if (value < 0f) this.value = 0f;
		else if (value > max) this.value = max;
	}
}
