/*
 * Builds its own stage over a fit-scaled viewport, lays out three translated buttons on a
 * background table, and takes over input. Play and Configuration only store a state number in
 * nextState, inherited from BaseScreen, while Exit calls Gdx.app.exit. Each frame, render clears
 * to black and then acts and draws the stage; dispose releases the stage.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;

/**
 * Title screen: play goes to the save slots (state 1), options to the options screen (state 4),
 * exit leaves the app.
 */
public final class TitleScreen extends BaseScreen {
    private final GameStage stage;

    public TitleScreen() {
        ScalingViewport vp = new ScalingViewport(Scaling.fit, GameConfig.worldWidth, GameConfig.worldHeight);
        SpriteBatch batch = new SpriteBatch();
        stage = new GameStage(vp, batch);
        // Skin, translator and background come from BaseStage.currentScreen, which must already be
        // set when this screen is built.
        var skin = BaseStage.currentScreen.assets.skin;
        var translator = BaseStage.currentScreen.translator;

        Table root = new Table();
        root.setFillParent(true);
        root.setBackground(new TextureRegionDrawable(BaseStage.currentScreen.assets.getBackground()));
        // Every cell gets the same padding and a third of the world width, so a world 1200 wide
        // gives buttons 400 wide.
        root.defaults().pad(GameConfig.spacing).width(GameConfig.worldWidth / 3f);
        addButton(root, new TextButton(translator.translate("Play Game"), skin, "default_title"), 1);
        addButton(root, new TextButton(translator.translate("Configuration"), skin, "default_title"), 4);
        TextButton exitButton = new TextButton(translator.translate("Exit Game"), skin, "default_title");
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.app.exit();
            }
        });
        root.add(exitButton);
        stage.addActor(root);

        // route input to the stage
        Gdx.input.setInputProcessor(stage);
    }

    private void addButton(Table root, TextButton button, final int state) {
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                nextState = state;
            }
        });
        // row() ends the line after each added button so they stack in one column; the exit
        // button, added last, needs none.
        root.add(button).row();
    }

    @Override
    public void render(float deltaTime) {
        // Clearing first keeps the bars that a fit viewport can leave from showing stale pixels.
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(deltaTime);
        stage.draw();
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
