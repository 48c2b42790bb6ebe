/*
 * Stage that keeps a tooltip layer as the topmost child of its root. Actors added through addPanel
 * are inserted beneath that layer, so tooltips always draw above every panel.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Stage of the screens and the HUD. Panels are added below the tooltip layer, so tooltips draw
 * over them.
 */
public class GameStage extends Stage {
    /** The world area of the stage, from (0, 0). */
    public final Rectangle bounds;
    public final Group tooltipLayer = new Group();

    public GameStage(Viewport viewport, Batch batch) {
        super(viewport, batch);
        // Bounds are taken once from the viewport's world size at construction; a later change of
        // the world size does not update them.
        bounds = new Rectangle(0, 0, viewport.getWorldWidth(), viewport.getWorldHeight());
        addActor(tooltipLayer);
    }

    public void addPanel(Actor panel) {
        // Inserting before the layer rather than appending keeps the layer last in draw order; a
        // plain addActor would put the panel over the tooltips.
        getRoot().addActorBefore(tooltipLayer, panel);
    }

    public void addTooltip(Actor tooltip) {
        tooltipLayer.addActor(tooltip);
    }
}
