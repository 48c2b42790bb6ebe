/*
 * Builds the hero's status display: HP, MP and XP bars beside four skill slots pinned to the
 * stage's top-left, plus a hidden character panel (panel bit 1). That panel has a row per
 * attribute with a +1 button each, and a text list of derived stats. The +1 buttons only record
 * pendingIndex. Each frame, update recomputes unspent points from level and attribute values,
 * spends at most one point on the pending attribute, refreshes labels and buttons, and calls
 * updateBars. updateBars sets the XP bar from levelXp and the HP and MP ranges from stats.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public final class StatusPanel extends MenuPanel {

    public StyledProgressBar xpBar, mpBar, hpBar;
    // character menu frames
    Label levelLabel, tooltipLabel, descLabel, statusLabel;
    /**
     * Unspent attribute points, recomputed from scratch by every update.
     */
    int points;

    // constants
    private final int fixedSlots = 4;
    /**
     * Attribute count plus 2: levelValues gets this many labels, and plusButtons two fewer, one
     * per attribute.
     */
    private final int levelCount;
    ArrayList<IconButton> skillSlots;
    // dynamic
    TextButton[] plusButtons;
    /**
     * Attribute index picked by a +1 click, or -1 when none; update spends it.
     */
    int pendingIndex = -1;
    Label[] levelValues;

    public StatusPanel(GameStage stage, String title) {
        super(1);
        this.levelCount = GameConfig.attributes.size() + 2;
        this.levelValues = new Label[levelCount];
        // Example: 5 attributes give 7 value labels and 5 buttons; only the first 5 labels are
        // placed and filled.
        this.plusButtons = new TextButton[levelCount - 2];
        this.skillSlots = new ArrayList<>();

        // health & mana bars
        HorizontalGroup barGroup = new HorizontalGroup();
        VerticalGroup bars = new VerticalGroup();
        barGroup.addActor(bars);
        stage.addActor(barGroup);

        // add status bars, initialize with default values
        hpBar = new StyledProgressBar(skin.get("hp", ProgressBar.ProgressBarStyle.class));
        hpBar.setSize(GameConfig.barWidth, GameConfig.barHeight);
        bars.addActor(hpBar);
        mpBar = new StyledProgressBar(skin.get("mp", ProgressBar.ProgressBarStyle.class));
        mpBar.setSize(GameConfig.barWidth, GameConfig.barHeight);
        bars.addActor(mpBar);
        xpBar = new StyledProgressBar(skin.get("xp", ProgressBar.ProgressBarStyle.class));
        xpBar.setSize(GameConfig.barWidth, GameConfig.smallPadding);
        bars.addActor(xpBar);
        // Called before the panel is built, so player.state must already hold a level of at least
        // 1, since updateBars reads levelXp[level - 1].
        updateBars(player.state);

        // initialize innate slots
        for (int n = 0; n < fixedSlots; n++) {
            ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
            style.font = skin.getFont("default");
            IconButton slot = new IconButton(style);
            barGroup.addActor(slot);
            skillSlots.add(slot);
        }
        barGroup.pack();
        // The bars and slots are pinned to the stage's top-left corner outside root, so they show
        // whether the panel is open or not.
        barGroup.setPosition(0, stage.bounds.height, Align.topLeft);

        // create root table
        this.root = new Table();
        // add value labels and point buttons
        for (int n = 0; n < levelCount; n++) {
            levelValues[n] = new Label("", skin);
            if (n < plusButtons.length) {
                plusButtons[n] = new TextButton("+1", skin, "inner");
                plusButtons[n].setColor(Color.BLUE);
                // Hidden until update finds points to spend on this attribute.
                plusButtons[n].setVisible(false);
                // create button listener
                final int finalIndex = n;
                plusButtons[n].addListener(new ClickListener() {
                    @Override
                    public final void clicked(InputEvent event, float x, float y) {
                        // A click only records which attribute to raise; update does the spending
                        // on its next run.
                        if (points > 0) {
                            pendingIndex = finalIndex;
                        }
                        super.clicked(event, x, y);
                    }
                });
            }
        }
        // title bar
        this.root.add(createTitleBar(title)).growX().height(GameConfig.buttonSize);
        this.root.row();

        // create level sub table, and add column headers
        Table levelTable = new Table();
        levelTable.defaults().pad(GameConfig.smallPadding);
        levelLabel = new Label(localizer.translate("Level"), skin, "default", Color.CHARTREUSE);
        tooltipLabel = new Label("", skin, "tooltip_no_bg");
        levelTable.add();
        levelTable.add(levelLabel).left();
        levelTable.add(tooltipLabel).left().bottom().colspan(3);
        levelTable.row();
        // add attributes
        for (int n = 0; n < GameConfig.attributes.size(); n++) {
            // Each icon is looked up by the attribute's 1-based position used as the drawable
            // name.
            Image icon = new Image(skin.getDrawable(Integer.toString(n + 1)));
            icon.setColor(Color.LIGHT_GRAY);
            levelTable.add(icon).size(GameConfig.iconSize);
            final Label nameLabel = new Label(localizer.translate(GameConfig.attributes.get(n).name), skin, "tooltip", Color.GOLD);
            levelTable.add(nameLabel).left();
            levelTable.add(levelValues[n]);
            levelTable.add(plusButtons[n]).expandX().size(GameConfig.iconSize);
            levelTable.row();
        }
        this.root.add(levelTable).expandX().fillX();
        this.root.row();

        // add spell description pane
        descLabel = new Label("", skin, "tooltip_no_bg");
        final ScrollPane scrollPane = new ScrollPane(descLabel, skin, "default_v");
        scrollPane.setScrollingDisabled(true, false);
        this.root.add(scrollPane).fill().expand().pad(GameConfig.smallPadding);
        this.root.row();

        // add status effects
        statusLabel = new Label("", skin);
        this.root.add(statusLabel);
        this.root.row();
        // add close bar
        this.root.add(createCloseBar()).growX().height(GameConfig.buttonSize);

        // pack and place the panel
        this.root.setBackground(skin.getDrawable("black_a40"));
        this.root.pack();
        // With menuRight the panel sits at the left edge, leaving the right for the menu column;
        // otherwise it starts at panelX.
        float levelMenuX = GameConfig.menuRight ? GameConfig.smallPadding : GameConfig.panelX;
        this.root.setBounds(levelMenuX,
                stage.bounds.height - GameConfig.buttonSize - GameConfig.panelHeight,
                GameConfig.panelWidth,
                GameConfig.panelHeight);
        // Starts hidden; show reveals it.
        this.root.setVisible(false);
        stage.addActor(this.root);
    }

    // updateBars - adjusts the health bar, mana bar, and the experience bar
    final void updateBars(HeroStats playerStats) {

        // set experience bar
        if (playerStats.level == playerStats.levelXp.length) {
            // At the last level, where level equals levelXp's length, the range becomes the xp
            // earned past the final threshold and the value is not set here. Otherwise the range
            // is the gap to the next threshold and the value is the xp past the current one. With
            // levelXp {0, 100, 250}, level 2 and xp 180, the range is 150 and the value 80.
            xpBar.setRange(playerStats.xp - playerStats.levelXp[playerStats.level - 1]);
        } else {
            xpBar.setRange(playerStats.levelXp[playerStats.level] - playerStats.levelXp[playerStats.level - 1]);
            xpBar.value = playerStats.xp - playerStats.levelXp[playerStats.level - 1];
        }
        // maxHp and maxMp are overwritten from stats[0] and [2] on every call.
        playerStats.maxHp = playerStats.stats[0];
        playerStats.maxMp = playerStats.stats[2];
        hpBar.setRange(playerStats.maxHp);
        mpBar.setRange(playerStats.maxMp);
    }

    @Override
    public final void update() {
        // Run by the game each frame: a point is earned for each level reached below
        // maxAttributeLevel and each attribute starts at 1; a pick is spent on its attribute.
        final HeroStats hero = player.state;
        // Example: level 4 with maxAttributeLevel 10 gives min(4, 9) - 1 = 3 points. primaryStats
        // {2, 1, 1} uses 1, leaving 2, so a pending index 1 below maxPrimaryStat raises that stat
        // to 2 and leaves 1.
        points = Math.min(hero.level, hero.maxAttributeLevel - 1) - 1;
        for (int value : hero.primaryStats) points -= value - 1;
        if (pendingIndex >= 0 && points > 0 && hero.primaryStats[pendingIndex] < hero.maxPrimaryStat) {
            hero.primaryStats[pendingIndex]++;
            hero.statsDirty = true;
            points--;
        }
        // Cleared every frame, so a click made with no points to spend is dropped.
        pendingIndex = -1;
        // Runs over attributes only; the two extra levelValues labels are not filled.
        for (int n = 0; n < plusButtons.length; n++) {
            levelValues[n].setText(hero.primaryStats[n]);
            plusButtons[n].setVisible(points > 0 && hero.primaryStats[n] < hero.maxPrimaryStat);
        }
        // Values are set here; updateBars then sets the HP and MP ranges from stats.
        hpBar.value = hero.hp;
        mpBar.value = hero.mp;
        updateBars(hero);
        final StringBuilder desc = new StringBuilder();
        // One line per derived stat, written as label: value, with % where percentFlags marks it.
        for (int n = 0; n < StatDefs.labels.length; n++) {
            desc.append(n > 0 ? "\n" : "").append(StatDefs.labels[n]).append(": ").append(hero.stats[n]).append(StatDefs.percentFlags[n] ? "%" : "");
        }
        descLabel.setText(desc);
    }
}
