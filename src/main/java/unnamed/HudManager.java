package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

public final class HudManager extends BaseStage{
	
	public StatusPanel quests;
	public HotkeyPanel input;
	public ActionBarPanel hotbar;
	public InventoryPanel skills;
	public JournalWindow journal;
	public StashWindow stash;
	public TradeWindow trade;
	public ShopWindow chat;
	public DialogWindow bank;
	
	public HealthBarPanel map;
	MinimapOverlay minimap;
	
	MessageLog tooltip;
	public PlaceholderPanel placeholder;
	TextButton noteButton;
	
	public boolean paused;
	Array<ItemStack> listeners = new Array<>();
	
	public HudManager(final GameStage stage, Skin skin) {
		super();
		// Set up on the shared static DragDrop before the panels below register their drag sources
		// and targets on it.
		MenuPanel.dragDrop.setButton(0);
		MenuPanel.dragDrop.setDragActorPosition(GameConfig.margin, -GameConfig.margin);
		currentScreen.slideController = new SlideController(stage);
		
		//create tooltip holder
		tooltip = new MessageLog(skin.getFont("tooltip"));
		// The tooltip spans the stage height less seven margins and is pinned to the top edge. For
		// example, height 720 and margin 10 give 650 tall at y 70.
		tooltip.setSize(GameConfig.panelWidth, stage.bounds.height - (7.0F * GameConfig.margin));
		tooltip.setPosition(GameConfig.menuRight?GameConfig.mirroredTooltipX:stage.bounds.width-tooltip.getWidth(), stage.bounds.height - tooltip.getHeight());
		stage.addPanel(tooltip);
		
		//create panels
		quests = new StatusPanel(stage, "Character");
		input = new HotkeyPanel(this, stage);
		map = new HealthBarPanel(stage);
		chat = new ShopWindow(stage, this);
		minimap = new MinimapOverlay();
		skills = new InventoryPanel(stage);
		hotbar = new ActionBarPanel(input, stage);
		journal = new JournalWindow(stage);
		// These panels take earlier ones as arguments: stash needs skills, hotbar needs input, and
		// bank needs trade. The creation order must keep that.
		stash = new StashWindow(skills, stage);
		trade = new TradeWindow(stage);
		bank = new DialogWindow(stage, trade);
		placeholder = new PlaceholderPanel();
		
		//note button, shows the first window flagged in the open mask
		noteButton = new TextButton("!1", skin, "note");
		noteButton.setColor(Color.YELLOW);
		noteButton.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				// Mask bits are tested in fixed priority order: 1, then 0x20, then 4. Only the
				// first match is shown.
				int openMask = MenuPanel.openMask;
				if ((openMask & 1) != 0) quests.show();
				else if ((openMask & 0x20) != 0) journal.show();
				else if ((openMask & 4) != 0) hotbar.show();
				super.clicked(event, x, y);
			}
		});
		noteButton.setBounds(GameConfig.smallPadding, GameConfig.margin * 4, GameConfig.margin*1.5f, GameConfig.margin*1.5f);
		stage.addPanel(noteButton);
		
		paused = false;
	}
	
	
	final void refreshAll(){ refreshPrimary(); refreshSecondary(); }
	final void refreshPrimary() {
		quests.hide();
		journal.hide();
		stash.hide();
		placeholder.hide();
		// Passing null hides the trade option list and resets its state. Both refresh paths close
		// trade and bank this way.
		trade.setEvent(null);
		bank.setConversation(null);
		chat.hide();
	}
	final void refreshSecondary () {
		skills.hide();
		hotbar.hide();
		placeholder.hide();
		trade.setEvent(null);
		bank.setConversation(null);
	}
	
	
	@Override
	public void update() {
		// Every panel reference is dropped here. The refresh methods will fail on null fields if
		// called after this.
		minimap = null;
		skills = null;
		hotbar = null;
		quests = null;
		tooltip = null;
		journal = null;
		input = null;
		chat = null;
		bank = null;
		map = null;
		stash = null;
		trade = null;
		placeholder = null;
		noteButton = null;
	}
}
