package unnamed;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;

/**
 * Delays tooltips before showing them. Once one has appeared, later ones show at once until the
 * hide timer restores the delay.
 */
public final class SlideController {

    float currentValue;
    float showValue;
    float hideValue;
    public boolean enabled;
    public boolean animating;
    TooltipContainer current;
    float speed;
    int maxItems;
    private float slideSpeed;
    final ArrayList<TooltipContainer> items = new ArrayList<>();
    final Timer.Task onHideDone = new Timer.Task() {
        @Override
        public final void run() {
            // The hide timer fired, so the next tooltip waits the full delay again.
            currentValue = showValue;
        }
    };
    private final Timer.Task onShowDone = new Timer.Task() {

        @Override
        public final void run() {
            if (SlideController.this.current == null) {
                return;
            }
            SlideController.this.stage.addTooltip(SlideController.this.current);
            SlideController.this.current.toFront();
            SlideController.this.items.add(SlideController.this.current);
            if (!SlideController.this.current.visible) {
                // A shown tooltip drops the delay to hideValue, so the next one appears
                // immediately. Cancelling the hide timer keeps it from restoring the delay.
                SlideController.this.currentValue = SlideController.this.hideValue;
                SlideController.this.onHideDone.cancel();
            }
        }
    };

    GameStage stage;

    public SlideController(final GameStage stage) {
        this.showValue = 1.5f;
        this.hideValue = 0.0f;
        this.slideSpeed = 0.5f;
        this.enabled = true;
        this.animating = false;
        this.speed = GameConfig.tooltipDelay;
        this.maxItems = 20;

        this.stage = stage;
        reset();
    }

    public final void show(final TooltipContainer tooltipContainer) {
        if (this.current != null) {
            hide(this.current);
        }
        this.current = tooltipContainer;
        this.onShowDone.cancel();

        // Pinned tooltips are shown even when the controller is disabled.
        if (!this.enabled && !tooltipContainer.pinned) {
            return;
        }

        // Tooltips that are already visible, or arrive with no delay, are shown at once.
        if (this.currentValue != 0 && !tooltipContainer.visible) {

            Timer.schedule(this.onShowDone, this.currentValue);
        }
        else {
            this.onShowDone.run();
        }
    }

    /**
     * Clears current whatever tooltip is passed in.
     */
    public final void hide(final TooltipContainer tooltipContainer) {
        this.current = null;
        this.onShowDone.cancel();

        // A tooltip that was never attached starts no hide timer.
        if (!tooltipContainer.hasParent()) {
            return;
        }

        this.items.remove(tooltipContainer);
        final Group layer = this.stage.tooltipLayer;
        layer.removeActor(tooltipContainer);
        this.onHideDone.cancel();
        // After slideSpeed seconds the show delay returns to showValue.
        Timer.schedule(this.onHideDone, this.slideSpeed);
    }

    final void reset() {
        this.onHideDone.cancel();
        this.onShowDone.cancel();
        this.currentValue = this.showValue;
        this.current = null;
        for (int i = this.items.size() - 1; i >= 0; --i) {
            hide(this.items.get(i));
        }
        this.items.clear();
    }

}
