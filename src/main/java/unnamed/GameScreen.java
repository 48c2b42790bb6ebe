package unnamed;

/**
 * The in-game screen that BaseStage.currentScreen holds. It is created once at start and holds the
 * game-wide objects; state 2 starts play on it.
 */
public final class GameScreen extends BaseScreen {
    // game-wide objects, loaded at start
    public Translator translator;
    public GameAssets assets;
    public ModManager mods;
    public AnimationCache animations;
    public ItemDatabase items;
    public SoundManager soundManager;
    public TouchInputHandler input;
    public com.soldevia.game.flare.CursorManager cursorManager;
    // play
    public Player player;
    public HudManager hud;
    public PlayerStatus playerStatus;
    public MapState mapState;
    public GameMap map;
    public CreatureDatabase creatures;
    public EnemyGroup enemies;
    public SlideController slideController;
    public TooltipContainer tooltipManager;

    /** Starts play: a new game with the hero from the creation screen, or the slot BaseScreen.slotNumber. */
    public void start() {
    }

    @Override
    public void render(float deltaTime) {
    }
}
