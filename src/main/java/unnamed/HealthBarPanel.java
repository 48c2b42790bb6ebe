/*
 * Shows the name and HP of the hero's enemy target as a bar and a label centred at the top of the
 * given stage. Both widgets go straight onto the stage. Each frame, update hides them unless the
 * target exists and is alive; otherwise it refreshes the translated name, the bar's range and its
 * value.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Align;
import com.soldevia.game.flare.Entity;

public final class HealthBarPanel extends MenuPanel {

    int lastValue;
    public Entity target;
    StyledProgressBar hpBar;
    Label nameLabel;

    public HealthBarPanel(GameStage stage) {
        super(0);
        this.hpBar = new StyledProgressBar(skin.get("hp", ProgressBar.ProgressBarStyle.class));
        this.hpBar.setSize(GameConfig.barWidth, GameConfig.mediumPad);
        this.nameLabel = new Label("", skin, "tooltip_no_bg");
        this.nameLabel.setAlignment(Align.center);
        // Both are anchored by their top-centre point at the stage's horizontal middle: the bar
        // mediumPad below the top edge, the label iconSize below it.
        this.hpBar.setPosition(stage.bounds.width / 2.0F, stage.bounds.height - GameConfig.mediumPad, Align.center | Align.top);
        this.nameLabel.setPosition(stage.bounds.width / 2.0F, stage.bounds.height - GameConfig.iconSize, Align.center | Align.top);
        stage.addActor(this.hpBar);
        stage.addActor(this.nameLabel);
    }

    /** Run by the game each frame: the name and HP of the hero's living enemy target, if any. */
    @Override
    public void update() {
        final HeroStats enemy = player.state.enemyTarget;
        final boolean shown = enemy != null && enemy.alive;
        hpBar.setVisible(shown);
        nameLabel.setVisible(shown);
        if (shown) {
            nameLabel.setText(localizer.translate(enemy.name));
            hpBar.setRange(enemy.maxHp);
            hpBar.value = enemy.hp;
        }
    }
}
