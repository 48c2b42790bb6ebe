/*
 * Shows one tooltip container at a time on the stage's tooltip layer, after a delay. The first
 * tooltip waits initialDelay seconds. Once a non-instant tooltip appears, the delay drops to
 * subsequentDelay. Each hide of an attached tooltip schedules resetTask, which restores
 * initialDelay after resetDelay seconds unless a later show cancels it first. show always hides
 * the current tooltip before taking the new one, and items tracks the tooltips added to the layer.
 */
package unnamed;

import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;

public final class SlideController {

    float delay;
    float initialDelay;
    float subsequentDelay;
    public boolean enabled;
    public boolean animating;
    TooltipContainer current;
    float speed;
    int maxItems;
    private float resetDelay;
    final ArrayList<TooltipContainer> items = new ArrayList<>();
    /**
     * Shared task: showTask and hide both cancel it before acting, so at most one restore is
     * pending.
     */
    final Timer.Task resetTask = new Timer.Task() {
        @Override
        public final void run() {
            delay = initialDelay;
        }
    };
    private final Timer.Task showTask = new Timer.Task() {

        @Override
        public final void run() {
            if (SlideController.this.current == null) {
                return;
            }
            // Raised to the front so that it draws above any other actor in the tooltip layer.
            SlideController.this.stage.addTooltip(SlideController.this.current);
            SlideController.this.current.toFront();
            SlideController.this.items.add(SlideController.this.current);
            if (!SlideController.this.current.instant) {
                // A shown tooltip drops the delay to subsequentDelay, so the next one appears
                // immediately. Cancelling the hide timer keeps it from restoring the delay.
                SlideController.this.delay = SlideController.this.subsequentDelay;
                SlideController.this.resetTask.cancel();
            }
        }
    };

    GameStage stage;

    public SlideController(final GameStage stage) {
        this.initialDelay = 1.5f;
        this.subsequentDelay = 0.0f;
        this.resetDelay = 0.5f;
        this.enabled = true;
        this.animating = false;
        this.speed = GameConfig.tooltipDelay;
        this.maxItems = 20;

        this.stage = stage;
        reset();
    }

    public final void show(final TooltipContainer tooltipContainer) {
        // Hiding the previous tooltip here can schedule resetTask. A quick follow-up show then
        // uses the lowered delay until that task fires.
        if (this.current != null) {
            hide(this.current);
        }
        this.current = tooltipContainer;
        this.showTask.cancel();

        // current is still set, so a later hide works even when the tooltip was never shown.
        if (!this.enabled && !tooltipContainer.pinned) {
            return;
        }

        // Instant tooltips, and any while there is no delay, are shown at once.
        if (this.delay != 0 && !tooltipContainer.instant) {

            Timer.schedule(this.showTask, this.delay);
        }
        else {
            this.showTask.run();
        }
    }

    /**
     * Clears current whatever container is passed, and drops any pending show. A container with no
     * parent returns early, so it neither leaves items nor schedules the reset.
     */
    public final void hide(final TooltipContainer tooltipContainer) {
        this.current = null;
        this.showTask.cancel();

        if (!tooltipContainer.hasParent()) {
            return;
        }

        this.items.remove(tooltipContainer);
        this.stage.tooltipLayer.removeActor(tooltipContainer);
        this.resetTask.cancel();
        // After resetDelay seconds the show delay returns to initialDelay.
        Timer.schedule(this.resetTask, this.resetDelay);
    }

    final void reset() {
        this.resetTask.cancel();
        this.showTask.cancel();
        this.delay = this.initialDelay;
        this.current = null;
        // Walking backwards keeps indices valid while hide removes entries. Each hidden tooltip
        // that is still attached schedules resetTask again.
        for (int i = this.items.size() - 1; i >= 0; --i) {
            hide(this.items.get(i));
        }
        // Clears the entries whose container had no parent, since hide returns before removing
        // those.
        this.items.clear();
    }

}
